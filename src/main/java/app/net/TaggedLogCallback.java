/*
 * Logs request errors as code=..., msg=... at error level under the tag given to the constructor;
 * a null exception logs an empty string.
 */
package app.net;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.LogUtil;

import net.ellazo.ResultCallbackAdapter;

/**
 * 区分不同日志Tag的 {@link ResultCallbackAdapter} 实现
 */
public class TaggedLogCallback<T> extends ResultCallbackAdapter<T> {

    public String tag;

    public TaggedLogCallback(String tag) {
        this.tag = tag;
    }

    @Override
    public void onError(NetException e) {
        String error = "";
        if (e != null) {
            error = "code=" + e.code + ", msg=" + e.msg;
        }
        LogUtil.e(tag, error);
    }

}
