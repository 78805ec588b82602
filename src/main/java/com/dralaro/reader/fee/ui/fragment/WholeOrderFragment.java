/*
 * Shows a bottom popup offering to buy a whole book, or a full set when the resource type is 2,
 * and renders its price, balance and payment rows from the presenter's order info. The presenter
 * holds the order data, night mode and theme colours; this fragment only builds views and reflects
 * that state. onCreateView builds the views, then onViewCreated either renders an already loaded
 * order or asks the presenter to fetch it; refreshOrderInfo and showToast are the entry points for
 * drawing a loaded order or a failure. Clicks pass through a quick-click guard, are tracked, and
 * then close the popup, open recharge or submit the order.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import presenter.WholeOrderPresenter;

import app.permission.ToastUtil;

import util.TypefaceUtil;
import util.DrawableUtil;

import org.json.JSONObject;

import router.CardNavigator;
import app.permission.ToastUtil;

import constants.UiConstants;

/****************************************
 * 功能说明: 整本购买弹窗
 ****************************************/
public class WholeOrderFragment extends AbsOrderFragment<WholeOrderPresenter> {
    public static final String JUMP_CHAPTER_KEY = "BUNDLE_IS_JUMP_CHAPTER";

    /**
     * Wraps the inflated content; its composite view is the loading, error and empty overlay that
     * showToast and refreshOrderInfo check before drawing.
     */
    public BasePageView pageView;
    public TextView titleTv;
    public TextView chapterCountTv;
    public TextView priceTv;
    public TextView priceUnitTv;
    /**
     * The money views show the user's current balances, main money and voucher, while the pay
     * views below show how the price is split between those two sources.
     */
    public TextView moneyMainTv;
    public TextView moneyMainUnitTv;
    public TextView moneyVoucherTv;
    public TextView moneyVoucherUnitTv;
    public TextView moneyPlusTv;
    public TextView payMainTv;
    public TextView payMainUnitTv;
    public TextView payVoucherTv;
    public TextView payVoucherUnitTv;
    public TextView payPlusTv;
    public TextView rechargeTv;
    public TextView submitTv;
    public ViewGroup needMoneyLayout;
    public TextView needMoneyTv;

    /**
     * Dispatches by view id; clicks from any other id fall through and do nothing.
     */
    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            int id = v.getId();
            if (id == R.id.whole_order_close) {
                mPresenter.trackClick("关闭", -1);
                finish();
            } else if (id == R.id.whole_order_recharge) {
                mPresenter.trackClick("充值", -1);
                CardNavigator.openRecharge(true);
            } else if (id == R.id.whole_order_submit) {
                // The submit button doubles as a recharge button while there is a shortfall,
                // matching the label refreshOrderInfo sets on it.
                if (mPresenter.orderInfo.mNeedMoney > 0) {
                    mPresenter.trackClick("充值", -1);
                    CardNavigator.openRecharge(true);
                } else {
                    mPresenter.trackClick("立即购买", -1);
                    mPresenter.submit();
                }
            }
        }
    };

    /**
     * Shows a loading toast in the current night or day style, then asks the presenter to fetch
     * the order info again.
     */
    public void sync() {
        ToastUtil.showLoading(ResourceUtil.getString(R.string.common_syncing), null, mPresenter.isNightMode());
        mPresenter.requestOrderInfo();
    }

    public void showToast(String msg) {
        // While the overlay is still visible, the page itself shows the error state. Otherwise a
        // toast is shown, falling back to the generic load-failure text when msg is null or empty.
        if (pageView.getCompositeView().getVisibility() == View.VISIBLE) {
            pageView.showError();
        } else {
            ToastUtil.showToast(TextUtils.isEmpty(msg) ? ResourceUtil.getString(R.string.load_fail) : msg, mPresenter.isNightMode());
        }
    }

    @SuppressLint("SetTextI18n")
    public void refreshOrderInfo() {
        // Hides the empty state so the loaded content becomes visible.
        if (pageView.getCompositeView().getVisibility() == View.VISIBLE) {
            pageView.setEmptyState(false);
        }

        boolean isNight = mPresenter.isNightMode();

        // Resource type 2 gets the full-set title prefix; every other type uses the whole-book
        // prefix.
        titleTv.setText((mPresenter.orderInfo.mResourceType == 2 ? "购买全集 " : "整本购买 ") + mPresenter.orderInfo.mBookName);
        chapterCountTv.setText(String.valueOf(mPresenter.orderInfo.mChapterCount));
        priceTv.setVisibility(View.VISIBLE);
        priceTv.setText(String.valueOf(mPresenter.orderInfo.mPrice));
        priceUnitTv.setText(ResourceUtil.getString(R.string.fee_unit_money_main));

        // The main balance is shown when it is positive or when there is no voucher balance, so at
        // least one balance figure always appears. For example, amount 0 with voucher 0 shows "0",
        // while amount 0 with voucher 50 shows only the voucher.
        boolean useMainMoney = mPresenter.orderInfo.mAmount > 0 || mPresenter.orderInfo.mAmountVoucher == 0;
        if (useMainMoney) {
            moneyMainTv.setVisibility(View.VISIBLE);
            moneyMainTv.setText(String.valueOf(mPresenter.orderInfo.mAmount));
            moneyMainUnitTv.setVisibility(View.VISIBLE);
        } else {
            moneyMainTv.setVisibility(View.GONE);
            moneyMainUnitTv.setVisibility(View.GONE);
        }
        boolean useVoucherMoney = mPresenter.orderInfo.mAmountVoucher > 0;
        if (useVoucherMoney) {
            moneyVoucherTv.setVisibility(View.VISIBLE);
            moneyVoucherTv.setText(String.valueOf(mPresenter.orderInfo.mAmountVoucher));
            moneyVoucherUnitTv.setVisibility(View.VISIBLE);
        } else {
            moneyVoucherTv.setVisibility(View.GONE);
            moneyVoucherUnitTv.setVisibility(View.GONE);
        }
        // The plus sign appears only when both balance figures are visible.
        moneyPlusTv.setVisibility(useMainMoney && useVoucherMoney ? View.VISIBLE : View.GONE);

        // Vouchers are spent first, capped at the price. For example, price 100 with voucher 30
        // gives voucher 30 and main 70, while voucher 150 gives voucher 100 and main 0.
        int payVoucherMoney = Math.min(mPresenter.orderInfo.mAmountVoucher, mPresenter.orderInfo.mPrice);
        int payMainMoney = mPresenter.orderInfo.mPrice - payVoucherMoney;

        // The same visibility rule as the balance rows: with main 0 and voucher 100 only the
        // voucher figure shows, and a price of 0 shows main "0".
        useMainMoney = payMainMoney > 0 || payVoucherMoney == 0;
        useVoucherMoney = payVoucherMoney > 0;
        if (useMainMoney) {
            payMainTv.setVisibility(View.VISIBLE);
            payMainTv.setText(String.valueOf(payMainMoney));
            payMainUnitTv.setVisibility(View.VISIBLE);
        } else {
            payMainTv.setVisibility(View.GONE);
            payMainUnitTv.setVisibility(View.GONE);
        }
        if (useVoucherMoney) {
            payVoucherTv.setVisibility(View.VISIBLE);
            payVoucherTv.setText(String.valueOf(payVoucherMoney));
            payVoucherUnitTv.setVisibility(View.VISIBLE);
        } else {
            payVoucherTv.setVisibility(View.GONE);
            payVoucherUnitTv.setVisibility(View.GONE);
        }
        payPlusTv.setVisibility(useMainMoney && useVoucherMoney ? View.VISIBLE : View.GONE);

        // The submit button is reset to enabled and fully opaque on every refresh.
        submitTv.setEnabled(true);
        submitTv.setAlpha(1.0f);
        // A positive mNeedMoney is the shortfall. The separate recharge button is hidden because
        // submit now recharges, the pay amounts are greyed out, and the missing amount is shown.
        if (mPresenter.orderInfo.mNeedMoney > 0) {
            rechargeTv.setVisibility(View.GONE);
            payMainTv.setTextColor(ResourceUtil.getColor(isNight ? R.color.Reading_Text_80_night : R.color.Reading_Text_80));
            payVoucherTv.setTextColor(ResourceUtil.getColor(isNight ? R.color.Reading_Text_80_night : R.color.Reading_Text_80));
            needMoneyLayout.setVisibility(View.VISIBLE);
            needMoneyTv.setText(String.valueOf(mPresenter.orderInfo.mNeedMoney));
            submitTv.setText(ResourceUtil.getString(R.string.fee_recharge_page_submit));
        } else {
            rechargeTv.setVisibility(View.VISIBLE);
            // With no shortfall, the pay amounts take the presenter's theme colour.
            payMainTv.setTextColor(mPresenter.themeColor);
            payVoucherTv.setTextColor(mPresenter.themeColor);
            needMoneyLayout.setVisibility(View.GONE);
            submitTv.setText(ResourceUtil.getString(R.string.order_submit));
        }
    }

    @Override
    public JSONObject getPageKeys() {
        // Before the order info is loaded, bookId stays empty and hasBalance stays false.
        // hasBalance becomes true if either balance is positive.
        String bookId = "";
        boolean hasBalance = false;
        if (mPresenter.orderInfo != null) {
            bookId = String.valueOf(mPresenter.orderInfo.mBookId);
            hasBalance = mPresenter.orderInfo.mAmount >  0 || mPresenter.orderInfo.mAmountVoucher >  0;
        }
        return createPageKeys("bookId", bookId, "hasBalance", hasBalance);
    }

    @Override
    public String getSubtitle() {
        // Subtitle string used to tag the show event of this popup.
        return "purchase_show";
    }

    @Override
    public String getUmengEventId() {
        // Event identifier reported when this popup is shown.
        return "show-popup-purchaseBookMultiple";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params come from a container; initViews sets
        // them explicitly.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.whole_order_fragment, null);
        initViews(inflater, rootView);
        return rootView;
    }

    /**
     * The content layout is inflated separately and handed to BasePageView, which is added into
     * the themed frame. For that reason every field is looked up from content rather than from
     * rootView.
     */
    private void initViews(LayoutInflater inflater, ViewGroup rootView) {
        ThemeFrameLayout popupFrameLayout = rootView.findViewById(R.id.whole_order_content_root_layout);
        popupFrameLayout.setBackground(mPresenter.getBackgroundDrawable());

        ThemeLinearLayout content = (ThemeLinearLayout) inflater.inflate(R.layout.whole_order_content_root_layout, null);
        pageView = new BasePageView(rootView.getContext(), false, false, content, false, false);
        pageView.setBackgroundColor(Color.TRANSPARENT);
        pageView.setBackgroundColor(mPresenter.pageColor);
        // The page view fills the themed frame, which carries the presenter's background drawable.
        popupFrameLayout.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        titleTv = content.findViewById(R.id.whole_order_title);
        chapterCountTv = content.findViewById(R.id.whole_order_chapter_count);
        TypefaceUtil.setNumberTypeface(chapterCountTv, true);
        priceTv = content.findViewById(R.id.whole_order_price_tv);
        priceUnitTv = content.findViewById(R.id.whole_order_price_unit);
        TypefaceUtil.setNumberTypeface(priceTv, true);
        moneyMainTv = content.findViewById(R.id.whole_order_money_main_tv);
        TypefaceUtil.setNumberTypeface(moneyMainTv, true);
        moneyVoucherTv = content.findViewById(R.id.whole_order_money_voucher_tv);
        TypefaceUtil.setNumberTypeface(moneyVoucherTv, true);
        payMainTv = content.findViewById(R.id.whole_order_pay_main_tv);
        TypefaceUtil.setNumberTypeface(payMainTv, true);
        payVoucherTv = content.findViewById(R.id.whole_order_pay_voucher_tv);
        TypefaceUtil.setNumberTypeface(payVoucherTv, true);
        needMoneyLayout = content.findViewById(R.id.whole_order_need_money_layout);
        needMoneyTv = needMoneyLayout.findViewById(R.id.whole_order_need_money_tv);
        TypefaceUtil.setNumberTypeface(needMoneyTv, true);
        rechargeTv = content.findViewById(R.id.whole_order_recharge);
        rechargeTv.setOnClickListener(clickListener);
        submitTv = content.findViewById(R.id.whole_order_submit);
        submitTv.setOnClickListener(clickListener);
        content.findViewById(R.id.whole_order_close).setOnClickListener(clickListener);

        moneyMainUnitTv = content.findViewById(R.id.whole_order_money_main_unit);
        moneyVoucherUnitTv = content.findViewById(R.id.whole_order_money_voucher_unit);
        moneyPlusTv = content.findViewById(R.id.whole_order_money_plus);
        payMainUnitTv = content.findViewById(R.id.whole_order_pay_main_unit);
        payVoucherUnitTv = content.findViewById(R.id.whole_order_pay_voucher_unit);
        payPlusTv = content.findViewById(R.id.whole_order_pay_plus);

        // Root fills the width and takes a fixed height from the dp_300 dimension.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_300)));

        // Night mode switches the themed layouts and the overlay to night styling. Otherwise, when
        // a skin is applied, the recharge button, the shortfall amount and the submit button take
        // the theme colour. In day mode without a skin, the layout's own colours stay.
        if (mPresenter.isNightMode()) {
            popupFrameLayout.setNightMode( true);
            content.setNightMode(true);
            pageView.getCompositeView().setNightMode(true);
        } else if (mPresenter.themeInfo.isApplySkin) {
            rechargeTv.setTextColor(mPresenter.themeColor);
            rechargeTv.setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), ResourceUtil.getColor(R.color.DividedLine), UiConstants.CORNER_RADIUS, mPresenter.themeInfo.colorReadingBgFloatContentCardLight));
            needMoneyTv.setTextColor(mPresenter.themeColor);
            submitTv.setBackground(DrawableUtil.createRoundDrawable(mPresenter.themeColor, UiConstants.CORNER_RADIUS));
        }

        // The audio check runs once here, so it only relabels the chapter unit text.
        if (mPresenter.isAudio()) {
            // 听书时使用听书的章节单位
            TextView chapterUnitTv = content.findViewById(R.id.whole_order_chapter_unit);
            chapterUnitTv.setText(ResourceUtil.getString(R.string.audio_chapter_unit));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshOrderInfo reads orderInfo fields directly, so it runs here only once the
        // presenter reports the order as loaded; otherwise a fetch is started instead.
        if (mPresenter.isOrderLoaded()) {
            refreshOrderInfo();
        } else {
            mPresenter.requestOrderInfo();
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public String getPageName() {
        // Page name used alongside the page keys when identifying this popup.
        return "整本购弹窗";
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // Slides in from the bottom on enter and back out through the bottom on exit.
        return enter ? R.anim.push_bottom_in : R.anim.push_bottom_out;
    }
}
