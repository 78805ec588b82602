package push;

import com.dralaro.libs.net.NetException;

import net.ellazo.ResultCallback;

/**
 * Result of a push-switch request: onSuccess when the server accepted the change, onFailure on a
 * request error.
 */
public abstract class ActionCallback implements ResultCallback<Object> {

    public abstract void onSuccess();

    public void onFailure() {
    }

    @Override
    public void onResult(Object data, boolean isFromCache) {
        onSuccess();
    }

    @Override
    public void onError(NetException error) {
        onFailure();
    }
}
