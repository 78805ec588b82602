package alipay;

import app.pay.PayHelper;

/**
 * 支付宝支付帮助类
 * <p>
 * The Alipay SDK (PayTask) is not part of this build, so no payment can be made through it: after
 * the usual order-data check, every payment reports failure through PayHelper's failure path
 * (toast plus PayCallback.onFailure). The order stays unpaid.
 */
public class AlipayHelper extends PayHelper {

    public static void pay(String orderInfo, final PayCallback callback) {
        if (!checkPayInfo(orderInfo)) {
            return;
        }
        // An empty message falls back to the order-failure text.
        notifyFailure("", callback);
    }
}
