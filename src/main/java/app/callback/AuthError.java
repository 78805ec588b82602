package app.callback;

/**
 * An error reported to a Callback2: code, message and detail.
 */
public class AuthError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public AuthError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
