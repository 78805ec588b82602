package app.login;

import android.app.Activity;
import android.util.SparseArray;

import com.mobile.auth.gatewayauth.model.VendorConfig;
import com.mobile.auth.w.b;

/**
 * 一键登录（运营商本机号码认证）。
 * Asks the carrier one-key sign-in SDK for the carrier gateway accounts of this device; with none,
 * one-key sign-in is unavailable and the attempt falls back to the manual login form.
 */
public class OneKeyLoginHelper {

    public interface LoginCallback {
        // 一键登录成功
        void onSuccess();

        // 一键登录不可用，改用手机号登录
        void onFallback();

        // 用户取消
        void onCancel();
    }

    public void startOneKeyLogin(Activity activity, LoginCallback callback) {
        // 运营商网关账号查询（SDK 的查询回包，回包为空时没有账号）
        SparseArray<VendorConfig> vendors = new b(false, null, null).e();
        if (callback != null && (vendors == null || vendors.size() == 0)) {
            callback.onFallback();
        }
    }
}
