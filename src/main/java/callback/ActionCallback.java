package callback;

/**
 * Told when a prepared action (e.g. a role's costume resources) is ready.
 */
public interface ActionCallback {
    void onSuccess();
}
