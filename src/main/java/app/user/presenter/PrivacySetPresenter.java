/*
 * Reads and saves the user's privacy switches. loadPrivacySettings fetches both switch states and
 * passes them to the fragment, which is refreshed instead on error. updateSwitch posts the
 * opposite of a menu's current checked state under the given type. Only after success does it flip
 * the menu and apply the same value to the stored personal-ad setting and to the ad library's
 * personalization flag.
 */
package app.user.presenter;

import com.beizi.fusion.BeiZis;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.PrivacySetFragment;
import com.dralaro.reader.user.ui.view.MenuWithSwitch;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import account.VipUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

public class PrivacySetPresenter extends FragmentPresenter<PrivacySetFragment> {

    /**
     * 获取隐私设置状态
     */
    public void loadPrivacySettings() {
        SignedNetHelper.getInstance().get(ApiEndpoints.switchGetUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException neterr) {
                if (!isViewAttached()) {
                    return;
                }

                getView().refreshPage();
            }

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }

                // Each switch is on only when its value is exactly 1; missing keys count as off.
                boolean switchOfUserInfo = object.optInt("user_page_switch", 0) == 1;
                boolean switchOfUserPush = object.optInt("user_push_switch", 0) == 1;
                getView().applySwitchStates(switchOfUserInfo, switchOfUserPush);
            }
        });
    }

    public void updateSwitch(MenuWithSwitch menu, String param) {
        // The requested state is the opposite of what the menu shows now. The menu itself is not
        // changed until the server accepts the update.
        boolean enablePersonalizedAd = !menu.isChecked();
        String errorMsg = ResourceUtil.getString(R.string.handle_error);
        SignedNetHelper.getInstance().setProgress(true, null);
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.switchSaveUrl,
                new ToastCallback<Object>(errorMsg) {

                    @Override
                    public void onResult(Object response, boolean fromCache) {
                        // The success toast is shown even if the fragment has detached; only the
                        // updates below depend on attachment.
                        ToastUtil.showToast(R.string.set_success);
                        if (!isViewAttached()) {
                            return;
                        }

                        // The personal-ad setting and the ad library flag are updated together
                        // with the menu, whatever param was passed.
                        menu.setChecked(enablePersonalizedAd);
                        VipUtil.setPersonalAdEnabled(enablePersonalizedAd);
                        BeiZis.setSupportPersonalized(enablePersonalizedAd);
                    }
                },
                Param.ofType1("type", param),
                Param.ofType1("switchOn", enablePersonalizedAd ? "1" : "0"));

    }
}
