/*
 * Debug-level logging contract: an enabled check plus plain, throwable, tagged and formatted
 * message variants.
 */
package app.log2;

public interface DebugLogger
{
    boolean isDebugEnabled();

    void debug(String msg, Object... args);

    void debug(Throwable throwable);

    void debug(String tag, Throwable throwable, String fmt, Object... args);

    void debug(Throwable throwable, String fmt, Object... args);
}
