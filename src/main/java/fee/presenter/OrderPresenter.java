/*
 * Base presenter shared by the order fragments. onAttach reads the order bean and the reading-page
 * flag from the fragment arguments and loads skin resources for the order's book. It closes the
 * fragment with a hint when no order was passed. The other methods read that shared state: night
 * mode counts only when the page came from the reading page, the float card color follows night
 * mode, skin, or the reader background, and the tracking helpers build purchase events from
 * orderBean. Subclasses read orderBean and skinInfo after calling this onAttach.
 */
package fee.presenter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import analytics.AnalyticsHelper;

import app.api.AppConstants;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.fee.model.bean.FeeSkinInfo;
import com.dralaro.reader.fee.model.bean.OrderBean;
import com.dralaro.reader.fee.ui.fragment.AbsOrderFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.fee.FeeHelper;

import reader.fee.order.FeeOrderUtils;

import reader.ad.ReadConfig;

import app.ui.ImageHelper;

/**
 * 订单页通用 Presenter
 */
public class OrderPresenter<F extends AbsOrderFragment> extends FragmentPresenter<F> {
    // 是否来自于阅读页
    public boolean fromReadingPage;
    /**
     * Null until onAttach runs, and still null if the arguments lack the parcelable. Subclasses
     * may replace it with a fresh order.
     */
    public OrderBean orderBean;
    public FeeSkinInfo skinInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getView().getArguments();
        if (null != bundle) {
            // Both values keep their defaults when the fragment has no arguments: orderBean stays
            // null and fromReadingPage stays false.
            orderBean = bundle.getParcelable("BUNDLE_ORDER_BEAN");
            fromReadingPage = bundle.getBoolean("BUNDLE_FROM_READING_PAGE", false);
        }
        // A skinInfo assigned before attach is kept; otherwise a default with skin not applied is
        // created. With no order, loadResources gets -1 as the book id.
        if (skinInfo == null) {
            skinInfo = new FeeSkinInfo(false);
        }
        skinInfo.loadResources(orderBean == null ? -1 : orderBean.mBookId, isReadingNightMode());
        // finishWithHint does not stop onAttach from returning normally. A subclass's onAttach
        // therefore continues after this call and must not assume orderBean is set.
        if (!hasOrder()) {
            getView().finishWithHint(ResourceUtil.getString(R.string.params_error));
        }
    }

    public boolean isReadingNightMode() {
        // Opened from outside the reading page, the order page is never treated as night mode,
        // even when the reader setting is night.
        return fromReadingPage && ReadConfig.isNightMode();
    }

    /**
     * 通用处理，点击了购买按钮的上报
     */
    public void onBuyClick(String buttonName, int amount) {
        trackPurchaseClick(buttonName, amount, "订阅模式");
    }

    /**
     * 订阅按钮点击事件上报
     *
     * @param buttonName 按钮名称
     * @param amount     购买数量
     * @param freeType   免费类型
     */
    public void trackPurchaseClick(String buttonName, int amount, String freeType) {
        // 初始化默认值
        String bookId = "";
        String chapterId = "";
        boolean isThreshold = false;
        boolean hasBalance = false;
        int purchaseAmount = 0;

        // 从订单信息中提取数据
        if (null != orderBean) {
            // With no order, the event is sent with empty ids, false flags and a purchase amount
            // of 0.
            bookId = String.valueOf(orderBean.mBookId);
            chapterId = String.valueOf(orderBean.mChapterId);
            isThreshold = FeeHelper.isCurrentType(orderBean.mChapterId);
            // True when either the balance or the voucher is positive. For example, mAmount 0 and
            // mAmountVoucher 5 gives true.
            hasBalance = orderBean.mAmount > 0 || orderBean.mAmountVoucher > 0;
            purchaseAmount = orderBean.mPrice;
        }

        // 上报点击事件
        AnalyticsHelper.trackAndFlush("purchase_click",
                "bookId", bookId,
                "chapterId", chapterId,
                "freeType", freeType,
                "isThreshold", isThreshold,
                "hasBalance", hasBalance,
                "chapterAmount", amount,
                "purchaseAmount", purchaseAmount,
                "buttonName", buttonName);
    }

    /**
     * 上报，freeTypeId 与 freeTypeName 以 - 连接
     *
     * @param buttonName   按钮名称
     * @param amount       购买数量
     * @param freeTypeId   免费类型ID
     * @param freeTypeName 免费类型名称
     * @param type         订阅类型
     */
    public void trackFreeType(String buttonName, int amount, int freeTypeId, String freeTypeName, String type) {
        // Joins id and name with a dash: id 3 with name "A" becomes "3-A". The batch presenter
        // passes an error code and message here.
        trackPurchase(buttonName, amount, freeTypeId + "-" + freeTypeName, type);
    }

    /**
     * 上报，不带免费类型
     */
    public void trackPurchaseSimple(String buttonName, int amount, String type) {
        // Reports with a null free type.
        trackPurchase(buttonName, amount, null, type);
    }

    /**
     * 订阅请求或创建订单请求时参数上报
     *
     * @param buttonName  按钮名称
     * @param amount      购买数量
     * @param freeType    免费类型
     * @param type        订阅类型
     */
    private void trackPurchase(String buttonName, int amount, String freeType, String type) {
        FeeOrderUtils.logPurchaseResult(orderBean, buttonName, amount, freeType, type);
    }

    /**
     * 获取悬浮框Drawable
     *
     * @return 悬浮框Drawable
     */
    public Drawable getFloatCardDrawable() {
        int color = 0;
        // Outside the reading page the default card color is used, whatever the night setting.
        // Inside it, night mode wins, then an applied skin, then the reader's default, green or
        // other background.
        if (fromReadingPage) {
            if (ReadConfig.isNightMode()) {
                color = ResourceUtil.getColor(R.color.Reading_Bg_NightFloatCard);
            } else {
                // 白天模式
                if (skinInfo.isApplySkin) {
                    color = skinInfo.colorReadingBgFloatCard;
                } else {
                    // 背景色
                    if (ReadConfig.isDefaultBgColor()) {
                        color = ResourceUtil.getColor(R.color.Reading_Bg_DefaultFloatCard);
                    } else if (ReadConfig.isGreenBg()) {
                        color = ResourceUtil.getColor(R.color.Reading_Bg_GreenFloatCard);
                    } else {
                        color = ResourceUtil.getColor(R.color.Reading_Bg_BrownFloatCard);
                    }
                }
            }
        } else {
            color = ResourceUtil.getColor(R.color.Reading_Bg_DefaultFloatCard);
        }
        // The chosen color is drawn as a rounded rectangle with a corner size of DP_24.
        return ImageHelper.createVerticalRoundRect(color, AppConstants.DP_24, true, false);
    }

    /**
     * 判断是否有订单
     */
    public boolean hasOrder() {
        return orderBean != null;
    }

    /**
     * 判断订单资源类型是否为 2
     */
    public boolean isSerialOrder() {
        // False when there is no order. isPackageOrder below does the same check for type 3.
        return orderBean != null && orderBean.mResourceType == 2;
    }

    /**
     * 判断订单资源类型是否为 3
     */
    public boolean isPackageOrder() {
        return orderBean != null && orderBean.mResourceType == 3;
    }

    public boolean needsPayment() {
        // Reads orderBean without a null check, so callers must have an order (see hasOrder).
        return orderBean.mNeedMoney > 0;
    }
}
