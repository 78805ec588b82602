/*
 * Runs the chapter purchase flow for the reader. requestFeeInfo asks the server for a chapter's
 * fee info, then does one of three things: it reports the download info to the caller, opens an
 * order screen through doOrder, or turns the failure into a numeric error type. doOrder keeps the
 * caller's callback in the static field callback. onOrderResult later reads that field when the
 * order screen returns with REQUEST_ORDER, and clears it once it has reported. Around this sit
 * money conversion and formatting helpers, static state for the last recorded purchase action, and
 * getErrorMessage, which maps error types to user-facing text.
 */
package app.fee;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import analytics.BookFeeHelper;
import analytics.SwitchConfig;
import analytics.UserEventTracker;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.pay2.WxPay;
import app.reader.chapter.ReadingThemeSkin;
import app.reading.helper.ReadingUiHelper;

import browse.BrowseHistoryManager;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.fee.model.bean.FeeInfo;
import com.dralaro.reader.fee.model.bean.FeeSkinInfo;
import com.dralaro.reader.fee.model.bean.OrderBean;
import com.dralaro.reader.fee.ui.fragment.BatchOrderFragment;
import com.dralaro.reader.fee.ui.fragment.ChapterOrderFragment;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.StringUtil;
import com.brinotro.reader.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import reader.ad.ReadConfig;
import reader.ad.SkinLoader;
import reader.fee.order.FeeOrderUtils;

/**
 * @Description 费控帮助类
 */
public class FeeHelper {

    /**
     * Error types passed to OrderCallback.onError, each mapped to text by getErrorMessage. A
     * failed fee request defaults to RESULT_NEED_PAY. RESULT_PAID is sent when a response lacks
     * action or download info. RESULT_LOGIN is sent when a silent request would need the order
     * screen.
     */
    public static final int RESULT_NEED_PAY = 2;
    public static final int RESULT_PAID = 3;
    public static final int RESULT_LOGIN = 4;
    public static final int RESULT_DOWNLOAD_FAIL = 5; // 购买成功但下载失败
    public static final int RESULT_CANCELLED = 6; // 取消
    public static final int NO_CHAPTER_ID = -1;
    public static final int RESULT_ORDER_ERROR = 7;
    public static final int RESULT_NOT_FOUND = 8; // 章节不存在
    public static final int RESULT_UNKNOWN = 9;
    public static final int RESULT_OTHER = 10;

    /**
     * onError also receives codes that are not constants here: 1 when there is no network, and -1
     * when there is no current activity or the order screen could not be opened.
     */
    public interface OrderCallback {
        void onSuccess(int chapterId, String token, String downloadUrl);

        void onError(int errorType);

        /**
         * When this returns true, doOrder returns without opening a screen and without calling
         * back.
         */
        default boolean isBusy() {
            return false;
        }
    }

    /**
     * Pending callback for the order screen opened by doOrder. onOrderResult reports to it and
     * clears it. It is cleared at once if the screen fails to open, and a later doOrder overwrites
     * it.
     */
    public static OrderCallback callback;
    /**
     * Together with lastActionTime, written by markAction and compared by isRecentAction.
     */
    public static int lastActionId;
    public static long lastActionTime;
    public static int currentType;

    // region Constants
    public final static String UNIT_MONEY_FORMAT = ResourceUtil.getString(R.string.fee_unit_money_format);
    /**
     * formatMoneyMain appends this to an amount in whole cents.
     */
    public final static String UNIT_MONEY_MAIN = ResourceUtil.getString(R.string.fee_unit_money_main);
    public final static String UNIT_MONEY_VOUCHER = ResourceUtil.getString(R.string.fee_unit_money_voucher);
    public final static String AD_TICKET_TITLE = ResourceUtil.getString(R.string.ad_ticket_title);

    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_RECHARGE_TYPE = "rechargeType";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_GEAR_ID = "gearId";
    public static final String EXTRA_ORDER_ID = "orderId";
    public static final String EXTRA_AUTO_COMMIT = "autoCommit";
    public static final String EXTRA_GIFT_TYPE = "giftType";
    public static final String EXTRA_GIFT_VALUE = "giftValue";
    public static final String EXTRA_DAYS = "days";
    public static final String EXTRA_SHOW_NAME = "showName";
    /**
     * onOrderResult ignores any result whose request code is different.
     */
    public static final int REQUEST_ORDER = 1;

    /**
     * Extras from here down are read from the order screen's result intent in onOrderResult.
     */
    public static final String EXTRA_TRY_VIP_OR_WHOLE_BUY = "BUNDLE_TRY_VIP_OR_WHOLE_BUY";
    public static final String EXTRA_MSG = "BUNDLE_MSG";
    public static final String EXTRA_PAY_RESULT = "BUNDLE_PAY_RESULT";
    public static final String EXTRA_CHAPTER_ID = "BUNDLE_CHAPTER_ID";
    public static final String EXTRA_TOKEN = "BUNDLE_TOKEN";
    public static final String EXTRA_DOWNLOAD_URL = "BUNDLE_DOWNLOAD_URL";
    public static final String EXTRA_IGNORE_DOWNLOAD_URL = "BUNDLE_IGNORE_DOWNLOAD_URL";
    // endregion


    public static boolean isGearValid(int gear) {
        return BookFeeHelper.clearBookFee(gear);
    }

    /**
     * 发起订阅支付
     *
     * @param isVipBuy     为true时使用ShortVip支付界面，其他的用OrderFragment
     * @param info         费控信息
     * @param orderResult  订阅支付结果回调
     */
    public static void doOrder(boolean isVipBuy, FeeInfo info, final FeeHelper.OrderCallback orderResult) {
        // 登录判断
        if (!SwitchConfig.isNoLoginPayEnabled()) {
            // No callback is invoked on this path, so the caller gets no result at all.
            AppRouter.openLogin();
            return;
        }
        // No screen can be shown without an activity. The caller gets -1, which getErrorMessage
        // turns into the default handle_error text.
        if (AbsAppHelper.getCurActivity() == null) {
            if (orderResult != null) {
                orderResult.onError(-1);
            }
            return;
        }
        if (orderResult != null) {
            if (orderResult.isBusy()) {
                return;
            }
        }

        // This check comes before the assignment of callback below. A second request while an
        // order screen is showing fails with RESULT_OTHER, and the callback of the screen already
        // open stays in place.
        if (ToastUtil.isOrderFragmentShown()) {
            if (orderResult != null) {
                orderResult.onError(RESULT_OTHER);
            }
            return;
        }

        // Stored before the screen opens so that onOrderResult can reach it when the screen
        // returns.
        callback = orderResult;

        OrderBean orderBean = FeeOrderUtils.buildOrderBean(info);
        // The VIP-level flag survives only if a corner-mark URL exists. For example, vipLevelBook
        // true with an empty cornerMarkUrl becomes false.
        orderBean.vipLevelBook = orderBean.vipLevelBook && !TextUtils.isEmpty(orderBean.cornerMarkUrl);
        // A VIP buy opens the short VIP screen; every other buy opens the regular order screen
        // with false as its second argument.
        final boolean isSuccess = isVipBuy ? AppRouter.openShortVip(orderBean) : AppRouter.openOrder(orderBean, false);
        // If the screen did not open, the caller gets -1 and the field is cleared, so a later
        // onOrderResult cannot reach this caller.
        if (!isSuccess && callback != null) {
            callback.onError(-1);
            callback = null;
        }
    }

    /**
     * 订阅支付完成回调
     *
     * @param requestCode  请求码
     * @param resultCode   返回码
     * @param data         返回内容
     */
    public static void onOrderResult(final int requestCode, final int resultCode, Intent data) {
        // Acts only when a callback is pending and the request code is REQUEST_ORDER; any other
        // result passes through untouched.
        if (callback != null && requestCode == REQUEST_ORDER) {
            // A missing data intent is reported as RESULT_CANCELLED.
            if (data == null) {
                callback.onError(RESULT_CANCELLED);
                callback = null;
                return;
            }

            // Defaults to -1 when the extra is absent, and a negative id is treated as a failure
            // below.
            final int chapterId = data.getIntExtra(EXTRA_CHAPTER_ID, -1);

            boolean tryVip = data.getBooleanExtra(EXTRA_TRY_VIP_OR_WHOLE_BUY, false);
            // In this branch, fee info is fetched again for the "bookId" extra (default 0) and the
            // chapter. The request is VIP, non-silent and has no loading indicator. It gets the
            // pending callback, which is not cleared here; if the order screen is needed again,
            // doOrder stores it anew.
            if (tryVip) {
                final int bookId = data.getIntExtra("bookId", 0);
                loadFeeInfo(true, bookId, chapterId, callback, false, false);
            } else {
                final String token = data.getStringExtra(EXTRA_TOKEN);
                final String downloadUrl = data.getStringExtra(EXTRA_DOWNLOAD_URL);
                final boolean ignore = data.getBooleanExtra(EXTRA_IGNORE_DOWNLOAD_URL, false);
                // Fails when the chapter id is negative, or when the URL is empty without the
                // ignore flag. Example: chapterId 12, an empty URL and ignore true still lead to
                // onSuccess with the empty URL.
                if (chapterId < 0 || (TextUtils.isEmpty(downloadUrl) && !ignore)) {
                    callback.onError(RESULT_DOWNLOAD_FAIL);
                } else {
                    callback.onSuccess(chapterId, token, downloadUrl);
                }
                // Cleared after either outcome, so each stored callback gets exactly one result
                // from this branch.
                callback = null;
            }
        }
    }

    public static void markAction(int actionId) {
        lastActionId = actionId;
        // Wall-clock milliseconds, which isRecentAction compares with the caller's timestamp.
        lastActionTime = System.currentTimeMillis();
        UserEventTracker.trackPurchase();
    }

    /**
     * 通知微信支付结果
     */
    public static void notifyWeChat(boolean success, String msg) {
        WxPay.notifyResult(success, msg);
    }

    public static IWXAPI getWeChatApi() {
        return WxPay.getWxApi();
    }

    public static double centsToYuan(int cents) {
        // For example, 1999 cents becomes 19.99.
        return cents / 100.0;
    }

    public static int yuanToCents(double yuan) {
        // Rounds to the nearest cent instead of truncating. For example, 19.99 * 100 evaluates to
        // 1998.9999999999998 in double and rounds to 1999.
        return (int) Math.round(yuan * 100.0);
    }

    public static String formatMoney(double cy) {
        // Snaps the amount to whole cents, then passes it as a float in yuan to the format. For
        // example, 3.456 becomes 346 and then 3.46f.
        return String.format(UNIT_MONEY_FORMAT, yuanToCents(cy) / 100f);
    }

    public static String formatMoneyMain(double cy) {
        // The number shown is in cents. For example, 1.5 gives "150" followed by the main unit.
        return yuanToCents(cy) + UNIT_MONEY_MAIN;
    }

    /**
     * 拉取章节费控，非同步
     */
    public static void loadFeeInfo(final boolean isVipBuy, final int bookId, final int chapterId,
                                   final FeeHelper.OrderCallback callback, boolean silent, boolean hasLoading) {
        // Forwards all arguments unchanged to requestFeeInfo.
        requestFeeInfo(isVipBuy, bookId, chapterId, callback, silent, hasLoading);
    }

    public static void requestFeeInfo(final boolean isVipBuy, final int bookId, final int chapterId, final FeeHelper.OrderCallback callback,
                                      boolean silent, boolean hasLoading) {
        // With no usable network, the request fails at once with error type 1, which
        // getErrorMessage shows as the network error. The toast appears only when the request is
        // not silent.
        if (NetUtil.isInvalid()) {
            if (!silent) {
                ToastUtil.showToast(R.string.common_net_error);
            }
            if (callback != null) {
                callback.onError(1);
            }
            return;
        }
        if (hasLoading) {
            // The dark progress style is used only for VIP buys in night mode.
            boolean showBlack = isVipBuy && ReadConfig.isNightMode();
            SignedNetHelper.getInstance().setProgressState(true, "", showBlack);
        }
        ResultCallbackAdapter<FeeInfo> netCallback = new ResultCallbackAdapter<FeeInfo>() {
            @Override
            public void onResult(FeeInfo data, boolean isCache) {
                if (data != null) {
                    if (data.downloadInfo != null) {
                        // Pre-cache counts are applied before validation, so they change even when
                        // the response is rejected just below. Note that c2 is passed before c1.
                        ReadConfig.setPreCacheCounts(data.downloadInfo.c2, data.downloadInfo.c1);
                    }
                }
                // Loading is hidden only if this request showed it. An incomplete response is
                // reported as RESULT_PAID.
                if (!FeeHelper.isFeeInfoValid(data)) {
                    if (hasLoading) {
                        ToastUtil.hideLoading();
                    }
                    if (!silent) {
                        ToastUtil.showToast(R.string.data_error);
                    }
                    if (callback != null) {
                        callback.onError(RESULT_PAID);
                    }
                } else if (FeeHelper.shouldShowOrder(data)) {
                    // A silent request never opens the order screen; it reports RESULT_LOGIN
                    // instead.
                    if (silent) {
                        if (callback != null) {
                            callback.onError(RESULT_LOGIN);
                        }
                    } else {
                        ToastUtil.hideLoading();
                        // The result of the order screen reaches the caller later, through
                        // onOrderResult.
                        FeeHelper.startOrderFlow(isVipBuy, data, callback);
                        ToastUtil.postEvent(1018);
                    }
                } else {
                    // Only a paid action that has an order id counts as an automatic purchase. It
                    // is recorded with markAction under the book id, and logged as ad mode or
                    // subscription mode depending on isInspiritFree.
                    if (data.action.isPaid() && !TextUtils.isEmpty(data.action.orderId)){
                        FeeHelper.markAction(bookId);
                        FeeOrderUtils.logPurchaseResult(FeeOrderUtils.buildOrderBean(data),"自动单章订阅", 1,null, isInspiritFree(bookId) ? "广告模式":"订阅模式");
                    }
                    if (callback != null) {
                        // isFeeInfoValid has already ensured that downloadInfo is non-null here.
                        callback.onSuccess(data.downloadInfo.chapterId, data.downloadInfo.token, data.downloadInfo.downloadUrl);
                    }
                }
            }

            @Override
            public void onError(NetException error) {
                // Server code 5003 removes the book from browse history and posts an event, and
                // the callback is never called.
                if (error.code == 5003) {
                    BrowseHistoryManager.deleteByResIdAsync(bookId);
                    ToastUtil.postEvent(1016);
                    return;
                }
                boolean isChapterNotExisted = error.code == 4012;
                // errorType starts as RESULT_NEED_PAY and changes only for non-silent requests.
                // Code 4012 gives RESULT_NOT_FOUND with no toast. A non-empty server message gives
                // RESULT_UNKNOWN and is shown as the toast. Anything else shows the generic
                // load-fail text. Silent requests therefore always report RESULT_NEED_PAY.
                int errorType = RESULT_NEED_PAY;
                if (!silent) {
                    ToastUtil.hideLoading();
                    if (isChapterNotExisted) {
                        errorType = RESULT_NOT_FOUND;
                    } else {
                        String info = ResourceUtil.getString(R.string.load_fail);
                        if (!StringUtil.isEmptyOrNull(error.msg)) {
                            errorType = RESULT_UNKNOWN;
                            info = error.msg;
                        }
                        ToastUtil.showToast(info);
                    }
                }

                if (callback != null) {
                    callback.onError(errorType);
                }
            }

        };
        // Sends the book and chapter ids, inspiritFree as "1" or "0", and autoCommit always as
        // "false".
        SignedNetHelper.getInstance()
                .getFromNet(ApiEndpoints.freeChapterOrderCreateUrl, netCallback,
                        Param.ofType1("bookId", String.valueOf(bookId)),
                        Param.ofType1("chapterId", String.valueOf(chapterId)),
                        Param.ofType1("inspiritFree", String.valueOf(isInspiritFree(bookId) ? 1 : 0)),
                        Param.ofType1("autoCommit", String.valueOf(false)));
    }

    // region Helper

    public static boolean isTypeOne(int giftType) {
        return giftType == 1;
    }

    public static boolean isFeeInfoValid(FeeInfo feeInfo) {
        // requestFeeInfo relies on this check before it dereferences action and downloadInfo.
        return feeInfo != null && feeInfo.action != null && feeInfo.downloadInfo != null;
    }

    /**
     * 根据费控信息决策是否需要显示订阅界面
     */
    public static boolean isOrderRequired(FeeInfo data) {
        // Tolerates null data or a null action and returns false for either.
        return data != null && data.action != null && data.action.needShowOrder();
    }

    public static boolean shouldShowOrder(FeeInfo data) {
        return isOrderRequired(data);
    }

    public static void putSkinInfo(Bundle bundle) {
        // Adds a "SKIN_INFO" parcelable only in day mode, and only when the top fragment is a
        // reading screen whose skin loader has a skin showing. Otherwise the bundle is left
        // unchanged. Three colours are copied from the current reading skin.
        if (bundle != null && !ReadingUiHelper.isNightMode()) {
            BaseFragment curFragment = ToastUtil.getTopFragment();
            SkinLoader skinLoader = null;
            if (curFragment instanceof ReadingFragment) {
                skinLoader = ((ReadingFragment) curFragment).getSkinLoader();
            }
            if (skinLoader != null && skinLoader.isSkinShown()) {
                FeeSkinInfo skin = new FeeSkinInfo(true);
                ReadingThemeSkin bookSkin = skinLoader.getSkin();
                skin.colorBranColorOtherOrangeD = bookSkin.otherOrangeDColor;
                skin.colorReadingBgFloatCard = bookSkin.floatCardColor;
                skin.colorReadingBgFloatContentCardLight = bookSkin.floatContentCardLightColor;
                bundle.putParcelable("SKIN_INFO", skin);
            }
        }
    }

    public static boolean isCurrentType(int type) {
        return currentType == type;
    }

    public static void setCurrentType(int type) {
        currentType = type;
    }

    public static boolean isRecentAction(int actionId, long actionTime) {
        // The id must match the last markAction, and that action must be at or after actionTime.
        // For example, with an action marked at 5000 ms, a query with 4000 returns true and a
        // query with 6000 returns false.
        return actionId == lastActionId && lastActionTime >= actionTime;
    }

    /**
     * 判断是否在支付页面
     */
    public static boolean isInOrderPage() {
        final BaseFragment fragment = ToastUtil.getTopFragment();
        // Both the chapter order fragment and the batch order fragment count as a payment page.
        return fragment instanceof ChapterOrderFragment || fragment instanceof BatchOrderFragment;
    }

    public static boolean isInspiritFree(int bookId) {
        // 判断开关和是否设置过付费
        return SwitchConfig.isReadAdEnabled() && BookFeeHelper.hasFeeMode(bookId) ;
    }

    /**
     * 触发支付
     */
    public static void startOrderFlow(boolean vipCenterBuy, FeeInfo info, FeeHelper.OrderCallback callback) {
        // Forwards unchanged to doOrder, so the same login, busy and already-shown checks apply.
        doOrder(vipCenterBuy, info, callback);
    }

    public static boolean isGearEligible(int gearId, int failPage) {
        return BookFeeHelper.setFeeMode(gearId, failPage);
    }

    public static String getErrorMessage(int failPage) {
        // Case 1 is the no-network type from requestFeeInfo. A value of -1, RESULT_OTHER and any
        // unlisted value all fall through to the default handle_error text.
        switch (failPage) {
            case 1:
                return ResourceUtil.getString(R.string.common_net_error);
            case RESULT_NEED_PAY:
                return ResourceUtil.getString(R.string.request_error);
            case RESULT_PAID:
                return ResourceUtil.getString(R.string.data_error);
            case RESULT_LOGIN:
            case RESULT_DOWNLOAD_FAIL:
                return ResourceUtil.getString(R.string.fee_order_fail);
            case RESULT_CANCELLED:
                return ResourceUtil.getString(R.string.fee_order_fail_user_cancel);
            case RESULT_NOT_FOUND:
                return ResourceUtil.getString(R.string.read_tips_chapter_not_exist);
            case RESULT_UNKNOWN:
            default:
                return ResourceUtil.getString(R.string.handle_error);
        }
    }

    // endregion

}
