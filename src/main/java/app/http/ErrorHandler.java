package app.http;

/**
 * Callback given a request and the error it failed with; returns a boolean.
 */
public interface ErrorHandler {

    public boolean onError(HttpRequest request, Throwable error);
}
