package network;

import com.dralaro.libs.net.NetException;

import app.net.ToastCallback;

/**
 * Request callback of the role pages: onSuccess with the data; a failure shows errorMessage (or
 * the server's message) as a toast and then reaches onFailure.
 */
public class NetCallback<T> extends ToastCallback<T> {

    public NetCallback() {
        super("");
    }

    public NetCallback(String errorMessage) {
        super(errorMessage);
    }

    public void onSuccess(T data, boolean fromCache) {
    }

    public void onFailure(NetException e) {
    }

    @Override
    public void onResult(T data, boolean fromCache) {
        onSuccess(data, fromCache);
    }

    @Override
    public void onError(NetException ex) {
        super.onError(ex);
        onFailure(ex);
    }
}
