/*
 * Helpers for chapter purchases: buildOrderBean copies a FeeInfo into a new OrderBean and passes
 * its amount and voucher totals to VipUtil, logPurchaseResult sends one purchase_result analytics
 * event describing an order's outcome, and two methods read and write the FEE_PAY_WAY_WX flag in
 * ConfigKeys.eventPrefs.
 */
package reader.fee.order;

import android.text.TextUtils;

import com.dralaro.reader.fee.model.bean.FeeInfo;
import com.dralaro.reader.fee.model.bean.OrderBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import analytics.AnalyticsHelper;
import app.fee.FeeHelper;
import app.prefs.ConfigKeys;

public class FeeOrderUtils {

    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_BATCH = 2;
    public static final int TYPE_AUTO = 3;

    /**
     * Every value starts empty or 0, so a null order still logs an event with blank ids and zero
     * amounts, and a null errorMsg marks the purchase as successful.
     */
    public static void logPurchaseResult(OrderBean order, String type, int totalChapters, String errorMsg, String payMode) {
        String bookId = "";
        String chapterId = "";
        boolean isVipType = false;
        int totalPrice = 0;
        int balanceDeduction = 0;
        int couponDeduction = 0;

        int finalPrice = 0;

        if (order != null) {
            bookId = String.valueOf(order.mBookId);
            chapterId = String.valueOf(order.mChapterId);
            isVipType = FeeHelper.isCurrentType(order.mChapterId);
            totalPrice = order.mPrice;

            // Splits the price between voucher and balance: price 100 with voucher 30 gives coupon
            // 30 and balance 70, while price 100 with voucher 120 gives coupon 100 and balance 0;
            // finalPrice equals the price in both branches.
            if ((order.mAmountVoucher < order.mPrice)) {
                finalPrice = order.mPrice;
                couponDeduction = order.mAmountVoucher;
                balanceDeduction = order.mPrice - order.mAmountVoucher;
            } else {
                finalPrice = order.mPrice;
                couponDeduction = finalPrice;
                balanceDeduction = 0;
            }
        }

        boolean success = errorMsg == null;
        // Ad mode holds when payMode equals the ad_mode string resource; then readcouponAmount
        // reports the full price and rechargedAmount 0, otherwise readcouponAmount is 0 and
        // rechargedAmount is the balance part.
        boolean isAdMode = TextUtils.equals(ResourceUtil.getString(R.string.ad_mode), payMode);

        // Analytics logging
        AnalyticsHelper.trackAndFlush(
                "purchase_result", "bookId", bookId, "chapterId", chapterId,
                "purchaseType", type, "freeType", payMode, "isThreshold", isVipType,
                "chapterAmount", totalChapters, "purchaseAmount", totalPrice, "readcouponAmount", isAdMode ? finalPrice : 0,
                "rechargedAmount", isAdMode ? 0 : balanceDeduction, "nonRechargerAmount", couponDeduction,
                "isSuccess", success, "failReason", errorMsg
        );
    }

    public static OrderBean buildOrderBean(FeeInfo feeInfo) {
        // Returns null unless feeInfo, its action and its downloadInfo are all present; gear may
        // still be null.
        if (feeInfo == null || feeInfo.action == null || feeInfo.downloadInfo == null) {
            return null;
        }

        OrderBean order = new OrderBean();
        // A null or empty gear list makes the order non-batch; any entry makes it a batch order.
        order.mIsBatchOrder = feeInfo.gear != null && feeInfo.gear.size() > 0;
        order.mBookId = feeInfo.downloadInfo.bookId;
        order.mChapterId = feeInfo.downloadInfo.chapterId;
        order.mOrderId = feeInfo.action.orderId;
        order.mPrice = feeInfo.action.price;
        order.mAmount = feeInfo.action.amount;
        order.mAmountVoucher = feeInfo.action.voucherAmount;
        order.mNeedMoney = feeInfo.action.needMoney;
        order.mChapterCountGear = feeInfo.gear;
        order.mBookName = feeInfo.action.bookName;
        order.mBookCoverUrl = feeInfo.action.bookCoverUrl;
        order.mChapterName = feeInfo.action.chapterName;
        order.mChapterWordCount = feeInfo.action.chapterWordCount;
        order.mMaxChapterCount = feeInfo.action.maxCount;
        order.vipLevelBook = feeInfo.action.vipLevelBook;
        order.vipLevel = feeInfo.action.vipLevel;
        order.cornerMarkUrl = feeInfo.action.cornerMarkUrl;
        order.mDuration = feeInfo.action.duration;
        order.mResourceType = feeInfo.action.resourceType;
        order.mInspiritFree = feeInfo.action.inspiritFree;
        order.inspiritShow = feeInfo.action.inspiritShow;
        order.mReadCouponAmount = feeInfo.action.readCouponAmount;
        order.mInspiritChapterAsset = feeInfo.action.inspiritChapterAsset;

        // Runs on every successful build, handing mAmount and mAmountVoucher to
        // VipUtil.setTaskProgress before the order is returned.
        VipUtil.setTaskProgress(order.mAmount, order.mAmountVoucher);

        return order;
    }

    public static boolean isWeChatPayEnabled() {
        // Reads FEE_PAY_WAY_WX with true as the fallback, so it reports enabled until
        // setWeChatPayEnabled writes false.
        return ConfigKeys.eventPrefs.getBoolean("FEE_PAY_WAY_WX", true);
    }

    public static void setWeChatPayEnabled(boolean enable) {
        ConfigKeys.eventPrefs.putBoolean("FEE_PAY_WAY_WX", enable);
    }

}
