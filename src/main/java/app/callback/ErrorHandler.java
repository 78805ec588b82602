/*
 * Receives the outcome of a network call that returns JSON: the parsed JSONObject, or one of
 * several typed failures, each with its own method.
 */
package app.callback;

import com.tencent.open.utils.HttpUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ErrorHandler {
    void onException(Exception exception);

    void onJsonError(JSONException exception);

    void onJsonResponse(JSONObject jsonObject);

    void onMalformedUrl(MalformedURLException exception);

    void onIoError(IOException exception);

    /**
     * The HTTP status and network-unavailable types are nested classes of the Tencent open SDK's
     * HttpUtils.
     */
    void onHttpStatusError(HttpUtils.HttpStatusException exception);

    void onNetworkUnavailable(HttpUtils.NetworkUnavailableException exception);

    void onTimeout(SocketTimeoutException exception);
}
