/*
 * Error-level logging contract: an enabled check plus plain, throwable, tagged and formatted
 * message variants.
 */
package app.log2;

public interface ErrorLogger
{
    boolean isErrorEnabled();

    void error(String msg, Object... args);

    void error(Throwable throwable);

    void error(String tag, Throwable throwable, String fmt, Object... args);

    void error(Throwable throwable, String fmt, Object... args);
}
