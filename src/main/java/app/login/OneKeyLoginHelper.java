package app.login;

import android.app.Activity;

/**
 * 一键登录（运营商本机号码认证）。
 * The carrier one-key sign-in SDK is not part of this build, so one-key sign-in is unavailable and
 * every attempt falls back to the manual login form.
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
        if (callback != null) {
            callback.onFallback();
        }
    }
}
