/*
 * Warn-level logging contract: an enabled check plus plain, throwable, tagged and formatted
 * message variants.
 */
package app.log2;

public interface WarnLogger
{
    boolean isWarnEnabled();

    void warn(String msg, Object... args);

    void warn(Throwable throwable);

    void warn(String tag, Throwable throwable, String fmt, Object... args);

    void warn(Throwable throwable, String fmt, Object... args);
}
