/*
 * Plain holder for two int values in public fields.
 */
package app.http;

public class IntPair {
    public int first;

    public int second;
}
