/*
 * Gives every NetListener method an empty body, so a subclass overrides only the events it needs.
 */
package net.ellazo;

import com.dralaro.libs.net.NetException;

public abstract class NetListenerAdapter implements NetListener {
    @Override
    public void onResponse(int what, int cbId, String input, String output) {

    }

    @Override
    public void onError(NetException error) {

    }

    @Override
    public void onProgress(int successSize, int totalSize) {

    }

    @Override
    public void onNotify(int what, int sub, String input, String output) {

    }
}
