/*
 * Sends the bind and unbind requests for a WeChat or QQ login on the account-safety screen and
 * applies the outcome locally. Each call shows a loading indicator and posts a signed request
 * carrying a type of "wechat" or "qq" plus the app package name. On reply it hides the indicator,
 * updates the stored nickname (WeChat) or phone (QQ) through VipUtil, and asks the fragment to
 * refresh its bind state. Replies that arrive after the view has detached return early, before the
 * loading indicator is hidden.
 */
package app.user.presenter;

import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.AccountSafetyFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

/**
 * Presenter for AccountSafetyFragment.
 * Handles bind/unbind operations for third-party accounts.
 */
public class AccountBindPresenter extends FragmentPresenter<AccountSafetyFragment> {

    /**
     * Bind third-party account.
     *
     * @param code OAuth code
     * @param isWechat true for WeChat, false for QQ
     */
    public void bindAccount(String code, boolean isWechat) {
        ToastUtil.showLoading();

        // The OAuth code is sent only when binding; unbinding identifies the account by type and
        // package name alone.
        Param param = Param.ofType1("code", code);
        Param type = Param.ofType1("type", isWechat ? "wechat" : "qq");
        Param pkgName = Param.ofType1("pkgName", ToastUtil.getPackageName());

        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.oauthBindUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                super.onError(e);

                // Return before touching the view if the fragment has gone; the toast is skipped
                // when the error or its message is null or empty.
                if (!isViewAttached()) {
                    return;
                }

                ToastUtil.hideLoading();
                if (e != null && !TextUtils.isEmpty(e.msg)) {
                    ToastUtil.showToast(e.msg);
                }
            }

            @Override
            public void onResult(JSONObject result, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }

                ToastUtil.hideLoading();
                ToastUtil.showToast(ResourceUtil.getString(R.string.bind_success));

                // The server's nick is stored when present; if the reply has no "nick" key, the
                // localized has_bind text is stored instead.
                String nick = result.optString("nick", ResourceUtil.getString(R.string.has_bind));
                // WeChat binds are recorded in the nickname slot and QQ binds in the phone slot;
                // unbindAccount clears the same slot.
                if (isWechat) {
                    VipUtil.setNickname(nick);
                } else {
                    VipUtil.setPhone(nick);
                }

                getView().refreshBindStatus();
            }
        }, param, type, pkgName);
    }

    /**
     * Unbind third-party account.
     *
     * @param isWechat true for WeChat, false for QQ
     */
    public void unbindAccount(boolean isWechat) {
        ToastUtil.showLoading();

        Param type = Param.ofType1("type", isWechat ? "wechat" : "qq");
        Param pkgName = Param.ofType1("pkgName", ToastUtil.getPackageName());

        // No reply body is read on success; the callback is only used to clear the local value and
        // refresh the view.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.oauthUnBindUrl, new ResultCallbackAdapter<Object>() {
            @Override
            public void onResult(Object result, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }

                ToastUtil.hideLoading();

                // Clearing to an empty string mirrors the slot chosen in bindAccount for the same
                // isWechat value.
                if (isWechat) {
                    VipUtil.setNickname("");
                } else {
                    VipUtil.setPhone("");
                }

                getView().refreshBindStatus();
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);

                if (!isViewAttached()) {
                    return;
                }

                ToastUtil.hideLoading();
                ToastUtil.showToast(e.msg);
            }
        }, type, pkgName);
    }
}
