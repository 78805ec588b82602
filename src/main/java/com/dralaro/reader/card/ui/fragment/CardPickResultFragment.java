/*
 * Builds a card-draw result screen entirely in code: a full-size frame holds a scroll view (tip
 * text, a container of drawn cards, and one-card and ten-card draw buttons), a title bar over it,
 * a touch mask, and a PAG enter animation on top. The presenter supplies the drawn items, prices,
 * the free flag and the card-back URL. startEnterAnimation plays the animation, posts
 * showCardsRunnable at half its length to rebuild the card views, and when it ends starts
 * flipRunnable, which flips one card every 260 ms and starts an auto-scroll on the third. While
 * cards reveal, the mask is clickable so it takes touches and back presses; the last card's
 * callback clears it, and onDestroy removes both pending runnables.
 */
package com.dralaro.reader.card.ui.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.FlipCardView;
import com.dralaro.reader.card.ui.view.ShadedFrameLayout;
import com.dralaro.reader.sdk.pag.BKNPAGView;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import util.DrawableUtil;
import util.StatusBarUtil;
import util.TextStyleUtil;

import model.CardBookItem;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;

import presenter.CardPickResultPresenter;

import router.CardNavigator;
import app.permission.ToastUtil;

import constants.UiConstants;

public class CardPickResultFragment extends BaseFragment<CardPickResultPresenter> {
    public static final String BUNDLE_PICK_JSON_KEY = "BUNDLE_PICK_JSON";

    public NestedScrollView scrollView; // 可滚动容器
    public TitleBar titleBar;
    public ConstraintLayout pickContainer; // 抽卡结果容器
    public ShadedFrameLayout singlePickButton;
    public ShadedFrameLayout multiPickButton;
    public FrameLayout contentFrame; // 内容容器
    /**
     * Added after the scroll view and title bar, so once clickable it sits over them and consumes
     * touches; onBackPress also reads its clickable flag as the "reveal in progress" state.
     */
    public View mask; // 蒙层
    public TextView myCardsLink;

    /**
     * Added to the root last, so it draws above every other child.
     */
    public BKNPAGView enterAnimation; // 进入动画

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public boolean useWindowAnimation() {
        return false;
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        return enter ? -1 : R.anim.push_right_out;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Children are added in the order scroll view, title bar, mask, enter animation; later
        // children draw on top, so the title bar overlays the scrolling content.
        FrameLayout root = new FrameLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrollView = new NestedScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        root.addView(scrollView, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT));

        // 标题栏
        titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.id_common_titlebar);
        root.addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_48)));

        // 内容容器
        contentFrame = new FrameLayout(getContext());
        scrollView.addView(contentFrame, new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT,
                ViewGroup.MarginLayoutParams.MATCH_PARENT));

        // Content Layout
        LinearLayout contentLayout = createContentLayout();
        // The scroll view starts at the very top of the root, so this status-bar-height padding
        // pushes the first tip down below the status bar area.
        contentLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(), 0, 0);
        contentFrame.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 蒙层
        mask = new View(getContext());
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        root.addView(mask, maskParams);

        // 进入动画
        enterAnimation = new BKNPAGView(getContext());
        PAGComposition pagFile =
                PAGFile.Load(getResources().getAssets(), "pag/card/pick_result_enter.pag");

        int width;
        int height;
        if (pagFile != null) {
            // 宽度是屏幕宽度，高度是根据pag宽高比进行缩放
            width = ScreenUtil.getScreenWidth();
            // Scales the animation to full screen width while keeping its aspect ratio; for
            // example a 1080 px screen and a 750x1334 composition give 1080 * 1334 / 750.0001 ≈
            // 1920.96, truncated to 1920. The tiny addend keeps the divisor non-zero.
            height = (int) (width * pagFile.height() / (pagFile.width() + 0.0001f));
        } else {
            // 默认铺满
            width = FrameLayout.LayoutParams.MATCH_PARENT;
            height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        // Called even when loading failed, in which case the composition is null and the view
        // keeps MATCH_PARENT size.
        enterAnimation.setComposition(pagFile);
        enterAnimation.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        root.addView(enterAnimation);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the view reports it is not available, the animation is set again by asset path, the
        // same file onCreateView loaded with PAGFile.Load.
        if (!enterAnimation.isAvailable()) {
            enterAnimation.setPath("assets://pag/card/pick_result_enter.pag");
        }
    }

    @Override
    public void onDestroy() {
        // Both runnables are posted on the fragment handler, and flipRunnable reposts itself, so
        // removing them stops any pending reveal or flip step from touching views after destroy.
        getHandler().removeCallbacks(showCardsRunnable);
        getHandler().removeCallbacks(flipRunnable);
        super.onDestroy();
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        // The item is created with placeholder text that is replaced just below by a sentence in
        // which only the link phrase is tinted.
        myCardsLink = createTextItem("「我的卡牌」", null);
        myCardsLink.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openMineCards(false);
            }
        });
        myCardsLink.setText(TextStyleUtil.highlight("点击进入「我的卡牌」查看", "「我的卡牌」",
                ResourceUtil.getColor(R.color.CardColor_Dark)));

        myCardsLink.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        myCardsLink.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.LABEL_TEXT_SIZE);
    }

    @SuppressLint("ClickableViewAccessibility")
    private LinearLayout createContentLayout() {
        LinearLayout res = new LinearLayout(getContext());
        res.setOrientation(LinearLayout.VERTICAL);

        // 抽卡结果提示
        BKNTextView pickTip = new BKNTextView(getContext());
        pickTip.setText(R.string.card_pick_award_tip);
        pickTip.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        pickTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TITLE_TEXT_SIZE);
        pickTip.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams pickTipParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pickTipParams.gravity = Gravity.CENTER_HORIZONTAL;
        pickTipParams.topMargin = UiConstants.TITLE_TOP_MARGIN;
        res.addView(pickTip, pickTipParams);

        // 抽卡结果容器
        pickContainer = new ConstraintLayout(getContext());
        // The minimum height keeps the tip and button row in place while the container is empty or
        // holds only one card.
        pickContainer.setMinHeight(ResourceUtil.getDimen(R.dimen.dp_345));
        pickContainer.setVisibility(View.VISIBLE);
        // A generated id is required because every card's constraints in createCardLayoutParams
        // and showCardsRunnable point at this container's id.
        pickContainer.setId(View.generateViewId());
        LinearLayout.LayoutParams pickContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pickContainerParams.topMargin = UiConstants.CONTAINER_TOP_MARGIN;
        pickContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
        res.addView(pickContainer, pickContainerParams);

        // 抽取按钮提示
        BKNTextView buttonTip = new BKNTextView(getContext());
        buttonTip.setText(R.string.card_pick_award_tip2);
        buttonTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.SMALL_TEXT_SIZE);
        LinearLayout.LayoutParams buttonTipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonTipParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonTipParams.topMargin = UiConstants.SUB_TITLE_TOP_MARGIN;
        res.addView(buttonTip, buttonTipParams);

        // 按钮容器
        LinearLayout buttonContainer = new LinearLayout(getContext());
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonContainerParams.topMargin = UiConstants.COMMON_MARGIN;
        buttonContainerParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_37);
        buttonContainerParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_23);
        buttonContainerParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_21);
        res.addView(buttonContainer, buttonContainerParams);

        singlePickButton = createPriceButton(true);
        LinearLayout.LayoutParams singlePickButtonParams = new LinearLayout.LayoutParams(
                0, ResourceUtil.getDimen(R.dimen.card_pick_btn_height), 1);
        singlePickButtonParams.rightMargin = UiConstants.BUTTON_GAP;
        buttonContainer.addView(singlePickButton, singlePickButtonParams);

        multiPickButton = createPriceButton(false);
        LinearLayout.LayoutParams multiPickButtonParams = new LinearLayout.LayoutParams(
                0, ResourceUtil.getDimen(R.dimen.card_pick_btn_height), 1);
        buttonContainer.addView(multiPickButton, multiPickButtonParams);

        singlePickButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Ignores the tap when the presenter has no attached view; this button asks for 1
                // card, the other for 10.
                if (!mPresenter.isViewAttached()) return;
                mPresenter.pickCards(1);
            }
        });

        multiPickButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (!mPresenter.isViewAttached()) return;
                mPresenter.pickCards(10);
            }
        });

        scrollView.setClickable(false);
        return res;
    }

    /**
     * Each button gets its own icon, price and label views carrying fixed ids; since each button
     * is a separate subtree, updatePriceTexts and resetPickButtons find the right one with
     * findViewById on that button. The price text stays empty until updatePriceTexts fills it.
     */
    public ShadedFrameLayout createPriceButton(boolean isSingle) {
        ShadedFrameLayout pickButtonFrame = new ShadedFrameLayout(getContext());

        LinearLayout priceContainer = new LinearLayout(getContext());
        priceContainer.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams priceContainerParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        priceContainerParams.gravity = Gravity.CENTER;
        pickButtonFrame.addView(priceContainer, priceContainerParams);

        int startColor = ResourceUtil.getColor(isSingle ? R.color.CardColor_Bg_2BtnLeft_Start : R.color.CardColor_Bg_2BtnRight_Start);
        int endColor = ResourceUtil.getColor(isSingle ? R.color.CardColor_Bg_2BtnLeft_End : R.color.CardColor_Bg_2BtnRight_End);
        pickButtonFrame.setGradientColors(startColor, endColor);

        // 灵石
        BKNImageView pickButtonIcon = new BKNImageView(getContext());
        pickButtonIcon.setId(R.id.iv_stone);
        pickButtonIcon.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_card_money));
        priceContainer.addView(pickButtonIcon, new LinearLayout.LayoutParams(
                UiConstants.ICON_SIZE, UiConstants.ICON_SIZE));

        // 灵石文字
        BKNTextView pickButtonPrice = new BKNTextView(getContext());
        pickButtonPrice.setId(R.id.tv_card_pick_price);
        pickButtonPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        pickButtonPrice.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        LinearLayout.LayoutParams pickButtonPriceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pickButtonPriceParams.leftMargin = UiConstants.PRICE_LEFT_MARGIN;
        pickButtonPriceParams.rightMargin = UiConstants.COMMON_MARGIN;
        priceContainer.addView(pickButtonPrice, pickButtonPriceParams);

        // “单抽”or“十抽”
        BKNTextView pickButtonLabel = new BKNTextView(getContext());
        pickButtonLabel.setId(R.id.tv_card_pick_desc);
        pickButtonLabel.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        pickButtonLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.LABEL_TEXT_SIZE);
        pickButtonLabel.setText(ResourceUtil.getString(isSingle ? R.string.card_draw_single : R.string.card_draw_many));
        priceContainer.addView(pickButtonLabel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return pickButtonFrame;
    }

    /**
     * Two-column grid: even indexes pin to the container start, odd ones pin to the container end
     * and to the end of the card just before them; rows after the first sit below the card two
     * places earlier. For index 3 that gives endToEnd = container, startToEnd = child 2,
     * topToBottom = child 1. Children 0 to index-1 must already be added in order, as
     * showCardsRunnable's loop does.
     */
    public ConstraintLayout.LayoutParams createCardLayoutParams(int index) {
        // 两列布局
        ConstraintLayout.LayoutParams res = new ConstraintLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_128),
                ResourceUtil.getDimen(R.dimen.dp_207));
        if (index % 2 == 0) {
            res.startToStart = pickContainer.getId();
            if (index == 0) {
                res.topToTop = pickContainer.getId();
            } else {
                res.topToBottom = pickContainer.getChildAt(index - 2).getId();
            }
        } else {
            res.endToEnd = pickContainer.getId();
            res.startToEnd = pickContainer.getChildAt(index - 1).getId();
            if (index == 1) {
                res.topToTop = pickContainer.getId();
            } else {
                res.topToBottom = pickContainer.getChildAt(index - 2).getId();
            }
        }
        return res;
    }

    public void updatePriceTexts() {
        TextView priceText = singlePickButton.findViewById(R.id.tv_card_pick_price);
        // The free state hides the icon and price and swaps the label; nothing here brings them
        // back, which resetPickButtons does. The ten-card price is set in both branches.
        if (mPresenter.isFree) {
            singlePickButton.findViewById(R.id.iv_stone).setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            TextView labelText = singlePickButton.findViewById(R.id.tv_card_pick_desc);
            labelText.setText(ResourceUtil.getString(R.string.card_free_pick));
        } else {
            priceText.setText(String.valueOf(mPresenter.singlePrice));
        }
        ((BKNTextView) multiPickButton.findViewById(R.id.tv_card_pick_price)).setText(String.valueOf(mPresenter.multiPrice));
    }

    /**
     * Index of the next child of pickContainer to flip; showCardsRunnable resets it to 0, and
     * flipRunnable resets it after flipping the last card.
     */
    public int flipIndex = 0;

    /**
     * Each card lives in its own ConstraintLayout, so the fixed view_flip_card id repeats across
     * cards without clashing and flipRunnable can look it up inside each child. Card info stays
     * invisible until FlipCardView runs the callback passed to showPickResult.
     */
    private void buildCardView(boolean isSingle, ConstraintLayout root, CardBookItem item, boolean isLast) {
        // 卡片View布局
        int cardWidth = ResourceUtil.getDimen(isSingle ? R.dimen.dp_190 : R.dimen.dp_110);
        // Height is 1.5 times width; for example 110 dp at density 3 is 330 px wide and 495 px
        // high.
        int cardHeight = (int) (cardWidth * 1.5f);

        // region 1. Flip Card View
        FlipCardView flipCardView = new FlipCardView(getContext());
        flipCardView.setId(R.id.view_flip_card);

        // The flip view is enlarged by the shadow offsets so the shadow fits outside the card
        // face.
        int flipWidth = cardWidth + flipCardView.getCardShadowOffsetX();
        int flipHeight = cardHeight + flipCardView.getCardShadowOffsetY();

        ConstraintLayout.LayoutParams flipCardViewParams = new ConstraintLayout.LayoutParams(flipWidth, flipHeight);
        flipCardViewParams.topMargin = UiConstants.CARD_TOP_MARGIN;
        flipCardViewParams.leftMargin = flipCardView.getCardShadowOffsetX() / 2;
        flipCardViewParams.topToTop = root.getId();
        // Constraining both start and end to the root centres the view horizontally; the left
        // margin of half the X offset then shifts it right.
        flipCardViewParams.startToStart = flipCardViewParams.endToEnd = root.getId();
        root.addView(flipCardView, flipCardViewParams);

        flipCardView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openCardDetail(item.id);
            }
        });
        // endregion

        // region 2. Card Information
        LinearLayout cardInfoLayout = new LinearLayout(getContext());
        cardInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardInfoLayout.setGravity(Gravity.CENTER);
        cardInfoLayout.setVisibility(View.INVISIBLE);
        ConstraintLayout.LayoutParams cardInfoParams = new ConstraintLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Subtracting the shadow's Y offset measures the gap from the card face rather than from
        // the shadow's bottom edge.
        cardInfoParams.topMargin = (isSingle ? UiConstants.LARGE_CARD_INFO_MARGIN : UiConstants.COMMON_MARGIN) - flipCardView.getCardShadowOffsetY();
        cardInfoParams.leftMargin = flipCardView.getCardShadowOffsetX() / 2;
        cardInfoParams.rightMargin = flipCardView.getCardShadowOffsetX();
        cardInfoParams.topToBottom = flipCardView.getId();
        cardInfoParams.startToStart = cardInfoParams.endToEnd = root.getId();
        root.addView(cardInfoLayout, cardInfoParams);
        // endregion

        flipCardView.showPickResult(mPresenter.cardBackUrl, item.frontUrl, item.bgUrl, item.borderUrl, item.rarity,
                new Runnable() {
                    @Override
                    public void run() {
                        cardInfoLayout.setVisibility(View.VISIBLE);
                        if (isLast) {
                            mask.setClickable(false);
                        }
                    }
                });

        // 名字TV
        BKNTextView nameTV = new BKNTextView(getContext());
        nameTV.setId(View.generateViewId());
        nameTV.setSingleLine();
        nameTV.setEllipsize(TextUtils.TruncateAt.END);
        nameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.CARD_NAME_TEXT_SIZE);
        nameTV.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        nameTV.setText(item.name);
        cardInfoLayout.addView(nameTV, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // 数量TV
        BKNTextView amountTV = new BKNTextView(getContext());
        amountTV.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        amountTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.SMALL_TEXT_SIZE);
        amountTV.setText("x1");
        LinearLayout.LayoutParams amountTVParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        amountTVParams.leftMargin = UiConstants.AMOUNT_LEFT_MARGIN;
        cardInfoLayout.addView(amountTV, amountTVParams);

        // Fits the name and the "x1" label within the card width: if the name is wider than
        // cardWidth minus the label width and NAME_EXTRA_SPACE, the name view gets that width so
        // the single-line end ellipsis applies. With a 330 px card, a 30 px label and 20 px extra
        // space, a 400 px name is cut to 280 px.
        float amountWidth = amountTV.getPaint().measureText("x1");
        float textWidth = nameTV.getPaint().measureText(item.name);
        float maxWidth = cardWidth - (amountWidth + UiConstants.NAME_EXTRA_SPACE);
        if (textWidth > maxWidth) {
            nameTV.getLayoutParams().width = (int) maxWidth;
        }
    }

    /**
     * Rebuilds the result views from presenter.items: one item gives one large centred card,
     * several give the two-column grid of small cards. Posted by startEnterAnimation at half the
     * animation length.
     */
    public final Runnable showCardsRunnable = new Runnable() {
        @Override
        public void run() {
            // 抽卡结果提示view
            scrollView.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.VISIBLE);
            // Visibility is restored before the empty check, so the screen comes back even with no
            // items.
            if (mPresenter.items == null || mPresenter.items.size() == 0) return;

            pickContainer.removeAllViews();
            // Reset so the flip chain starts again from the first newly built card.
            flipIndex = 0;
            if (mPresenter.items.size() == 1) {
                CardBookItem item = mPresenter.items.get(0);
                ConstraintLayout root = new ConstraintLayout(getContext());
                root.setId(View.generateViewId());
                // 构建卡片翻转View
                buildCardView(true, root, item, true);
                ConstraintLayout.LayoutParams rootParams = new ConstraintLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Constraining all four sides to the container centres the single card in it.
                rootParams.endToEnd = rootParams.startToStart = rootParams.topToTop = rootParams.bottomToBottom = pickContainer.getId();
                pickContainer.addView(root, rootParams);
            } else {
                for (int i = 0; i < mPresenter.items.size(); i++) {
                    CardBookItem item = mPresenter.items.get(i);
                    // 1. 根布局
                    ConstraintLayout root = new ConstraintLayout(getContext());
                    root.setId(View.generateViewId());
                    // 2. 构建卡片翻转View
                    buildCardView(false, root, item, i == mPresenter.items.size() - 1);
                    // 3. 加入Container
                    ConstraintLayout.LayoutParams rootParams = createCardLayoutParams(i);
                    pickContainer.addView(root, rootParams);
                }
                // 移动到顶部
                scrollView.fullScroll(View.FOCUS_UP);
            }

            // 计算背景
            contentFrame.post(new Runnable() {
                @Override
                public void run() {
                    if (contentFrame.getHeight() > scrollView.getHeight()) {
                        // 滚动
                        scrollView.setBackground(null);
                        contentFrame.setBackground(ResourceUtil.getDrawable(R.drawable.card_detail_bg));
                        // Only the first taller-than-viewport rebuild captures the bitmap; later
                        // ones keep the existing title bar background.
                        if (titleBar.getBackground() == null) {
                            RectF clipRect = new RectF(0, 0, titleBar.getWidth(), titleBar.getHeight());
                            Bitmap bitmap = DrawableUtil.captureViewBitmap(contentFrame, clipRect);
                            Drawable bg = new BitmapDrawable(getResources(), bitmap);
                            bg.setBounds(0, 0, titleBar.getWidth(), titleBar.getHeight());
                            titleBar.setBackground(bg);
                        }
                    } else {
                        // 不滚动
                        scrollView.setBackground(ResourceUtil.getDrawable(R.drawable.card_detail_bg));
                        contentFrame.setBackground(null);
                    }
                }
            });
        }
    };

    private void runScrollAnimation(int duration) {
        if (duration <= 0) return;
        // Animates scrollY from 0 to content height minus viewport height; 2400 px of content in
        // an 1800 px viewport scrolls 0 to 600 over the given duration.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, contentFrame.getMeasuredHeight() - scrollView.getHeight());
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int scrollY = (int) animation.getAnimatedValue();
                scrollView.scrollTo(0, scrollY);
            }
        });
        valueAnimator.start();
    }

    public final Runnable flipRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run flips the card at flipIndex, advances the index and reposts itself after
            // 260 ms until every child is flipped, then resets the index. A child without a flip
            // view ends the chain without advancing.
            int count = pickContainer.getChildCount();
            if (count <= 0 || flipIndex >= count) return;
            View child = pickContainer.getChildAt(flipIndex);
            FlipCardView flipCardView = child.findViewById(R.id.view_flip_card);
            if (flipCardView != null) {
                flipCardView.flipWithDepth(3);
                flipIndex++;
                if (flipIndex < count) {
                    // flipIndex reaches 2 right after the second card, so scrolling starts as the
                    // third flips, lasting 350 ms per remaining card: 10 cards give (10 - 2) * 350
                    // = 2800 ms. A single card never reaches this branch.
                    if (flipIndex == 2) {
                        // 翻到第三张时开始滚动
                        runScrollAnimation((count - 2) * 350);
                    }
                    getHandler().postDelayed(flipRunnable, 260);
                } else {
                    flipIndex = 0;
                }
            }
        }
    };

    /**
     * The enter view starts visible and the end callback hides it, so a non-visible view means
     * this is a repeat draw on a screen already showing results.
     */
    public void startEnterAnimation() {
        boolean needDelay = false;
        if (enterAnimation.getVisibility() != View.VISIBLE) {
            // 第二次开始动画
            needDelay = true;
        }
        // With no items, nothing plays: a first call shows the data error toast, a repeat shows
        // the params error toast.
        if (mPresenter.items == null || mPresenter.items.size() == 0) {
            // 参数错误
            if (needDelay) {
                // 第2次及之后：错误提示
                ToastUtil.showToast(ResourceUtil.getString(R.string.params_error));
            } else {
                // 第一次：加载失败提示
                ToastUtil.showToast(R.string.data_error);
            }
            return;
        }
        // Blocks touches and back presses until the last card's flip callback clears this.
        mask.setClickable(true);
        enterAnimation.setVisibility(View.VISIBLE);
        // Treats duration() as microseconds, the unit libpag uses, so this is milliseconds; a
        // 2,000,000 µs animation gives 2000 ms and the cards are rebuilt at 1000 ms.
        long duration = enterAnimation.duration() / 1000;
        if (needDelay) {
            // 第二次展示动画：延迟显示抽卡结果
            scrollView.setVisibility(View.INVISIBLE); // 隐藏之前的抽卡结果
            titleBar.setVisibility(View.INVISIBLE); // 隐藏之前的标题栏
        }
        getHandler().postDelayed(showCardsRunnable, (int) (duration * 0.5));
        // The end action is registered before play() starts: hiding the view both reveals the
        // cards under it and marks the next call as a repeat, then the flip chain starts.
        enterAnimation.playThen(new Runnable() {
            @Override
            public void run() {
                enterAnimation.setVisibility(View.INVISIBLE);
                flipRunnable.run();
            }
        });
        enterAnimation.play();
    }

    /**
     * Restores the one-card button to its paid look with the presenter's current single price,
     * reversing updatePriceTexts' free state.
     */
    public void resetPickButtons() {
        singlePickButton.findViewById(R.id.iv_stone).setVisibility(View.VISIBLE);
        TextView priceText = singlePickButton.findViewById(R.id.tv_card_pick_price);
        priceText.setVisibility(View.VISIBLE);
        priceText.setText(String.valueOf(mPresenter.singlePrice));
        TextView labelText = singlePickButton.findViewById(R.id.tv_card_pick_desc);
        labelText.setText(R.string.card_draw_single);
    }

    // 拦截返回事件
    @Override
    public boolean onBackPress() {
        // Returns true without calling super while the mask is clickable, that is while a result
        // is still revealing.
        return mask.isClickable() || super.onBackPress();
    }

    @Override
    public boolean isFullScreen() {
        // False before the views exist and while the results are hidden during a repeat animation.
        return scrollView != null && scrollView.getVisibility() == View.VISIBLE;
    }
}
