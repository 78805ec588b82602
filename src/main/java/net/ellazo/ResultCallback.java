/*
 * Delivers either a typed result, flagged when it came from cache, or an error.
 */
package net.ellazo;

import com.dralaro.libs.net.NetException;

public interface ResultCallback<T> {
    void onResult(T data, boolean isFromCache);

    void onError(NetException error);
}
