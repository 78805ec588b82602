/*
 * Checks payment info before a payment starts and reports the outcome, showing a toast on failure
 * and informing an optional PayCallback.
 */
package app.pay;

import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.StringUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;
import app.ui.DeviceUtil2;

/**
 * 支付接口帮助类
 */
public class PayHelper {

    public interface PayCallback {
        void onSuccess();

        void onFailure(String msg);
    }

    public static boolean checkPayInfo(String payInfo) {
        // A rapid repeat click is rejected silently, with no toast.
        if (DeviceUtil2.isFastClick()) {
            return false;
        }
        if (StringUtil.isEmptyOrNull(payInfo)) {
            // No callback is passed here, so empty info produces only the toast.
            notifyFailure(ResourceUtil.getString(R.string.fee_pay_info_null), null);
            return false;
        }
        return true;
    }

    public static void notifySuccess(PayCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void notifyFailure(String msg, PayCallback callback) {
        // An empty or null message is replaced with the generic order-failure text, and both the
        // toast and onFailure receive that text.
        if (StringUtil.isEmptyOrNull(msg)) {
            msg = ResourceUtil.getString(R.string.fee_order_fail);
        }
        ToastUtil.showToast(msg);
        if (callback != null) {
            callback.onFailure(msg);
        }
    }
}
