/*
 * Trace-level logging contract: an enabled check plus plain, throwable, tagged and formatted
 * message variants.
 */
package app.log2;

public interface TraceLogger
{
    boolean isTraceEnabled();

    void trace(String msg, Object... args);

    void trace(Throwable throwable);

    void trace(String tag, Throwable throwable, String fmt, Object... args);

    void trace(Throwable throwable, String fmt, Object... args);
}
