/*
 * Logs errors the same way as TaggedLogCallback under a caller-supplied tag, but is built on
 * SilentCallback, whose isEnabled returns false.
 */
package app.net;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.LogUtil;

/**
 * 区分不同日志Tag的 {@link SilentCallback} 实现
 */
public class TaggedLogCallbackV2<T> extends SilentCallback<T> {

    public String tag;

    public TaggedLogCallbackV2(String tag) {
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
