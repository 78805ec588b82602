/*
 * Starts a WeChat payment from a server-supplied JSON string. It checks the payload, checks that
 * WeChat is installed and that its API level reaches a fixed minimum, then copies the JSON fields
 * into a PayReq and sends it. The callback is kept in a static SoftReference so that notifyResult,
 * called later with the outcome, can reach it. Only one pending callback is held at a time. If the
 * collector clears it before the result arrives, a null callback is passed on.
 */
package app.pay2;

import android.text.TextUtils;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.ad.ReaderAdManager;
import app.pay.PayHelper;
import share.sdk.WeChatShareConfig;

import java.lang.ref.SoftReference;

import org.json.JSONObject;

/**
 * 微信支付帮助类
 *
 */
public class WxPay extends PayHelper {
    /**
     * 微信支付的回调监听.
     */
    public static SoftReference<PayCallback> mRequestCallback;

    /**
     * 支付
     *
     * @param paymentDataJson
     */
    public static void pay(String paymentDataJson, final PayCallback callback) {
        // 支付有效性判断
        if (!checkPayInfo(paymentDataJson)) {
            return;
        }
        IWXAPI iwxapi = getWxApi();
        // 判断手机是否安装微信
        if (!iwxapi.isWXAppInstalled()) {
            notifyFailure(ResourceUtil.getString(R.string.fee_wx_not_support_uninstall), callback);
            return;
        }
        // 判断微信版本是否支持支付
        boolean isPaySupported = iwxapi.getWXAppSupportAPI() >= 570425345;
        if (!isPaySupported) {
            notifyFailure(ResourceUtil.getString(R.string.fee_wx_not_support_version_low), callback);
            return;
        }
        // 调用微信支付
        PayReq req = new PayReq();
        try {
            JSONObject json = new JSONObject(paymentDataJson);
            String appId = json.optString("appid");
            // A missing or empty appid falls back to the configured app id. Other missing fields
            // become empty strings through optString.
            req.appId = TextUtils.isEmpty(appId) ? WeChatShareConfig.getAppId() : appId;
            req.nonceStr = json.optString("noncestr");
            req.packageValue = json.optString("package");
            req.partnerId = json.optString("partnerid");
            req.prepayId = json.optString("prepayid");
            req.timeStamp = json.optString("timestamp");
            req.sign = json.optString("sign");
            iwxapi.sendReq(req);

            // Stored only after sendReq returns, so earlier failures keep the previous callback.
            mRequestCallback = new SoftReference<>(callback);
            ReaderAdManager.adEnabled = false;
        } catch (Exception e) {
            // A JSON parse error or an exception from sendReq reports failure with an empty
            // message.
            notifyFailure("", callback);
        }
    }

    /*
     微信支付的结果回调
    */
    public static void notifyResult(boolean isSuccess, String error) {
        if (isSuccess) {
            notifySuccess(mRequestCallback != null ? mRequestCallback.get() : null);
        } else {
            notifyFailure(error, mRequestCallback != null ? mRequestCallback.get() : null);
        }
    }

    public static IWXAPI getWxApi() {
        return WeChatShareConfig.createAndRegisterApi();
    }
}
