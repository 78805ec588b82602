/*
 * Shows a purchase dialog for one chapter and fills it from the presenter's orderBean; when
 * inspiritFreeMode is on, it adds a second way to pay through ads. onCreateView inflates the
 * layout, and bindContent binds the title, price, jump row and VIP text. bindContent calls
 * bindAdLayout last; in inspiritFreeMode that builds a buy/ad tab header and picks the starting
 * mode through updateAdMode. updateAdMode mutates orderBean.mNeedMoney and the shared adMode flag,
 * then restyles the tabs, the submit button and the jump rows. Most of the clickable views send
 * their clicks to one shared listener, which routes them by view id. bindContent must run first,
 * because the update methods dereference the view fields it assigns; onResume and message 1013
 * re-read the coupon count and refresh the ad-mode price.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import account.VipUtil;
import app.ad.ReaderAdManager;
import app.api.AppConstants;
import app.reward.ReaderRewardHelper;
import app.fee.FeeHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import fee.presenter.ChapterOrderPresenter;
import reader.ad.ReadConfig;
import app.ui.ColorHelper;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.NumberParser;

import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import org.json.JSONObject;

/**
 * Built on AbsOrderFragment with ChapterOrderPresenter: mPresenter, finish, onBottomViewAttached,
 * bottomView, sSharedView and createPageKeys are not declared here and are used as that base
 * supplies them.
 */
public class ChapterOrderFragment extends AbsOrderFragment<ChapterOrderPresenter> {

    public ViewGroup submitLayout; // 提交订单按钮
    public ViewGroup priceLayout; // 价格总layout
    public ViewGroup jumpLayout; // 批量订阅跳转layout
    public ViewGroup needRechargeLayout; // 需要充值提示layout
    /**
     * Set in bindContent; updateAdMode later rewrites its text with the ad or buy chapter title.
     */
    public TextView titleView;
    /**
     * Its text is set once in bindContent for serial/package orders and then replaced on every
     * mode change in updateAdMode.
     */
    public TextView autoBuyDescView;
    /**
     * This field and the other tab, description and ad-row fields below are assigned only in
     * bindAdLayout, so they stay null when inspiritFreeMode is false.
     */
    public LinearLayout adTitleBar; // 广告title
    public ViewGroup buyTabLayout; // 购买模式title
    public ViewGroup adTabLayout; // 广告模式title
    public ViewGroup adDescLayout; // 广告模式广告描述
    public ViewGroup jumpAdLayout; // 广告模式跳转layout
    public TextView buyTabTitle; // 购买模式title
    public TextView adTabTitle; // 广告模式title
    public TextView buyDescView; // 购买模式描述
    public TextView adRewardDescView; // 广告模式奖励描述
    public View buyIndicator; // 购买模式选择图标
    public View adIndicator; // 广告模式选择图标

    /**
     * One instance serves the main close icon, the submit button, the batch-order jump and the VIP
     * text, and picks the action by view id; clicks arrive through onAvoidQuickClick, not onClick.
     */
    public final ClickUtil.OnAvoidQuickClickListener clickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            int viewId = v.getId();
            // 关闭
            if (viewId == R.id.order_close) {

                // The mode label comes from the adMode field, while the submit branch decides by
                // indicator visibility; the two can differ after updateAdMode returns early,
                // because it sets adMode before that return.
                mPresenter.trackPurchaseClick("关闭", 1,
                        adMode ? "广告模式" : "订阅模式");

                finish();
            }
            // 提交订单
            else if (viewId == R.id.order_submit_layout) {
                // isAdIndicatorShown is false when the ad layout was never bound, so orders
                // outside inspiritFreeMode always submit in buy mode.
                boolean isAdMode = isAdIndicatorShown();

                // 余额不足
                if (mPresenter.needsPayment()) {

                    mPresenter.trackPurchaseClick("充值", 1,
                            adMode ? "广告模式" : "订阅模式");
                    if (isAdMode) {
                        // 广告模式
                        AppRouter.openAdWelfare();
                    } else {
                        // 充值
                        AppRouter.openRecharge(true);
                    }
                    return;
                }
                mPresenter.trackPurchaseClick("立即购买", 1,
                        adMode ? "广告模式" : "订阅模式");
                mPresenter.submitOrder(isAdMode);

            }
            // 跳转批量订阅
            else if (viewId == R.id.order_jump_batch_order) {
                // bottomView is stored in sSharedView before routing, so it is already assigned
                // when the batch order page is opened.
                sSharedView = bottomView;
                AppRouter.openBatchOrder(mPresenter.orderBean.mBookId, mPresenter.orderBean.mChapterId,
                        mPresenter.fromReadingPage, mPresenter.skinInfo);

            }
            // 跳转会员页
            else if (viewId == R.id.order_jump_vip_page) {
                AppRouter.openVip();
            }
        }
    };

    public boolean adMode = false;

    /**
     * Does nothing when the presenter has no order, which leaves every view field null. The order
     * of steps matters: the submit, price and jump views are bound before bindAdLayout runs,
     * because its updateAdMode call uses them.
     */
    private void bindContent(ViewGroup contentView) {
        if (!mPresenter.hasOrder()) {
            return;
        }
        ThemeLinearLayout commentLayout = contentView.findViewById(R.id.order_content_layout);
        commentLayout.setBackground(mPresenter.getFloatCardDrawable());
        titleView = commentLayout.findViewById(R.id.order_title);
        titleView.setText(ResourceUtil.getString(R.string.order_chapter_title, mPresenter.orderBean.mChapterName));
        ImageView close = commentLayout.findViewById(R.id.order_close);
        close.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close,
                ResourceUtil.getColor(R.color.Reading_Text_80), AppConstants.CLOSE_ICON_SIZE));
        close.setOnClickListener(clickListener);

        TextView wordCount = commentLayout.findViewById(R.id.order_word_count);
        autoBuyDescView = commentLayout.findViewById(R.id.order_auto_buy_desc);
        // Serial and package orders show a duration instead of a word count, hide the word unit,
        // and use the audio prefix and auto-buy strings. Text orders apply the number font and
        // show mChapterWordCount.
        if (mPresenter.isSerialOrder() || mPresenter.isPackageOrder()) {
            wordCount.setText(NumberParser.formatDuration(mPresenter.orderBean.mDuration));
            commentLayout.findViewById(R.id.order_word_count_unit).setVisibility(View.GONE);
            ((TextView) commentLayout.findViewById(R.id.order_submit_price_pre)).
                    setText(R.string.audio_order_buy_chapter_pre);
            autoBuyDescView.setText(R.string.audio_order_auto_buy);
        } else {
            FontUtil.applyFontWithPadding(wordCount, true);
            wordCount.setText(String.valueOf(mPresenter.orderBean.mChapterWordCount));
        }

        submitLayout = commentLayout.findViewById(R.id.order_submit_layout);
        submitLayout.setOnClickListener(clickListener);
        TextView submitDesc = submitLayout.findViewById(R.id.order_submit_price);
        FontUtil.applyFontWithPadding(submitDesc, true);
        submitDesc.setText(String.valueOf(mPresenter.orderBean.mPrice));
        priceLayout = submitLayout.findViewById(R.id.order_submit_price_layout);
        needRechargeLayout = submitLayout.findViewById(R.id.order_submit_need_recharge_layout);
        // Can run here only because priceLayout and needRechargeLayout were assigned on the two
        // lines above.
        updateRechargeVisibility();

        jumpLayout = commentLayout.findViewById(R.id.order_jump_layout);
        TextView orderJumpBatchOrder = jumpLayout.findViewById(R.id.order_jump_batch_order);
        orderJumpBatchOrder.setOnClickListener(clickListener);

        // Vip highLight文本
        if (mPresenter.orderBean.vipLevelBook) {
            TextView vipTxt = commentLayout.findViewById(R.id.order_jump_vip_page);
            vipTxt.setVisibility(View.VISIBLE);

            // The suffix is chosen in order: package first (video), then serial (audio), else the
            // VIP book ending. An order that is both package and serial therefore gets the video
            // text.
            String textHighlight = ResourceUtil.getString(R.string.vip_btn_open_vip_book_start) +
                    ResourceUtil.getString(mPresenter.isPackageOrder() ? R.string.vip_btn_open_video_free :
                            mPresenter.isSerialOrder() ? R.string.vip_btn_open_audio_free :
                                    R.string.vip_btn_open_vip_book_end);
            FontUtil.setVipHighlight(vipTxt, textHighlight, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
            // A green reading background uses a fixed drawable. Otherwise the colors come from
            // ColorHelper for the book's vipLevel, with fallback resources on failure.
            if (ReadConfig.isGreenBg()) {
                vipTxt.setBackgroundResource(R.drawable.shape_bg_vip_choose_green_radius);
            } else {
                ColorHelper.fetchColorValue(mPresenter.orderBean.vipLevel, new ColorHelper.ColorCallback() {
                    @Override
                    public void onSuccess(String origin) {
                        // Entries 5 and 6 of the fetched color list become the gradient's start
                        // and end, and entry 4 sets the text color; each one falls back to its
                        // resource color if it cannot be parsed.
                        int[] color = new int[]{
                                ColorHelper.parseColorFromList(origin, 5, ResourceUtil.getColor(R.color.VIP_Choose_start)),
                                ColorHelper.parseColorFromList(origin, 6, ResourceUtil.getColor(R.color.VIP_Choose_end)),
                        };
                        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
                        // GradientDrawable expects eight values, an x/y radius pair for each of
                        // the four corners, so the same radius is repeated eight times for uniform
                        // rounding.
                        drawable.setCornerRadii(new float[]{AppConstants.BUTTON_CORNER_RADIUS, AppConstants.BUTTON_CORNER_RADIUS, AppConstants.BUTTON_CORNER_RADIUS
                                , AppConstants.BUTTON_CORNER_RADIUS, AppConstants.BUTTON_CORNER_RADIUS, AppConstants.BUTTON_CORNER_RADIUS, AppConstants.BUTTON_CORNER_RADIUS, AppConstants.BUTTON_CORNER_RADIUS});
                        vipTxt.setBackground(drawable);
                        vipTxt.setTextColor(ColorHelper.parseColorFromList(origin, 4, ResourceUtil.getColor(R.color.Text_VIPText)));
                    }

                    @Override
                    public void onFailed() {
                        // On failure the text gets the plain rounded VIP background and default
                        // VIP text color.
                        Drawable drawable = ResourceUtil.getDrawable(R.drawable.shape_bg_vip_choose_radius);
                        vipTxt.setBackground(drawable);
                        vipTxt.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
                    }
                });
            }

            vipTxt.setOnClickListener(clickListener);

        }

        // The bottom view is attached at dp_364 when inspiritFreeMode adds the tab header and ad
        // rows, and at dp_266 otherwise.
        onBottomViewAttached(contentView,
                ResourceUtil.getDimen(mPresenter.inspiritFreeMode ? R.dimen.dp_364 : R.dimen.dp_266));

        // Night mode takes precedence over a skin. In inspiritFreeMode, updateAdMode later
        // replaces the submit background set here.
        if (mPresenter.isReadingNightMode()) {
            commentLayout.setNightMode(true);
        } else if (mPresenter.skinInfo.isApplySkin) {
            submitLayout.setBackground(ImageHelper.createRoundRect(
                    mPresenter.skinInfo.colorBranColorOtherOrangeD, AppConstants.BUTTON_CORNER_RADIUS));
            orderJumpBatchOrder.setBackground(ImageHelper.createRoundRect(
                    mPresenter.skinInfo.colorReadingBgFloatContentCardLight, AppConstants.BUTTON_CORNER_RADIUS));
        }

        // Kept last because its final updateAdMode call touches titleView, autoBuyDescView,
        // submitLayout, priceLayout and jumpLayout, all bound above.
        bindAdLayout(contentView);
    }

    /**
     * Returns at once outside inspiritFreeMode, so the ad fields stay null and isAdIndicatorShown
     * keeps returning false.
     */
    private void bindAdLayout(ViewGroup contentView) {
        if (!mPresenter.inspiritFreeMode) {
            return;
        }

        boolean nightMode = mPresenter.isReadingNightMode();
        int textNormalColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        int textGrayColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
        int normalBgColor = ResourceUtil.getColor(nightMode ? R.color.BranColor_Other_OrangeB_night : R.color.BranColor_Other_OrangeB);
        int adBgColor = ResourceUtil.getColor(nightMode ? R.color.BranColor_Other_BlueD_night : R.color.BranColor_Other_BlueD);

        // Chosen in the order night, then skin, then default. In a skinned day theme the buy
        // indicator uses the skin's OrangeD color, and btnTextColor becomes the background of the
        // reward and welfare buttons.
        int submitBgColor = 0;
        int btnTextColor = 0;
        if (mPresenter.isReadingNightMode()) {
            submitBgColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD_night);
            btnTextColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night);
        } else if (mPresenter.skinInfo.isApplySkin) {
            submitBgColor = mPresenter.skinInfo.colorBranColorOtherOrangeD;
            btnTextColor = mPresenter.skinInfo.colorReadingBgFloatContentCardLight;
        } else {
            submitBgColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
            btnTextColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        }

        // The ad layout has its own close button, with the same tracking and finish, so the main
        // close icon is hidden.
        ImageView close = contentView.findViewById(R.id.order_close);
        close.setVisibility(View.GONE);

        ViewGroup adLayout = contentView.findViewById(R.id.order_ad_layout);
        adLayout.setVisibility(View.VISIBLE);
        ImageView adClose = adLayout.findViewById(R.id.order_ad_close);
        adClose.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, textNormalColor));
        adClose.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.trackPurchaseClick("关闭", 1,
                        adMode ? "广告模式" : "订阅模式");
                finish();
            }
        });

        adTitleBar = adLayout.findViewById(R.id.ll_title);
        buyTabLayout = adLayout.findViewById(R.id.order_ad_title_buy_layout);
        buyTabTitle = buyTabLayout.findViewById(R.id.order_ad_title_buy);
        buyIndicator = buyTabLayout.findViewById(R.id.order_ad_indicator_buy);
        buyIndicator.setBackground(ImageHelper.createRoundRect(submitBgColor, AppConstants.INDICATOR_CORNER_RADIUS));
        adTabLayout = adLayout.findViewById(R.id.order_ad_title_ad_layout);
        adTabTitle = adTabLayout.findViewById(R.id.order_ad_title_ad);
        adIndicator = adTabLayout.findViewById(R.id.order_ad_indicator_ad);
        adIndicator.setBackground(ImageHelper.createRoundRect(adBgColor, AppConstants.INDICATOR_CORNER_RADIUS));
        buyTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the buy tab while it is already selected does nothing; the current mode
                // is read from the buy indicator's visibility.
                boolean isBuyMode = buyIndicator.getVisibility() == View.VISIBLE;
                if (!isBuyMode) {
                    updateAdMode(false);
                }
            }
        });
        adTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the presenter's buyAtAdMode is set, the ad tab only shows a toast and
                // never switches.
                boolean adMode = mPresenter.buyAtAdMode;

                if (adMode) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.order_ad_click_ad_prompt),
                            mPresenter.isReadingNightMode());
                    return;
                }

                // 已处于广告模式时不再切换
                boolean isAdShown = adIndicator.getVisibility() == View.VISIBLE;
                if (!isAdShown) {
                    updateAdMode(true);
                }
            }
        });

        // The same drawable instance becomes the background of both the buy description and the ad
        // description.
        GradientDrawable submitDrawable = ImageHelper.createRoundRect(normalBgColor, AppConstants.DESC_CORNER_RADIUS);
        buyDescView = adLayout.findViewById(R.id.order_ad_desc_buy);
        buyDescView.setBackground(submitDrawable);
        buyDescView.setTextColor(textNormalColor);

        adDescLayout = adLayout.findViewById(R.id.order_ad_desc_ad_layout);
        adDescLayout.setBackground(submitDrawable);
        TextView adDescDesc = adLayout.findViewById(R.id.order_ad_desc_ad);
        adDescDesc.setTextColor(textNormalColor);
        adDescDesc.setCompoundDrawables(null, null, ImageUtil.getVectorDrawable(R.drawable.ic_doubt,
                textNormalColor, AppConstants.DOUBT_ICON_SIZE), null);
        adDescLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Opens a tip dialog for the given key, styled for night mode when reading at
                // night.
                ReaderRewardHelper.showTipDialog("brinotro_ad_mode_desc", mPresenter.isReadingNightMode());
            }
        });


        // The reward and welfare buttons sit outside adLayout, in the content view's jump-ad row,
        // which updateAdMode shows only in ad mode.
        jumpAdLayout = contentView.findViewById(R.id.order_jump_ad_layout);
        ViewGroup jumpAdReward = jumpAdLayout.findViewById(R.id.order_jump_ad_reward_layout);
        jumpAdReward.setBackground(ImageHelper.createRoundRect(btnTextColor, AppConstants.BUTTON_CORNER_RADIUS));
        TextView title = jumpAdReward.findViewById(R.id.order_jump_ad_reward_title);
        title.setTextColor(textNormalColor);
        adRewardDescView = jumpAdReward.findViewById(R.id.order_jump_ad_reward_desc);
        adRewardDescView.setTextColor(textGrayColor);
        jumpAdReward.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ReaderAdManager.loadPageAds(3);
            }
        });
        TextView welfare = jumpAdLayout.findViewById(R.id.order_jump_ad_welfare);
        welfare.setBackground(ImageHelper.createRoundRect(btnTextColor, AppConstants.BUTTON_CORNER_RADIUS));
        welfare.setTextColor(textNormalColor);
        welfare.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openAdWelfare();
            }
        });

        // Picks the starting mode. If buyAtAdMode is set, isAd is false and the mode becomes
        // !needOrderConfirm. Otherwise the mode is ad when the book is inspirit-free, else
        // !needOrderConfirm. For example: buyAtAdMode false, not inspirit-free, needOrderConfirm
        // true gives buy mode.
        boolean isAd = mPresenter.buyAtAdMode ? false : FeeHelper.isInspiritFree(mPresenter.orderBean.mBookId);
        if (isAd) {
            updateAdMode(true);
        } else {
            updateAdMode(!mPresenter.needOrderConfirm);
        }
    }

    /**
     * Needs bindContent and bindAdLayout to have run, because it dereferences their tab, title and
     * submit fields without null checks.
     */
    private void updateAdMode(boolean isAdMode) {
        // adMode is set before any early return. mNeedMoney is then recomputed from orderBean. In
        // ad mode it is 0 for an inspirit asset chapter, else mPrice minus mReadCouponAmount
        // (price 30, coupon 10 gives 20). In buy mode it is mPrice minus mAmount minus
        // mAmountVoucher (30 minus 12 minus 5 gives 13).
        adMode = isAdMode;
        // 更新NeedMoney，面临价格的改变
        mPresenter.orderBean.mNeedMoney = isAdMode ?
                mPresenter.orderBean.mInspiritChapterAsset ?
                        0 : mPresenter.orderBean.mPrice - mPresenter.orderBean.mReadCouponAmount :
                mPresenter.orderBean.mPrice - mPresenter.orderBean.mAmount -
                        mPresenter.orderBean.mAmountVoucher;

        // Negative results are clamped: buy mode with price 30 and balance 40 gives -10, stored as
        // 0.
        mPresenter.orderBean.mNeedMoney = Math.max(0, mPresenter.orderBean.mNeedMoney);
        // 切单时没有订单生成，需要重新获取订单内容
        if (mPresenter.orderBean.mNeedMoney == 0 &&
                TextUtils.isEmpty(mPresenter.orderBean.mOrderId) &&
                !mPresenter.canDirectDownload(isAdMode)) {
            // With nothing owed, no order id and no direct download for this mode, the method
            // hands off to syncOrderState and returns. The views keep showing the previous mode
            // while adMode already holds the new one.
            mPresenter.syncOrderState(isAdMode);
            return;
        }

        boolean nightMode = mPresenter.isReadingNightMode();
        int textNormalColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_80_night : R.color.Reading_Text_80);
        int textGrayColor = ResourceUtil.getColor(nightMode ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
        int adBgColor = ResourceUtil.getColor(nightMode ? R.color.BranColor_Other_BlueD_night : R.color.BranColor_Other_BlueD);

        int submitBgColor = 0;
        if (mPresenter.isReadingNightMode()) {
            submitBgColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD_night);
        } else {
            submitBgColor = mPresenter.skinInfo.isApplySkin ?
                    mPresenter.skinInfo.colorBranColorOtherOrangeD :
                    ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        }
        // adTitle is the selected tab's title and buyTitle the unselected one, whichever mode that
        // is. With isAdMode false, adTitle is buyTabTitle, which becomes large and bold while the
        // ad title turns gray.
        TextView adTitle = isAdMode ? adTabTitle : buyTabTitle;
        TextView buyTitle = isAdMode ? buyTabTitle : adTabTitle;
        adTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TITLE_TEXT_SIZE_SELECTED);
        adTitle.setTextColor(textNormalColor);
        adTitle.getPaint().setFakeBoldText(true);
        buyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TITLE_TEXT_SIZE_NORMAL);
        buyTitle.setTextColor(textGrayColor);
        buyTitle.getPaint().setFakeBoldText(false);

        // INVISIBLE rather than GONE keeps both tabs laid out. adIndicator's visibility set here
        // is what isAdIndicatorShown, the submit click and refreshOrderState read as the current
        // mode.
        buyIndicator.setVisibility(isAdMode ? View.INVISIBLE : View.VISIBLE);
        adIndicator.setVisibility(isAdMode ? View.VISIBLE : View.INVISIBLE);
        buyDescView.setVisibility(isAdMode ? View.INVISIBLE : View.VISIBLE);
        adDescLayout.setVisibility(isAdMode ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(ResourceUtil.getString(isAdMode ? R.string.order_ad_chapter_title : R.string.order_chapter_title,
                mPresenter.orderBean.mChapterName));
        autoBuyDescView.setText(isAdMode ? R.string.order_ad_auto_buy : R.string.order_auto_buy);
        // Re-evaluated after mNeedMoney changes, so the recharge hint and price gravity follow the
        // new mode.
        updateRechargeVisibility();

        int submitColor = isAdMode ? adBgColor : submitBgColor;
        submitLayout.setBackground(ImageHelper.createRoundRect(submitColor, AppConstants.BUTTON_CORNER_RADIUS));
        TextView pre = submitLayout.findViewById(R.id.order_submit_price_pre);
        TextView desc = submitLayout.findViewById(R.id.order_submit_price);
        TextView unit = submitLayout.findViewById(R.id.order_submit_price_unit);

        // 需要充值
        if (mPresenter.needsPayment()) {
            // The recharge text is replaced only when payment is needed; otherwise the hint stays
            // hidden and its text is left as it was.
            String content = ResourceUtil.getString(isAdMode ? R.string.order_ad_need_recharge : R.string.order_need_recharge);
            ((TextView) submitLayout.findViewById(R.id.order_submit_need_recharge_desc)).setText(content);
        }

        // An asset chapter in ad mode shows only a prefix, with no price or unit; every other case
        // restores the price and sets a unit for the mode.
        if (isAdMode && mPresenter.orderBean.mInspiritChapterAsset) {
            // 免费资产不显示价格
            desc.setVisibility(View.GONE);
            unit.setVisibility(View.GONE);
            pre.setText(ResourceUtil.getString(R.string.order_ad_asset_chapter_pre));
        } else {
            desc.setVisibility(View.VISIBLE);
            unit.setVisibility(View.VISIBLE);
            pre.setText(ResourceUtil.getString(isAdMode ? R.string.order_ad_chapter_pre : R.string.order_buy_chapter_pre));
            unit.setText(ResourceUtil.getString(isAdMode ? R.string.ad_ticket_title : R.string.fee_unit_money_main));
        }

        // Ad mode swaps the batch-order jump row for the reward and welfare row.
        jumpLayout.setVisibility(isAdMode ? View.GONE : View.VISIBLE);
        jumpAdLayout.setVisibility(isAdMode ? View.VISIBLE : View.GONE);
        // Each entry into ad mode re-enables the reward button and restores its full alpha.
        if (isAdMode) {
            adRewardDescView.setText(ResourceUtil.getString(R.string.order_ad_reward_desc, 10));
            ViewGroup parent = (ViewGroup) adRewardDescView.getParent();
            parent.setEnabled(true);
            parent.setAlpha(1);
        }
        // The highlight color follows the unselected side. In ad mode the bar and buy tab get
        // OrangeL and the ad tab gets the float card; in buy mode the bar and ad tab get BlueL and
        // the buy tab gets the card.
        if (isAdMode) {
            adTitleBar.setBackground(ImageHelper.createVerticalRoundRect(nightMode ?
                            ResourceUtil.getColor(R.color.BranColor_Other_OrangeL_night) :
                            ResourceUtil.getColor(R.color.BranColor_Other_OrangeL),
                    AppConstants.TAB_CORNER_RADIUS, true, false));
            buyTabLayout.setBackground(ImageHelper.createVerticalRoundRect(nightMode ?
                            ResourceUtil.getColor(R.color.BranColor_Other_OrangeL_night) :
                            ResourceUtil.getColor(R.color.BranColor_Other_OrangeL),
                    AppConstants.TAB_CORNER_RADIUS, true, false));
            adTabLayout.setBackground(mPresenter.getFloatCardDrawable());
        } else {
            adTitleBar.setBackground(ImageHelper.createVerticalRoundRect(nightMode ?
                            ResourceUtil.getColor(R.color.BranColor_Other_BlueL_night) :
                            ResourceUtil.getColor(R.color.BranColor_Other_BlueL),
                    AppConstants.TAB_CORNER_RADIUS, true, false));
            buyTabLayout.setBackground(mPresenter.getFloatCardDrawable());
            adTabLayout.setBackground(ImageHelper.createVerticalRoundRect(nightMode ?
                            ResourceUtil.getColor(R.color.BranColor_Other_BlueL_night) :
                            ResourceUtil.getColor(R.color.BranColor_Other_BlueL),
                    AppConstants.TAB_CORNER_RADIUS, true, false));
        }
    }

    /**
     * Adds nothing to the base handling; it only delegates.
     */
    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
    }

    /**
     * Syncs with false, meaning buy mode, whichever tab is shown.
     */
    @Override
    public void onOrderSucceeded() {
        // 重新请求订单数据
        mPresenter.syncOrderState(false);
    }

    /**
     * Null-safe: false when the ad layout was never bound or when buy mode is shown.
     */
    public boolean isAdIndicatorShown() {
        return adIndicator != null && adIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * In inspiritFreeMode the argument selects the mode passed to updateAdMode (true for ad mode);
     * otherwise only the recharge hint is recomputed.
     */
    public void refresh(boolean isSwitched) {
        if(mPresenter.inspiritFreeMode) {
            updateAdMode(isSwitched);
        } else {
            updateRechargeVisibility();
        }
    }

    /**
     * Without an orderBean, the keys fall back to empty ids and false flags. hasBalance is true
     * when either mAmount or mAmountVoucher is positive, so amount 0 with voucher 3 counts.
     */
    @Override
    public JSONObject getPageKeys() {
        String bookId = "";
        String chapterId = "";
        boolean isThreshold = false;
        boolean hasBalance = false;
        if (mPresenter.orderBean != null) {
            bookId = String.valueOf(mPresenter.orderBean.mBookId);
            chapterId = String.valueOf(mPresenter.orderBean.mChapterId);
            isThreshold = FeeHelper.isCurrentType(mPresenter.orderBean.mChapterId);
            hasBalance = mPresenter.orderBean.mAmount > 0 || mPresenter.orderBean.mAmountVoucher > 0;
        }
        return createPageKeys("bookId", bookId,
                "chapterId", chapterId,
                "isThreshold", isThreshold,
                "hasBalance", hasBalance);
    }

    /**
     * Message 1013 is handled here. Because || short-circuits, super.handleMessage runs only for
     * other messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 1013: {
                // 刷新订单状态
                refreshOrderState();
                result = true;
            }
            break;
        }

        return result || super.handleMessage(msg);
    }

    /**
     * Re-reads mReadCouponAmount from VipUtil and acts only while the ad tab is shown. Without an
     * order id it asks the presenter to sync; with one, updateAdMode(true) recomputes mNeedMoney
     * using the new coupon count.
     */
    private void refreshOrderState() {
        if (mPresenter.orderBean == null) {
            return;
        }
        mPresenter.orderBean.mReadCouponAmount = VipUtil.getCount();

        if(isAdIndicatorShown()) {
            if(TextUtils.isEmpty(mPresenter.orderBean.mOrderId)) {
                mPresenter.syncOrderState(true);
            } else {
                updateAdMode(true);
            }
        }
    }

    /**
     * Requires priceLayout and needRechargeLayout to be bound. The price layout's gravity is set
     * to the literal 16 while payment is needed, otherwise to CENTER, by editing its existing
     * FrameLayout params in place.
     */
    public void updateRechargeVisibility() {
        boolean needsPayment = mPresenter.needsPayment();
        needRechargeLayout.setVisibility(needsPayment ? View.VISIBLE : View.GONE);
        ((FrameLayout.LayoutParams) priceLayout.getLayoutParams()).gravity = needsPayment ? 16 : Gravity.CENTER;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, then bound at once, so every field is set (when an order
        // exists) before the view is returned.
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.fragment_order, null);
        bindContent(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after the recharge, welfare, batch or VIP pages opened
        // from here, so the coupon count and ad price are re-read.
        refreshOrderState();
    }

    @Override
    public String getPageName() {
        // Fixed name, id and subtitle strings for this dialog, returned unchanged on every call.
        return "付费弹窗";
    }

    @Override
    public String getPageId() {
        return "show-popup-purchaseBook";
    }

    @Override
    public String getSubtitle() {
        return "purchase_show";
    }
}
