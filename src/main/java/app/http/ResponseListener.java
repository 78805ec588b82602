/*
 * Receives each request's events as a numeric code with an untyped payload.
 */
package app.http;

public interface ResponseListener {

    public void onEvent(HttpRequest request, int event, Object data);
}
