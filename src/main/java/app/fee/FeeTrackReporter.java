/*
 * Reports recharge and VIP purchases as analytics events in pairs: a click event, and a result
 * event whose key-value pairs extend those of the click event.
 */
package app.fee;

import analytics.AnalyticsHelper;

/**
 * Thin wrappers over AnalyticsHelper.track. Each call passes the event name, then alternating key
 * and value arguments.
 */
public class FeeTrackReporter {

    public static void reportRechargeClick(int rechargedBalance, int nonRechargedBalance, double rechargeAmount, String rechargeProductId, String rechargePlatform, String rechargeType) {
        // Balances and amount are sent exactly as passed in; no cents-to-yuan conversion happens
        // here.
        AnalyticsHelper.track("recharge_click", "rechargedBalance", rechargedBalance, "nonRechargerBalance", nonRechargedBalance, "rechargeAmount", rechargeAmount, "rechargeProductId", rechargeProductId, "rechargePlatform", rechargePlatform, "rechargeType", rechargeType);
    }

    public static void reportRechargeResult(int rechargedBalance, int nonRechargedBalance, double rechargeAmount, String rechargeProductId, String rechargePlatform, String rechargeType, boolean isSuccess, String failReason) {
        // Sends the same pairs as reportRechargeClick, followed by isSuccess and failReason.
        AnalyticsHelper.track("recharge_result", "rechargedBalance", rechargedBalance, "nonRechargerBalance", nonRechargedBalance, "rechargeAmount", rechargeAmount, "rechargeProductId", rechargeProductId, "rechargePlatform", rechargePlatform, "rechargeType", rechargeType, "isSuccess", isSuccess, "failReason", failReason);
    }

    public static void reportVipClick(String vipProduct, String vipStatus, int vipRemain, boolean autoBuy, String vipDay, int vipPrice, double vipAmount, String platform, String vipType, boolean isAutoBugVip) {
        // The position of each value in this call decides which event key carries it, so keep the
        // order matched with reportVipResult.
        AnalyticsHelper.track("VIP_click", "VIPProduct", vipProduct, "VIPStatus", vipStatus, "VIPRemain", vipRemain, "autoBuy", autoBuy, "VIPDay", vipPrice, "VIPPrice", String.valueOf(vipAmount), "VIPAmount", vipAmount, "platform", platform, "VIPType", vipType, "VIPIsAutoBuy", isAutoBugVip);
    }

    public static void reportVipResult(String vipProduct, String vipStatus, int vipRemain, boolean autoBuy, String vipDay, int vipPrice, double vipAmount, String platform, String vipType, boolean isAutoBugVip, boolean isSuccess, String failReason) {
        // Sends the same pairs as reportVipClick, with isSuccess and failReason appended at the
        // end.
        AnalyticsHelper.track("VIP_result", "VIPProduct", vipProduct, "VIPStatus", vipStatus, "VIPRemain", vipRemain, "autoBuy", autoBuy, "VIPDay", vipPrice, "VIPPrice", String.valueOf(vipAmount), "VIPAmount", vipAmount, "platform", platform, "VIPType", vipType, "VIPIsAutoBuy", isAutoBugVip, "isSuccess", isSuccess, "failReason", failReason);
    }
}
