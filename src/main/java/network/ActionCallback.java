package network;

/**
 * A NetCallback for an action (like, favour...) whose failure message is given up front.
 */
public abstract class ActionCallback<T> extends NetCallback<T> {

    public ActionCallback(String errorMessage) {
        super(errorMessage);
    }
}
