/*
 * Redeems a gift code and reports the outcome to the fragment, to analytics and as an activity
 * result. onCreate reads an optional code and an animation flag from the arguments. When a code is
 * present, onViewCreated redeems it at once and the attempt counts as automatic. redeem shows
 * loading and sends the code. On success it joins the reward texts line by line, or uses the
 * promotional copy instead; on error it shows the server message. Both paths record a status code
 * in the result intent.
 */
package app.user.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.RedeemCodeFragment;

import analytics.AnalyticsHelper;
import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONObject;

public class RedeemCodePresenter extends FragmentPresenter<RedeemCodeFragment> {

    public String redeemCode;
    public boolean showAnim;
    public boolean isAutoRedeem;
    /**
     * Created on first use and reused after that, so each new result overwrites the same extra on
     * one intent.
     */
    public Intent resultIntent;

    /**
     * 兑换结果埋点
     */
    private void trackRedeemResult(String redeemCode, boolean isSuccess, String desc) {
        // The fail reason is sent only for failures; successes pass null. The redeem-mode label
        // follows isAutoRedeem.
        AnalyticsHelper.trackAndFlush("redeemResult_show", "redeemCode", redeemCode, "redeemMode", isAutoRedeem ? "自动兑换" : "人工兑换", "isSuccess", isSuccess, "failReason", isSuccess ? null : desc);
    }

    public void setResultStatus(int code) {
        if (resultIntent == null) resultIntent = new Intent();
        resultIntent.putExtra("RESULT_REDEEM_CODE_STATUS", code);
        // The result code is always RESULT_OK; the outcome travels in the status extra, which is 1
        // on success or the error code on failure.
        getView().setResult(Activity.RESULT_OK, resultIntent);
    }

    public void redeem(String code) {
        getView().showLoading();
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.redeemCodeExchangeUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException neterr) {
                super.onError(neterr);
                if (!isViewAttached()) {
                    return;
                }
                // The reason is a fixed prefix plus the server message, or the prefix alone when
                // the message is empty.
                trackRedeemResult(code, false, "兑换失败 " + (TextUtils.isEmpty(neterr.msg) ? "" : neterr.msg));
                setResultStatus(neterr.code);
                getView().showFailure(neterr.msg);
            }

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }
                trackRedeemResult(code, true, "兑换成功");
                // awardStr stays null until a non-empty text turns up, so the first one gets no
                // leading newline. Only gcoinText and vipText give "gcoin\nvip", and no text at
                // all leaves null.
                String awardStr = null;
                String rcoinText = object.optString("rcoinText");
                if (!TextUtils.isEmpty(rcoinText)) {
                    awardStr = rcoinText;
                }
                String gcoinText = object.optString("gcoinText");
                if (!TextUtils.isEmpty(gcoinText)) {
                    if (awardStr != null) {
                        awardStr += "\n" + gcoinText;
                    } else {
                        awardStr = gcoinText;
                    }
                }
                String booksText = object.optString("booksText");
                if (!TextUtils.isEmpty(booksText)) {
                    if (awardStr != null) {
                        awardStr += "\n" + booksText;
                    } else {
                        awardStr = booksText;
                    }
                }
                String vipText = object.optString("vipText");
                if (!TextUtils.isEmpty(vipText)) {
                    // A non-empty VIP text also triggers VipUtil.refreshAccount.
                    VipUtil.refreshAccount();
                    if (awardStr != null) {
                        awardStr += "\n" + vipText;
                    } else {
                        awardStr = vipText;
                    }
                }
                // 有推广文案时优先展示推广文案
                awardStr = TextUtils.isEmpty(object.optString("promotionalCopy")) ? awardStr : object.optString("promotionalCopy");
                getView().showSuccess(awardStr);
                setResultStatus(1);
            }
        }, Param.ofType1("code", code));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            redeemCode = args.getString("BUNDLE_KEY_REDEEM_CODE");
            showAnim = args.getBoolean("BUNDLE_KEY_NEEDANIM", false);
            // Automatic mode means a code arrived in the arguments; without arguments, both flags
            // keep their defaults.
            isAutoRedeem = !TextUtils.isEmpty(redeemCode);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Running here, after the view exists, lets redeem call showLoading on it.
        if (!TextUtils.isEmpty(redeemCode)) {
            redeem(redeemCode);
        }
    }
}
