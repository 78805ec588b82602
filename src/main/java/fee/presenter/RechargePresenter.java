/*
 * Shared payment flow for recharge and membership purchases. startRecharge and startGearRecharge
 * record the chosen gear and pay method and report a click. Each then either creates a server
 * order or reuses the one already fetched. orderCallback stores the returned pay data and order id
 * and hands the pay data to the WeChat or Alipay helper. payCallback then opens the recharge
 * result page on success or reports the failure. amount, productId, gearId, isSubscribe, payData
 * and orderId together act as a cache of one order, shared by both entry points.
 */
package fee.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import account.VipUtil;

import alipay.AlipayHelper;

import app.api.ApiEndpoints;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.model.bean.RechargeGearInfo;
import com.dralaro.reader.fee.ui.fragment.AbsFeeFragment;
import com.dralaro.reader.fee.ui.fragment.RechargeResultFragment;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.StringUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.fee.FeeTrackReporter;

import net.ellazo.Param;

import app.net.SignedNetHelper;
import app.net.SilentCallback;

import org.json.JSONObject;

import app.pay.PayHelper;

import app.fee2.FeeInfo2;

import app.pay2.WxPay;

/**
 * 充值相关公共逻辑
 */

public abstract class RechargePresenter<V extends AbsFeeFragment> extends FragmentPresenter<V> {
    /**
     * Log tag for the payment messages below.
     */
    public static final String TAG = "FeeHelper";

    /**
     * Fixed at 22 in the constructor and passed to the router when the recharge result page is
     * opened.
     */
    public final int requestCode;
    // 用于上报埋点的信息
    public String extraInfo = "";
    public int fromType = 0;
    public boolean isFromReading = false;
    public boolean payByWechat = true;

    /**
     * amount, productId, gearId and isSubscribe describe the order that payData and orderId belong
     * to. Each start call compares them with the new request to decide whether that order can be
     * reused.
     */
    public double amount;
    public String productId;
    public String gearId;
    public String orderId;
    public String payData;
    // 当前订单是否为微信支付
    public boolean isSubscribe;
    /**
     * The most recently started membership gear. reportPayResult checks gearInfo first, so a
     * non-null gearInfo takes precedence over this one.
     */
    public FeeInfo2 vipGear;
    public RechargeGearInfo gearInfo;

    public RechargePresenter() {
        requestCode = 22;
    }

    public final PayHelper.PayCallback payCallback = new PayHelper.PayCallback() {

        @Override
        public void onFailure(String msg) {
            // A failure is reported whether or not the view is still attached.
            reportPayResult(msg);
        }

        @Override
        public void onSuccess() {
            if (!isViewAttached()) {
                return;
            }
            // Clearing payData makes hasValidOrder false, so the next start creates a new order
            // instead of paying the completed one again.
            payData = null;
            jumpToRechargeResult();
        }
    };

    // 订单请求回调
    public final SilentCallback<JSONObject> orderCallback = new SilentCallback<JSONObject>() {

        @Override
        public void onError(NetException e) {
            if (!isViewAttached()) {
                return;
            }
            // An error with code 401 shows no toast. Any other error shows its message, or the
            // load-failure text when the message is empty.
            if (e.code != 401) {
                showErrorToast(e.msg);
            }
        }

        @Override
        public void onResult(JSONObject obj, boolean isFromCache) {
            if (!isViewAttached()) {
                return;
            }
            // optString yields an empty string for a missing key. A response without data or
            // orderId therefore fails hasValidOrder and shows the data-error toast.
            payData = obj.optString("data");
            orderId = obj.optString("orderId");
            if (hasValidOrder()) {
                LogUtil.i(TAG, "唤起支付宝/微信, " + payData);
                if (isSubscribe) {
                    WxPay.pay(payData, payCallback);
                } else {
                    AlipayHelper.pay(payData, payCallback);
                }
            } else {
                showErrorToast(ResourceUtil.getString(R.string.data_error));
            }
        }
    };

    private void showErrorToast(String msg) {
        ToastUtil.showToast(StringUtil.isEmpty(msg) ? ResourceUtil.getString(R.string.load_fail) : msg);
    }

    private boolean hasValidOrder() {
        return !StringUtil.isEmptyOrNull(payData) && !StringUtil.isEmptyOrNull(orderId);
    }

    /**
     * The result page receives only the order id, and is opened with requestCode.
     */
    private void jumpToRechargeResult() {
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_ORDER_ID", orderId);
        AppRouter.startNotFullscreen(RechargeResultFragment.class, requestCode, bundle, true, false);
    }

    private void reportPayResult(String failReason) {
        if (gearInfo != null) {
            // 充值档位上报
            int balance = VipUtil.getBalanceValue();
            int voucher = VipUtil.getScoreValue();
            // The pay-way label follows payByWechat. For membership gears the type maps to labels:
            // 2 is first-time recharge, 3 is activity, anything else is normal. The flag passed
            // after it is true only for level 1.
            FeeTrackReporter.reportRechargeResult(balance, voucher, gearInfo.amount, gearInfo.gearId,
                    payByWechat ? ResourceUtil.getString(R.string.wechat) : ResourceUtil.getString(R.string.fee_pay_way_alipay),
                    gearInfo.getTypeName(), false, failReason);
        } else if (vipGear != null) {
            // 会员档位上报
            FeeTrackReporter.reportVipResult(
                    vipGear.subtitle,
                    extraInfo,
                    fromType,
                    isFromReading,
                    vipGear.remark,
                    vipGear.status,
                    vipGear.originalPrice,
                    payByWechat ? ResourceUtil.getString(R.string.wechat) : ResourceUtil.getString(R.string.fee_pay_way_alipay),
                    vipGear.type == 2 ? ResourceUtil.getString(R.string.first_time_recharge) : (vipGear.type == 3 ? ResourceUtil.getString(R.string.vip_gear_type_activity) : ResourceUtil.getString(R.string.vip_gear_type_normal)),
                    vipGear.level == 1,
                    false,
                    failReason);
        }
    }

    /**
     * A null gear returns silently. gearInfo and payByWechat are stored before the amount check,
     * so a gear with a zero or negative amount still becomes the current one for reporting, but no
     * order is made.
     */
    public void startRecharge(RechargeGearInfo gear, boolean isByWechat) {
        if (gear == null) {
            return;
        }

        gearInfo = gear;
        payByWechat = isByWechat;

        if (gear.amount <= 0) {
            ToastUtil.showToast(R.string.fee_recharge_amount_invalid_tips);
            return;
        }

        FeeTrackReporter.reportRechargeClick(VipUtil.getBalanceValue(),
                VipUtil.getScoreValue(),
                gear.amount,
                gear.gearId,
                ResourceUtil.getString(isByWechat ? R.string.wechat : R.string.fee_pay_way_alipay),
                gear.getTypeName());

        // A new order is created when none is cached or when the pay method, amount or product id
        // differs. For example, repeating the same Alipay gear after an unfinished payment reuses
        // payData, while switching to WeChat creates an order with rechargeType "2". gearId is not
        // part of this comparison.
        if (!hasValidOrder() || isByWechat != isSubscribe || gear.amount != amount || !TextUtils.equals(gear.productId, productId)) {
            isSubscribe = isByWechat;
            amount = gear.amount;
            productId = gear.productId;
            gearId = gear.gearId;
            SignedNetHelper.getInstance().setProgress(true, "");
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.rechargeOrderCreateUrl,
                    orderCallback,
                    Param.ofType1("rechargeType", isSubscribe ? "2" : "1"),
                    Param.ofType1("productId", String.valueOf(productId)),
                    Param.ofType1("amount", String.valueOf(amount)),
                    Param.ofType1("giftType", gear.giftType),
                    Param.ofType1("giftValue", gear.giftValue),
                    Param.ofType1("gearId", gearId));
        } else {
            LogUtil.i(TAG, "已经获取，直接唤起支付宝/微信, " + payData);
            if (isSubscribe) {
                WxPay.pay(payData, payCallback);
            } else {
                AlipayHelper.pay(payData, payCallback);
            }
        }
    }

    /**
     * A null gear or a price of 0 or less returns before any field is stored or any click is
     * reported.
     */
    public void startGearRecharge(FeeInfo2 gearInfo, boolean isWechat, String extraInfo, int fromType, boolean isFromReading) {
        if (gearInfo == null || gearInfo.originalPrice <= 0) {
            return;
        }
        this.vipGear = gearInfo;
        this.extraInfo = extraInfo;
        this.fromType = fromType;
        this.isFromReading = isFromReading;
        this.payByWechat = isWechat;

        FeeTrackReporter.reportVipClick(
                gearInfo.subtitle,
                extraInfo,
                fromType,
                isFromReading,
                gearInfo.remark,
                gearInfo.status,
                gearInfo.originalPrice,
                ResourceUtil.getString(isWechat ? R.string.wechat : R.string.fee_pay_way_alipay),
                gearInfo.type == 2 ? ResourceUtil.getString(R.string.first_time_recharge) : (gearInfo.type == 3 ? ResourceUtil.getString(R.string.vip_gear_type_activity) : ResourceUtil.getString(R.string.vip_gear_type_normal)),
                gearInfo.level == 1);

        // The cache is compared through a mapping: originalPrice to amount, name to productId, and
        // remark to gearId. Unlike startRecharge, a different remark alone forces a new order.
        if (!hasValidOrder() || isWechat != isSubscribe || gearInfo.originalPrice != amount || !TextUtils.equals(gearInfo.name, productId) || !TextUtils.equals(gearInfo.remark, gearId)) {
            isSubscribe = isWechat;
            amount = gearInfo.originalPrice;
            productId = gearInfo.name;
            gearId = gearInfo.remark;
            SignedNetHelper.getInstance().setProgress(true, "");
            // A user who is not of VIP type 3 or 1, on a gear with non-empty extra text, orders
            // with the gear's duration as days and extra as the name. Everyone else gets status as
            // days and desc as the name.
            boolean isValidVip = VipUtil.isVipType(3) || VipUtil.isVipType(1);
            int duration = 0;
            String showName = "";
            if (!isValidVip && !TextUtils.isEmpty(gearInfo.extra)) {
                duration = gearInfo.duration;
                showName = gearInfo.extra;
            } else {
                duration = gearInfo.status;
                showName = gearInfo.desc;
            }
            // The server's gift parameters are filled from the gear's coverUrl and iconUrl.
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.vipOrderCreateUrl,
                    orderCallback,
                    Param.ofType1("rechargeType", isSubscribe ? "2" : "1"),
                    Param.ofType1("amount", String.valueOf(amount)),
                    Param.ofType1("productId", productId),
                    Param.ofType1("giftType", gearInfo.coverUrl),
                    Param.ofType1("giftValue", gearInfo.iconUrl),
                    Param.ofType1("days", String.valueOf(duration)),
                    Param.ofType1("showName", showName),
                    Param.ofType1("gearId", gearId));
        } else {
            // Same reuse path as in startRecharge: the cached payData goes straight to the pay
            // helper matching isSubscribe.
            LogUtil.i(TAG, "已经获取，直接唤起支付宝/微信, " + payData);
            if (isSubscribe) {
                WxPay.pay(payData, payCallback);
            } else {
                AlipayHelper.pay(payData, payCallback);
            }
        }
    }
}
