/*
 * Stores the user's preference value and reports the outcome through LoginCallback. A guest user
 * with a callback is updated locally at once. Everyone else posts the value to the server first,
 * and Account is updated only after a result arrives. When no value is given, a default is derived
 * from the pay type.
 */
package app.login;

import android.text.TextUtils;

import com.dralaro.libs.net.NetException;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.account.Account;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

public class LoginHelper {

    /**
     * Only delegates, so it returns the same default that getAlternatePreference computes.
     */
    public static String getPreference() {
        return getAlternatePreference();
    }

    /**
     * 保存性别
     */
    public static void savePreference(final LoginCallback callback, String pref) {
        // The local path needs both a guest and a non-null callback; a guest with no callback
        // falls through to the network request.
        if (VipUtil.isGuest() && callback != null) {
            String prefOrDefault = TextUtils.isEmpty(pref) ? LoginHelper.getAlternatePreference() : pref;
            Account.getInstance().updateNameAndBoyGirlStatus(VipUtil.getUserName(), prefOrDefault);
            callback.onSuccess();
            return;
        }

        final String finalPref = pref;
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.userPreferenceUrl, new ResultCallbackAdapter<String>() {
            @Override
            public void onError(NetException ex) {
                super.onError(ex);
                if (callback != null) {
                    String errMsg = TextUtils.isEmpty(ex.msg) ? ResourceUtil.getString(R.string.handle_error) : ex.msg;
                    callback.onError(errMsg);
                }
            }

            @Override
            public void onResult(String s, boolean isFromCache) {
                if (callback != null) {
                    // The default is recomputed when the response arrives. With a null callback
                    // the result is ignored and Account is not updated.
                    String prefOrDefault = TextUtils.isEmpty(finalPref) ? getPreference() : finalPref;
                    Account.getInstance().updateNameAndBoyGirlStatus(VipUtil.getUserName(), prefOrDefault);
                    callback.onSuccess();
                }
            }
        }, Param.ofType1("preference", TextUtils.isEmpty(pref) ? LoginHelper.getAlternatePreference() : pref));
    }

    /**
     * Pay type "1" maps to "2"; any other value, null included, maps to "1".
     */
    public static String getAlternatePreference() {
        return TextUtils.equals(VipUtil.getPayType(), "1") ?
                "2" : "1";
    }

    public interface LoginCallback {

        void onSuccess();

        void onError(String message);
    }
}
