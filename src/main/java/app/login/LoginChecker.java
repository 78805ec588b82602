package app.login;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

import java.util.ArrayList;

import share.model.ShareData;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import net.ellazo.ResultCallbackAdapter;
import ui.dialog.DialogCallback;

/**
 * Login checks before actions that need an account, and the guest login.
 * <p>
 * A user counts as logged in when an account with a token is stored and it is bound (phone,
 * WeChat or QQ); a guest session does not count. checkLogin opens the login page when the user is
 * not logged in. guestLogin posts to guestLoginUrl and stores the returned account.
 */
public class LoginChecker {

    /** Dialog result of the confirm button. */
    public static final int RESULT_CONFIRM = 11;

    /** True while a guest login request is running. */
    public static boolean checking;

    public interface GuestLoginCallback {
        void onSuccess();

        void onFailed(int errCode, String errMsg);
    }

    public static boolean isLoggedIn() {
        return VipUtil.isVerified() && !VipUtil.isGuest();
    }

    public static boolean isChecking() {
        return checking;
    }

    /**
     * Returns true when logged in; otherwise opens the login page and returns false.
     */
    public static boolean checkLogin() {
        if (isLoggedIn()) {
            return true;
        }
        AppRouter.openLogin();
        return false;
    }

    /**
     * Like checkLogin, and shows tip (when not empty) before the login page opens.
     */
    public static boolean checkLogin(String tip) {
        if (isLoggedIn()) {
            return true;
        }
        if (tip != null && tip.length() > 0) {
            ToastUtil.showToast(tip);
        }
        AppRouter.openLogin();
        return false;
    }

    /**
     * Asks with tip whether to log in: confirm opens the login page, any other answer runs
     * onCancel (when given).
     */
    public static void requireLogin(String tip, final Runnable onCancel) {
        ToastUtil.showConfirmDialog(tip, new DialogCallback() {
            @Override
            public void onClick(int which, Object data) {
                if (which == RESULT_CONFIRM) {
                    AppRouter.openLogin();
                } else if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
    }

    public static void requestLogin(String tip) {
        requireLogin(tip, null);
    }

    /**
     * Called when the server reports the session invalid. For a guest session a new guest login
     * is started and true is returned; otherwise false (the caller then opens the login page).
     */
    public static boolean GuestLoginCallback() {
        if (!VipUtil.isGuest()) {
            return false;
        }
        guestLogin(null);
        return true;
    }

    /**
     * Logs in as a guest (user/out/login/qs/guest) and stores the account it returns.
     */
    public static void guestLogin(final GuestLoginCallback callback) {
        checking = true;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.guestLoginUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                checking = false;
                if (data == null) {
                    if (callback != null) {
                        callback.onFailed(0, ResourceUtil.getString(R.string.data_error));
                    }
                    return;
                }
                LoginManager.handleLoginResult(data, new LoginManager.LoginListener() {
                    @Override
                    public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        if (callback != null) {
                            callback.onFailed(code, msg);
                        }
                    }
                });
            }

            @Override
            public void onError(NetException error) {
                checking = false;
                if (callback != null) {
                    callback.onFailed(error.code, error.msg);
                }
            }
        });
    }
}
