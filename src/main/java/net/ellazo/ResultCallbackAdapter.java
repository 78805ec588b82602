/*
 * Gives both ResultCallback methods empty bodies. isEnabled returns true unless a subclass
 * overrides it.
 */
package net.ellazo;

import com.dralaro.libs.net.NetException;

public abstract class ResultCallbackAdapter<T> implements ResultCallback<T> {
    @Override
    public void onResult(T data, boolean isFromCache) {

    }

    @Override
    public void onError(NetException error) {
    }

    /**
     * 是否启用回调
     */
    public boolean isEnabled() {
        return true;
    }

}
