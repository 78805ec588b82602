/*
 * Defines callbacks for network request events: responses, errors, progress counts and
 * notifications.
 */
package net.ellazo;

import com.dralaro.libs.net.NetException;

/**
 * 网络请求过程回调
 */
public interface NetListener {
    void onResponse(int what, int cbId, String input, String output);

    void onError(NetException error);

    void onProgress(int successSize, int totalSize);

    void onNotify(int what, int sub, String input, String output);
}
