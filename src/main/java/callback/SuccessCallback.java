package callback;

/**
 * Told on the main thread once an asynchronous batch job (shelf or history deletion) has finished.
 */
public interface SuccessCallback {
    void onSuccess();
}
