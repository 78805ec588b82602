/*
 * Runs a bottom sheet for buying several chapters at once. The user picks a chapter-count gear:
 * one of up to three preset counts from the presenter's order bean, or a custom count typed
 * through an in-page soft keyboard. Each change blanks the price area and calls
 * mPresenter.requestBatchOrder, and refreshOrderInfo later fills in price, balance, split payment
 * and the submit or recharge state. The fragment and presenter share orderBean, lastChapterCount
 * (a gear index), pendingRequest and selectedChapterCount. When the sheet is shown as a second
 * half-screen page over sSharedView, it slides rootView in and out itself, and finish or back only
 * truly finish once the slide-out ends.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.app.ui.activity.NotFullscreenActivity;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.NumberParser;
import fee.presenter.BatchOrderPresenter;

import app.text.SimpleTextWatcher;

import org.json.JSONObject;

public class BatchOrderFragment extends AbsOrderFragment<BatchOrderPresenter> {

    // 是否是二楼半屏的标志
    public static final String BUNDLE_IS_SECOND_NOTFULL_PAGE_KEY = "BUNDLE_IS_SECOND_NOTFULL_PAGE";

    /**
     * Inflated root of the sheet. animateSheet animates its translationY.
     */
    public ViewGroup rootView;
    public BasePageView pageView;

    public TextView priceText;
    public TextView priceUnitText;
    public TextView moneyMainText;
    public TextView moneyVoucherText;
    public TextView payMainText;
    public TextView payVoucherText;
    public ViewGroup needMoneyLayout;
    public TextView needMoneyText;
    public TextView rechargeButton;
    public TextView submitButton;

    // 章节数量挡位
    public ViewGroup chapterCountLineOne;
    public ViewGroup chapterCountOneLayout;
    public TextView chapterCountOneText;
    public ViewGroup chapterCountTwoLayout;
    public TextView chapterCountTwoText;
    public ViewGroup chapterCountThreeLayout;
    public TextView chapterCountThreeText;
    public ViewGroup chapterCountFourLayout;
    public TextView chapterCountFourTips;
    public EditText chapterCountFourEdit;
    public ViewSoftKeyboard softKeyboard;

    /**
     * Height of contentRoot, captured on the first keyboard show and restored on hide. Zero means
     * it has not been captured yet.
     */
    public int baseHeight;
    /**
     * Chapter count last passed through onChapterCountChanged. It is -1 when the custom field is
     * empty or unparseable, or the gear index has no entry.
     */
    public int selectedChapterCount;
    /**
     * Gear styles built by loadThemeColors before any gear is styled: a pill in the float-card
     * colour or the accent colour, with matching text colours.
     */
    public Drawable normalBackground;
    public Drawable selectedBackground;
    public int normalTextColor;
    public int selectedTextColor;

    /**
     * Current slide animation. A running one is cancelled before a new one starts, so a quick
     * close during the slide-in takes over from the current frame.
     */
    public ObjectAnimator translationAnimator;

    /**
     * One throttled listener serves the back, close, gear, recharge and submit views. Feedback is
     * reported to the presenter before each navigation, so it is sent even when the page closes.
     */
    public final ClickUtil.OnAvoidQuickClickListener quickClickListener = new ClickUtil.OnAvoidQuickClickListener() {

        @Override
        public void onAvoidQuickClick(View v) {
            int id = v.getId();
            if (id == R.id.batch_order_back) {
                // 反馈
                mPresenter.onBuyClick("关闭", selectedChapterCount);

                finish();
            } else if (id == R.id.batch_order_close) {
                // 反馈
                mPresenter.onBuyClick("关闭", selectedChapterCount);

                // In NotFullscreenActivity, the shared view is dropped first, which makes
                // isOverlayShowing false. The host activity then closes directly, with no
                // slide-out.
                if (getActivity() instanceof NotFullscreenActivity) {
                    sSharedView = null;
                    getActivity().finish();
                } else {
                    finish();
                }
            } else if (id == R.id.batch_order_chapter_count_one_layout) {
                selectChapterGear(0);
            } else if (id == R.id.batch_order_chapter_count_two_layout) {
                selectChapterGear(1);
            } else if (id == R.id.batch_order_chapter_count_three_layout) {
                // When line one is hidden (fewer than two gears), the third layout shows gear 0,
                // so the click maps to index 0 rather than 2.
                selectChapterGear(chapterCountLineOne.getVisibility() == View.VISIBLE ? 2 : 0);
            } else if (id == R.id.batch_order_chapter_count_four_layout) {
                // 自定义章节个数
                selectChapterGear(-1);
            } else if (id == R.id.batch_order_recharge) {
                // 反馈
                mPresenter.onBuyClick("充值", selectedChapterCount);

                AppRouter.openRecharge(true);
            } else if (id == R.id.batch_order_submit) {
                // The same button recharges or buys, depending on whether the last order result
                // reported a shortfall in mNeedMoney.
                if (mPresenter.orderBean.mNeedMoney > 0) {
                    // 反馈
                    mPresenter.onBuyClick("充值", selectedChapterCount);

                    // 跳转充值
                    AppRouter.openRecharge(true);
                } else {
                    // 反馈
                    mPresenter.onBuyClick("立即购买", selectedChapterCount);

                    // 购买
                    mPresenter.submitOrder();
                }

            }
        }
    };

    /**
     * Maps a gear index to a chapter count. Negative reads the custom field, with -1 when it is
     * not a number. Otherwise the gear list is used, with -1 when the list is null or too short.
     * Example: gears [10, 50, 100] give 100 for index 2 and -1 for index 3.
     */
    private int getChapterCountForGear(int index) {
        if (index < 0) {
            // 负数表示自定义
            return NumberParser.parseInt(chapterCountFourEdit.getText().toString(), -1);
        }

        int count = (mPresenter.orderBean.mChapterCountGear == null ? 0 : mPresenter.orderBean.mChapterCountGear.size());
        return index < count ? mPresenter.orderBean.mChapterCountGear.get(index) : -1;
    }

    /**
     * Serial and package (audio) orders use the audio wording for the count label.
     */
    private String getChapterCountText(int count) {
        return ResourceUtil.getString(mPresenter.isSerialOrder() || mPresenter.isPackageOrder() ? R.string.audio_batch_order_chapter_count : R.string.batch_order_chapter_count, count);
    }

    /**
     * Runs when the count changed, or when the same count is picked again with no request pending
     * and submit still disabled, so a failed request can be retried. The panel is reset to
     * "calculating" placeholders and submit is disabled at 0.6 alpha. Only a positive count sends
     * a request, so -1 leaves the placeholders and a disabled submit until a valid count arrives.
     */
    private void onChapterCountChanged(int chapterCount) {
        if (selectedChapterCount != chapterCount || (mPresenter.pendingRequest == null && !submitButton.isEnabled())) {
            selectedChapterCount = chapterCount;
            priceText.setVisibility(View.GONE);
            priceUnitText.setText(ResourceUtil.getString(R.string.batch_order_in_calculation));
            rechargeButton.setVisibility(View.GONE);
            payMainText.setTextColor(mPresenter.accentColor);
            payVoucherText.setTextColor(mPresenter.accentColor);
            payMainText.setText("--");
            payVoucherText.setText("--");
            needMoneyLayout.setVisibility(View.GONE);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.6f);
            if (chapterCount > 0) {
                mPresenter.requestBatchOrder(chapterCount);
            }
        }
    }

    /**
     * The overlay path needs the half-screen flag, a shared view, bottomView and an attached
     * shared view. Otherwise a hide finishes at once and a show does nothing, leaving the
     * fragment's own enter animation.
     */
    private void animateSheet(final boolean show) {
        if (isOverlayShowing() && bottomView != null && sSharedView.getParent() != null) {
            if (translationAnimator != null) {
                if (translationAnimator.isRunning()) {
                    translationAnimator.cancel();
                }
            }

            // Slide-in covers the height of the shared view's parent, from fully below
            // (parentHeight) to 0. Slide-out goes from 0 to the sheet's own height.
            ViewGroup superParent = show ? ((ViewGroup) sSharedView.getParent()) : rootView;
            int parentHeight = superParent.getHeight();
            translationAnimator = ObjectAnimator.ofFloat(rootView, "translationY", show ? parentHeight : 0, show ? 0 : parentHeight);
            translationAnimator.setDuration(400);

            // Both bottom margins are read once. The update listener compares them with the live
            // translation on every frame.
            final int sheetBottom = ((ViewGroup.MarginLayoutParams) sSharedView.getLayoutParams()).bottomMargin;
            final int bottomViewMargin = ((ViewGroup.MarginLayoutParams) bottomView.getLayoutParams()).bottomMargin;
            translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // value is the current translationY. On show, bottomView replaces the shared
                    // view once bottomViewMargin - value reaches sheetBottom. Example: margins 800
                    // and 200 swap once translation falls to 600 or less. On hide, the reverse
                    // swap happens at the same point.
                    if (show && bottomView.getVisibility() != View.VISIBLE && (bottomViewMargin - value) >= sheetBottom) {
                        bottomView.setVisibility(View.VISIBLE);
                        sSharedView.setVisibility(View.INVISIBLE);
                    } else if (!show && bottomView.getVisibility() == View.VISIBLE && (bottomViewMargin - value) <= sheetBottom) {
                        bottomView.setVisibility(View.INVISIBLE);
                        sSharedView.setVisibility(View.VISIBLE);
                        // Dropping the shared view ends the overlay state, so isOverlayShowing is
                        // false for the rest of the close.
                        sSharedView = null;
                    }
                }
            });
            this.translationAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a finished slide-out completes the close. It calls the base finish,
                    // because this class's finish would start another slide-out.
                    if (!show) {
                        BatchOrderFragment.super.finish();
                    }
                }
            });

            if (show) {
                // bottomView stays hidden at the start of the slide-in, so the shared view remains
                // visible until the swap point.
                bottomView.setVisibility(View.INVISIBLE);
            }
            this.translationAnimator.start();
        } else {
            if (!show) {
                // Without an overlay, a hide must go straight to the base finish. Calling
                // this.finish here would loop back into animateSheet.
                super.finish();
            }
        }
    }

    /**
     * True only for a second half-screen page that still holds a shared view.
     */
    private boolean isOverlayShowing() {
        return mPresenter.isSecondNotFullPage && sSharedView != null;
    }

    /**
     * Every close request goes through the slide-out, which ends in the base finish.
     */
    @Override
    public void finish() {
        animateSheet(false);
    }

    @Override
    public boolean onBackPress() {
        // Back is always consumed here, so the host does not also pop the page while the sheet
        // animates out.
        animateSheet(false);
        return true;
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // While the overlay runs its own translation, the fragment transition is disabled so the
        // two motions do not stack.
        if (isOverlayShowing()) {
            return R.anim.anim_none;
        }
        return enter ? R.anim.push_bottom_in : R.anim.push_bottom_out;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are built, then the slide-in starts before the view is returned. Its distance
        // comes from the shared view's parent, not from rootView.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_batch_order, null);
        initViews(inflater, rootView);

        animateSheet(true);
        return rootView;
    }

    /**
     * Must run before any gear is styled, since selectChapterGear only swaps these prebuilt
     * drawables and colours.
     */
    private void loadThemeColors() {
        boolean isNightMode = mPresenter.isReadingNightMode();

        // 浮窗、未选择中的颜色
        normalBackground = ImageHelper.createRoundRect(mPresenter.floatCardColor, AppConstants.DP_400);
        selectedBackground = ImageHelper.createRoundRect(mPresenter.accentColor, AppConstants.DP_400);
        normalTextColor = ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        selectedTextColor = ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_FloatWhite_night : R.color.Reading_Text_FloatWhite);
    }

    /**
     * Builds the title bar, gear controls, price rows and keyboard, then wires the theme and both
     * listeners. The order matters: colours are loaded first, and the text watcher is attached
     * only after the widgets are found.
     */
    private void initViews(LayoutInflater inflater, ViewGroup root) {
        loadThemeColors();

        ThemeFrameLayout contentRoot = root.findViewById(R.id.batch_order_content_root_layout);
        contentRoot.setBackground(mPresenter.getFloatCardDrawable());

        ThemeLinearLayout mainView = (ThemeLinearLayout) inflater.inflate(R.layout.fragment_batch_order_content, null);
        // The content sits inside a transparent BasePageView that provides refresh and error
        // states. The top margin leaves room for the title bar inside contentRoot.
        pageView = new BasePageView(root.getContext(), false, false, mainView, false, false);
        pageView.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = ResourceUtil.getDimen(R.dimen.titlebar_height);
        contentRoot.addView(pageView, lp);
        pageView.setRefreshListener(mPresenter.refreshListener);

        // 标题栏
        ImageView backButton = contentRoot.findViewById(R.id.batch_order_back);
        // The back arrow only appears on a second half-screen page. Elsewhere close is the only
        // way out, though the back view still gets the listener.
        if (!mPresenter.isSecondNotFullPage) {
            backButton.setVisibility(View.INVISIBLE);
        }
        backButton.setOnClickListener(quickClickListener);
        contentRoot.findViewById(R.id.batch_order_close).setOnClickListener(quickClickListener);

        // 章节个数
        int drawablePadding = AppConstants.DP_4;
        chapterCountLineOne = mainView.findViewById(R.id.batch_order_chapter_count_line_one);
        chapterCountOneLayout = chapterCountLineOne.findViewById(R.id.batch_order_chapter_count_one_layout);
        chapterCountOneText = chapterCountLineOne.findViewById(R.id.batch_order_chapter_count_one_tv);
        chapterCountOneText.setCompoundDrawablePadding(drawablePadding);
        chapterCountOneLayout.setOnClickListener(quickClickListener);
        chapterCountTwoLayout = chapterCountLineOne.findViewById(R.id.batch_order_chapter_count_two_layout);
        chapterCountTwoText = chapterCountLineOne.findViewById(R.id.batch_order_chapter_count_two_tv);
        chapterCountTwoText.setCompoundDrawablePadding(drawablePadding);
        chapterCountTwoLayout.setOnClickListener(quickClickListener);
        chapterCountThreeLayout = mainView.findViewById(R.id.batch_order_chapter_count_three_layout);
        chapterCountThreeText = mainView.findViewById(R.id.batch_order_chapter_count_three_tv);
        chapterCountThreeText.setCompoundDrawablePadding(drawablePadding);
        chapterCountThreeLayout.setOnClickListener(quickClickListener);
        chapterCountFourLayout = mainView.findViewById(R.id.batch_order_chapter_count_four_layout);
        chapterCountFourTips = mainView.findViewById(R.id.batch_order_chapter_count_four_tips);
        chapterCountFourEdit = mainView.findViewById(R.id.batch_order_chapter_count_four_ev);
        chapterCountFourLayout.setOnClickListener(quickClickListener);

        // 价格
        priceText = mainView.findViewById(R.id.batch_order_price_tv);
        priceUnitText = mainView.findViewById(R.id.batch_order_price_unit);
        FontUtil.applyFontWithPadding(priceText, true);
        // Each money and payment view is assigned inline while the numeric font is applied to it.
        FontUtil.applyFontWithPadding(moneyMainText = mainView.findViewById(R.id.batch_order_money_main_tv), true);
        FontUtil.applyFontWithPadding(moneyVoucherText = mainView.findViewById(R.id.batch_order_money_voucher_tv), true);
        FontUtil.applyFontWithPadding(payMainText = mainView.findViewById(R.id.batch_order_pay_main_tv), true);
        FontUtil.applyFontWithPadding(payVoucherText = mainView.findViewById(R.id.batch_order_pay_voucher_tv), true);
        FontUtil.applyFontWithPadding(needMoneyText = (needMoneyLayout = mainView.findViewById(R.id.batch_order_need_money_layout)).findViewById(R.id.batch_order_need_money_tv), true);
        // 充值按钮
        rechargeButton = mainView.findViewById(R.id.batch_order_recharge);
        rechargeButton.setOnClickListener(quickClickListener);
        // 提交
        submitButton = mainView.findViewById(R.id.batch_order_submit);
        submitButton.setOnClickListener(quickClickListener);

        // 键盘布局
        softKeyboard = (ViewSoftKeyboard) mainView.findViewById(R.id.batch_order_soft_keyboard);

        int defaultContentViewHeight = ResourceUtil.getDimen(R.dimen.dp_400);
        // Hands the root and a default height of dp_400 to the base class as the bottom view's
        // starting height.
        onBottomViewAttached(root, defaultContentViewHeight);

        // Night mode takes priority over a skin. The skin branch recolours only the recharge,
        // shortfall and submit controls with the accent colour.
        if (mPresenter.isReadingNightMode()) {
            contentRoot.setNightMode(true);
            mainView.setNightMode(true);
            pageView.getCompositeView().setNightMode(true);
        } else if (mPresenter.skinInfo.isApplySkin) {
            rechargeButton.setTextColor(mPresenter.accentColor);
            rechargeButton.setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), ResourceUtil.getColor(R.color.DividedLine), AppConstants.DP_400, mPresenter.floatCardColor));
            needMoneyText.setTextColor(mPresenter.accentColor);
            submitButton.setBackground(ImageHelper.createRoundRect(mPresenter.accentColor, AppConstants.DP_400));
        }

        // 自定义输入框
        chapterCountFourEdit.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Each setText below re-enters this watcher with the corrected text, and only a
                // clean value reaches onChapterCountChanged. With max 200, "350" becomes "200" and
                // then requests 200, "007" becomes "7" and requests 7, and "0" is cleared, which
                // leads to -1. Setting the selection keeps the cursor at the end after each
                // rewrite.
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    onChapterCountChanged(-1);
                } else {
                    int num = NumberParser.extractNumber(text);
                    if (num < 1) { // 小于1时清空输入
                        chapterCountFourEdit.setText("");
                    } else if (num > mPresenter.orderBean.mMaxChapterCount) {
                        String max = String.valueOf(mPresenter.orderBean.mMaxChapterCount);
                        chapterCountFourEdit.setText(max);
                        chapterCountFourEdit.setSelection(max.length());
                    } else if (text.startsWith("0")) {
                        String numText = String.valueOf(num);
                        chapterCountFourEdit.setText(numText);
                        chapterCountFourEdit.setSelection(numText.length());
                    } else {
                        onChapterCountChanged(num);
                    }
                }
            }
        });

        softKeyboard.bindEditTextAndView(chapterCountFourEdit, chapterCountFourLayout);
        softKeyboard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // Grows the sheet by the part of the keyboard that sticks out beyond the keyboard
                // container. Example: base 1000, keyboard 700, container 300 gives height and
                // bottom margin 1400. A keyboard no taller than its container changes nothing.
                if (baseHeight == 0) {
                    baseHeight = contentRoot.getHeight();
                }
                keyboardHeight -= ((View) softKeyboard.getParent()).getHeight();
                if (keyboardHeight > 0) {
                    contentRoot.getLayoutParams().height = baseHeight + keyboardHeight;
                    setBottomMargin(baseHeight + keyboardHeight);
                }
            }

            @Override
            public void onKeyboardHidden() {
                // Hiding restores the height captured on the first show.
                contentRoot.getLayoutParams().height = baseHeight;
                setBottomMargin(baseHeight);
            }
        });
    }

    /**
     * Applies a gear by index: 0 to 2 are presets and -1 is the custom field. The guard mirrors
     * onChapterCountChanged, but it compares the gear index in mPresenter.lastChapterCount, so
     * re-clicking the selected gear does nothing unless submit is disabled with no request
     * pending.
     */
    private void selectChapterGear(int gearIndex) {
        if (mPresenter.lastChapterCount != gearIndex || (mPresenter.pendingRequest == null && !submitButton.isEnabled())) {
            mPresenter.lastChapterCount = gearIndex;
            int count = getChapterCountForGear(gearIndex);
            onChapterCountChanged(count);

            // Focus is always cleared, and the system keyboard is hidden only for preset gears.
            // The custom branch requests focus again at the end.
            chapterCountFourEdit.clearFocus();
            if (gearIndex >= 0) {
                KeyboardUtil.hideSoftKeyboard(chapterCountFourEdit);
            }
            // Gear 0 lives in layout one when line one is visible, and in layout three otherwise.
            // Only the visible row is reset to normal.
            if (gearIndex == 0) {
                ViewGroup layout;
                TextView textView;
                if (chapterCountLineOne.getVisibility() == View.VISIBLE) {
                    layout = chapterCountOneLayout;
                    textView = chapterCountOneText;
                    chapterCountTwoLayout.setBackground(normalBackground);
                    chapterCountTwoText.setTextColor(normalTextColor);
                    chapterCountThreeLayout.setBackground(normalBackground);
                    chapterCountThreeText.setTextColor(normalTextColor);
                } else {
                    layout = chapterCountThreeLayout;
                    textView = chapterCountThreeText;
                }
                layout.setBackground(selectedBackground);
                textView.setTextColor(selectedTextColor);
                chapterCountFourLayout.setBackground(normalBackground);
                chapterCountFourTips.setVisibility(View.VISIBLE);
                chapterCountFourEdit.setVisibility(View.INVISIBLE);
            } else if (gearIndex == 1) {
                chapterCountOneLayout.setBackground(normalBackground);
                chapterCountOneText.setTextColor(normalTextColor);
                chapterCountTwoLayout.setBackground(selectedBackground);
                chapterCountTwoText.setTextColor(selectedTextColor);
                chapterCountThreeLayout.setBackground(normalBackground);
                chapterCountThreeText.setTextColor(normalTextColor);
                chapterCountFourLayout.setBackground(normalBackground);
                chapterCountFourTips.setVisibility(View.VISIBLE);
                chapterCountFourEdit.setVisibility(View.INVISIBLE);
            } else if (gearIndex == 2) {
                chapterCountOneLayout.setBackground(normalBackground);
                chapterCountOneText.setTextColor(normalTextColor);
                chapterCountTwoLayout.setBackground(normalBackground);
                chapterCountTwoText.setTextColor(normalTextColor);
                chapterCountThreeLayout.setBackground(selectedBackground);
                chapterCountThreeText.setTextColor(selectedTextColor);
                chapterCountFourLayout.setBackground(normalBackground);
                chapterCountFourTips.setVisibility(View.VISIBLE);
                chapterCountFourEdit.setVisibility(View.INVISIBLE);
            } else {
                if (chapterCountLineOne.getVisibility() == View.VISIBLE) {
                    chapterCountOneLayout.setBackground(normalBackground);
                    chapterCountOneText.setTextColor(normalTextColor);
                    chapterCountTwoLayout.setBackground(normalBackground);
                    chapterCountTwoText.setTextColor(normalTextColor);
                }
                chapterCountThreeLayout.setBackground(normalBackground);
                chapterCountThreeText.setTextColor(normalTextColor);
                chapterCountFourLayout.setBackground(selectedBackground);
                chapterCountFourTips.setVisibility(View.GONE);
                chapterCountFourEdit.setVisibility(View.VISIBLE);

                chapterCountFourEdit.requestFocus();
            }
        }
    }

    /**
     * While the page content is visible the page's own error state is used. Otherwise the message
     * is toasted, falling back to a generic load-failure string when it is empty.
     */
    public void showLoadError(String message) {
        if (pageView.getCompositeView().getVisibility() == View.VISIBLE) {
            pageView.showError();
        } else {
            ToastUtil.showToast(TextUtils.isEmpty(message) ? ResourceUtil.getString(R.string.load_fail) : message, mPresenter.isReadingNightMode());
        }
    }

    /**
     * Applies the latest orderBean to the panel. While the page content is visible it first lays
     * out the gears and re-applies the default gear. Then it always fills price, balance, payment
     * split and button state, and re-enables submit.
     */
    public void refreshOrderInfo() {
        if (pageView.getCompositeView().getVisibility() == View.VISIBLE) {
            pageView.setEmptyState(false);

            // 音频类订单使用对应的提示文案
            if (mPresenter.isSerialOrder() || mPresenter.isPackageOrder()) {
                TextView tipsText = pageView.findViewById(R.id.batch_order_tips);
                tipsText.setText(ResourceUtil.getString(R.string.audio_batch_order_desc));
            }

            int chapterCountGearSize = (mPresenter.orderBean.mChapterCountGear == null ? 0 : mPresenter.orderBean.mChapterCountGear.size());
            int defaultGearIndex = 0;
            // -2 matches no gear index, so the simulated selection below always passes the guard
            // in selectChapterGear.
            mPresenter.lastChapterCount = -2;
            // 少于3个挡位需要隐藏和调整+调整自定义Layout所在的位置
            if (chapterCountGearSize <= 2) {
                if (chapterCountGearSize < 2) {
                    chapterCountLineOne.setVisibility(View.GONE);
                }

                // 挡位数不为1时隐藏第三个挡位
                if (chapterCountGearSize != 1) {
                    chapterCountThreeLayout.setVisibility(View.GONE);
                    // 调整自定义layout的位置
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) chapterCountFourLayout.getLayoutParams();
                    rlp.removeRule(RelativeLayout.RIGHT_OF);
                    rlp.addRule(RelativeLayout.LEFT_OF, R.id.batch_order_chapter_count_stub_two);

                    if (chapterCountGearSize == 0) {
                        defaultGearIndex = -1;
                        // With no presets the custom field is prefilled with the maximum count.
                        // This setText runs the watcher above.
                        String initCount = String.valueOf(mPresenter.orderBean.mMaxChapterCount);
                        chapterCountFourEdit.setText(initCount);
                        chapterCountFourEdit.setSelection(initCount.length());
                    }
                }
            }
            if (chapterCountLineOne.getVisibility() == View.VISIBLE) {
                chapterCountOneText.setText(getChapterCountText(mPresenter.orderBean.mChapterCountGear.get(0)));
                chapterCountTwoText.setText(getChapterCountText(mPresenter.orderBean.mChapterCountGear.get(1)));
            }
            if (chapterCountThreeLayout.getVisibility() == View.VISIBLE) {
                chapterCountThreeText.setText(getChapterCountText(mPresenter.orderBean.mChapterCountGear.get((chapterCountLineOne.getVisibility() == View.VISIBLE ? 2 : 0))));
            }
            // 模拟第一次手动点击滑动挡位选择
            selectedChapterCount = getChapterCountForGear(defaultGearIndex);
            selectChapterGear(defaultGearIndex);
        }

        boolean isNightMode = mPresenter.isReadingNightMode();
        priceText.setVisibility(View.VISIBLE);
        priceText.setText(String.valueOf(mPresenter.orderBean.mPrice));
        priceUnitText.setText(ResourceUtil.getString(R.string.fee_unit_money_main)); // 默认金额单位

        // Cash balance is shown when positive, or when there is no voucher either, so a zero
        // balance still shows "0". The plus sign appears only when both parts show.
        boolean showMoney = mPresenter.orderBean.mAmount > 0 || mPresenter.orderBean.mAmountVoucher == 0;
        if (showMoney) {
            moneyMainText.setVisibility(View.VISIBLE);
            moneyMainText.setText(String.valueOf(mPresenter.orderBean.mAmount));
            findViewById(R.id.batch_order_money_main_unit).setVisibility(View.VISIBLE);
        } else {
            moneyMainText.setVisibility(View.GONE);
            findViewById(R.id.batch_order_money_main_unit).setVisibility(View.GONE);
        }
        boolean showVoucher = mPresenter.orderBean.mAmountVoucher > 0;
        if (showVoucher) {
            moneyVoucherText.setVisibility(View.VISIBLE);
            moneyVoucherText.setText(String.valueOf(mPresenter.orderBean.mAmountVoucher));
            findViewById(R.id.batch_order_money_voucher_unit).setVisibility(View.VISIBLE);
        } else {
            moneyVoucherText.setVisibility(View.GONE);
            findViewById(R.id.batch_order_money_voucher_unit).setVisibility(View.GONE);
        }
        if (showMoney && showVoucher) {
            findViewById(R.id.batch_order_money_plus).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.batch_order_money_plus).setVisibility(View.GONE);
        }

        // Payment draws on vouchers first, up to the price, and the rest comes from cash. Price
        // 100 with voucher 30 shows 70 + 30. Price 20 with voucher 30 shows voucher 20 only. Price
        // 0 with no voucher shows cash 0.
        int usedVoucher = Math.min(mPresenter.orderBean.mAmountVoucher, mPresenter.orderBean.mPrice);
        int usedMoney = mPresenter.orderBean.mPrice - usedVoucher;
        boolean usedMoneyBool = usedMoney > 0 || usedVoucher == 0;
        boolean usedVoucherBool = usedVoucher > 0;
        if (usedMoneyBool) {
            payMainText.setVisibility(View.VISIBLE);
            payMainText.setText(String.valueOf(usedMoney));
            findViewById(R.id.batch_order_pay_main_unit).setVisibility(View.VISIBLE);
        } else {
            payMainText.setVisibility(View.GONE);
            findViewById(R.id.batch_order_pay_main_unit).setVisibility(View.GONE);
        }
        if (usedVoucherBool) {
            payVoucherText.setVisibility(View.VISIBLE);
            payVoucherText.setText(String.valueOf(usedVoucher));
            findViewById(R.id.batch_order_pay_voucher_unit).setVisibility(View.VISIBLE);
        } else {
            payVoucherText.setVisibility(View.GONE);
            findViewById(R.id.batch_order_pay_voucher_unit).setVisibility(View.GONE);
        }
        if (usedMoneyBool && usedVoucherBool) {
            findViewById(R.id.batch_order_pay_plus).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.batch_order_pay_plus).setVisibility(View.GONE);
        }

        // Re-enables submit after onChapterCountChanged disabled it while the price was being
        // calculated.
        submitButton.setEnabled(true);
        submitButton.setAlpha(1.0f);
        // With a shortfall, submit turns into the recharge action, so the separate recharge button
        // is hidden. Payment amounts drop to the normal text colour, and the missing amount is
        // shown.
        if (mPresenter.orderBean.mNeedMoney > 0) {
            rechargeButton.setVisibility(View.GONE);
            payMainText.setTextColor(ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80));
            payVoucherText.setTextColor(ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80));
            needMoneyLayout.setVisibility(View.VISIBLE);
            needMoneyText.setText(String.valueOf(mPresenter.orderBean.mNeedMoney));
            submitButton.setText(ResourceUtil.getString(R.string.fee_recharge_page_submit));
        } else {
            rechargeButton.setVisibility(View.VISIBLE);
            payMainText.setTextColor(mPresenter.accentColor);
            payVoucherText.setTextColor(mPresenter.accentColor);
            needMoneyLayout.setVisibility(View.GONE);
            submitButton.setText(ResourceUtil.getString(R.string.order_submit));
        }
    }

    @Override
    public String getPageName() {
        return "批量购弹窗";
    }

    @Override
    public String getSubtitle() {
        return "purchase_show";
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public JSONObject getPageKeys() {
        // Reports an empty bookId when no order bean exists yet.
        return createPageKeys("bookId", mPresenter.orderBean != null ? String.valueOf(mPresenter.orderBean.mBookId) : "");
    }

    @Override
    public String getPageId() {
        return "show-popup-purchaseBookMultiple";
    }

    /**
     * After a purchase, shows a syncing progress and re-requests the order for the gear still
     * selected. A custom gear (-1) re-reads the edit field.
     */
    @Override
    public void onOrderSucceeded() {
        SignedNetHelper.getInstance().setProgressState(true, ResourceUtil.getString(R.string.common_syncing), mPresenter.isReadingNightMode());
        mPresenter.requestBatchOrder(getChapterCountForGear(mPresenter.lastChapterCount));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The in-page keyboard is resumed and suspended with the fragment's resume and pause.
        softKeyboard.resumeKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        softKeyboard.suspendKeyboard();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With an order but no order id, the order is fetched with a count of 0. With an id, the
        // panel is filled from the existing bean right away.
        if (mPresenter.hasOrder()) {
            if (TextUtils.isEmpty(mPresenter.orderBean.mOrderId)) {
                mPresenter.requestBatchOrder(0);
            } else {
                refreshOrderInfo();
            }
        }
    }

    @Override
    public void onDestroy() {
        // The shared view reference is cleared when the fragment is destroyed, so isOverlayShowing
        // is false from then on.
        sSharedView = null;
        super.onDestroy();
    }
}
