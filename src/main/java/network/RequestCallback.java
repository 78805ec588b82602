package network;

/**
 * A NetCallback whose failure message is given up front.
 */
public abstract class RequestCallback<T> extends NetCallback<T> {

    public RequestCallback(String errorMessage) {
        super(errorMessage);
    }
}
