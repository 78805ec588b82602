/*
 * Shows request errors as a toast, choosing the exception message, then the constructor message,
 * then the generic network error string. The logic matches AlertCallback, but this class extends
 * ResultCallbackAdapter directly, so isEnabled is not overridden here.
 */
package app.net;

import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;
import net.ellazo.ResultCallbackAdapter;

public class ToastCallback<T> extends ResultCallbackAdapter<T> {
    public String message;
    public boolean isLong;
    public boolean isSimple;

    /**
     * isSimple is set to true after the delegated constructor sets it to false, so only this form
     * uses plain showToast.
     */
    public ToastCallback(String message) {
        this(message, false);
        isSimple = true;
    }

    public ToastCallback(String message, boolean isLong) {
        this.message = message;
        this.isLong = isLong;
        isSimple = false;
    }

    @Override
    public void onError(NetException ex) {
        String errorMsg = "";
        if (ex != null) {
            errorMsg = ex.msg;
        }

        if (TextUtils.isEmpty(errorMsg)) {
            if (TextUtils.isEmpty(message)) {
                errorMsg = ResourceUtil.getString(R.string.common_net_error);
            } else {
                errorMsg = message;
            }
        }

        if (isSimple) {
            ToastUtil.showToast(errorMsg);
        } else {
            ToastUtil.showToastWithDuration(errorMsg, isLong);
        }
    }
}
