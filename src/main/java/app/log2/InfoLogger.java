/*
 * Info-level logging contract: an enabled check plus plain, throwable, tagged and formatted
 * message variants.
 */
package app.log2;

public interface InfoLogger
{
    boolean isInfoEnabled();

    void info(String msg, Object... args);

    void info(Throwable throwable);

    void info(String tag, Throwable throwable, String fmt, Object... args);

    void info(Throwable throwable, String fmt, Object... args);
}
