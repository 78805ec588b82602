/*
 * Predicate deciding whether a string read from cache may be used.
 */
package app.http;

public interface CacheFilter {

    public boolean accept(String data);
}
