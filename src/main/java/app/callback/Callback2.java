/*
 * Receives an operation's error, progress, success response or cancellation.
 */
package app.callback;

public interface Callback2 {
    void onResult(AuthError error);
    void onProgress(int progress);
    void onSuccess(Object response);
    void onCancel();
}
