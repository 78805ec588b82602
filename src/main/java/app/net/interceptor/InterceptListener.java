/*
 * Callback pair taking an OkHttp request and an OkHttp response.
 */
package app.net.interceptor;

import okhttp3.Request;
import okhttp3.Response;

public interface InterceptListener {
    void onRequest(Request request);

    void onResponse(Response response);
}
