/*
 * Implements every Callback2 method with an empty body, so any event is silently ignored.
 */
package app.callback;

public class EmptyCallback implements Callback2 {
    @Override
    public void onResult(AuthError error) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(Object response) {
    }

    @Override
    public void onCancel() {
    }
}
