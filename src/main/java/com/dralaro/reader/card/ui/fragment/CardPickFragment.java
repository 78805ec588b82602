/*
 * Builds and drives a card-draw screen. It inflates a layout, looks up its views and sizes them
 * against a 1082 px design width scaled to the real screen width. It then wires click handlers and
 * asks the presenter to load data. The public bind methods fill the series card, SSR image, draw
 * costs, award strip, card row, stacked series images and rolling messages. Award items, card
 * slots and series images are pooled inside their containers: each rebind reuses existing
 * children, creates missing ones and hides surplus ones instead of removing them. The diamond
 * balance is written back into the presenter so that recharge always receives the figure on
 * screen.
 */
package com.dralaro.reader.card.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.AwardItemView;
import com.dralaro.reader.card.ui.view.CardView;
import com.dralaro.reader.card.ui.view.ShadedFrameLayout;
import com.dralaro.reader.card.ui.view.SmallShadedCardView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.ui.widget.MessageAutoRollView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import worldmodel.BulletChatData;

import java.util.List;

import util.DrawableUtil;
import util.TextStyleUtil;
import app.ui.NumberParser;

import model.AwardInfo;
import model.CardBookItem;

import background.CardBackgrounds;

import org.json.JSONObject;

import r1.CardPickPresenter;

import app.dialog.DialogManager;

import router.CardNavigator;

import ui.dialog.DialogCallback;

import constants.UiConstants;

import account.BalanceManager;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * Generic over CardPickPresenter, reached through mPresenter, which supplies seriesId,
 * diamondBalance, singleDrawCost, skipConfirm, draw and loadData to the code below.
 */
public class CardPickFragment extends BaseFragment<CardPickPresenter> {

    public static final String SERIES_ID_KEY = "SERIES_ID";

    // Top bar buttons
    public BKNImageView backButton;
    public BKNTextView mineOrderView;
    public BKNTextView mineCardView;
    public BKNTextView cardSquareView;
    public BKNTextView taskListView;

    // Series card area
    public ViewGroup seriesCardLayout;
    public CardView seriesCard;
    public BKNTextView seriesNameView;
    public BKNImageView pickTipImage;

    // Content
    public LinearLayout menuLayout;
    public ViewGroup bottomContentLayout;
    public ViewGroup seriesCardContainer;
    public RoundImageView seriesBgImage;
    public MessageAutoRollView autoRollView;
    public LinearLayout awardLayout;
    public ViewGroup imageContainer;
    /**
     * Set in onPause and cleared at the end of onResume. The reload check in onResume therefore
     * fires only on a resume that follows a pause, never on the first resume after creation, where
     * initData has already started a load.
     */
    public boolean wasPaused;

    // Currency
    public ViewGroup diamondBalanceLayout;
    public BKNTextView diamondBalanceText;
    public BKNImageView ssrImage;

    // Buttons
    public ShadedFrameLayout singleDrawLayout;
    public ViewGroup smeltLayout;
    public BKNTextView smeltText;
    public ShadedFrameLayout tenDrawLayout;

    // State
    public CommonCompositeView compositeView;
    public ViewGroup rootView;
    /**
     * Filled at the start of applyLayoutParams; scaleByScreen divides it, so any call made before
     * that point returns 0.
     */
    public int screenWidth;

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "抽卡页";
    }

    @Override
    public String getUmengEventId() {
        return "drawCard_pageShow";
    }

    @Override
    public JSONObject getPageKeys() {
        // Reads seriesId from the presenter, so this must not be called before mPresenter exists.
        return createPageKeys("seriesId", mPresenter.seriesId);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the returned root is attached by the fragment host rather
        // than here.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_card_pick, null);

        ViewGroup contentLayout = rootView.findViewById(R.id.fl_content);
        // Pushes content below the status bar plus a fixed offset; applyLayoutParams adds the same
        // sum to the back button's top margin so both line up.
        contentLayout.setPadding(0,  BarUtil.getStatusBarHeight() + UiConstants.TOP_BAR_OFFSET, 0, 0);

        compositeView = rootView.findViewById(R.id.common_composite_view);

        // Order matters: the init calls fill the view fields, initIcons reads singleDrawLayout and
        // diamondBalanceLayout from initContent, the next two calls dereference every field, and
        // initData runs last so loaded data always finds its views.
        initTopButtons();
        initSeriesCard(contentLayout);
        initContent(contentLayout);
        initIcons();

        applyLayoutParams();
        bindClickListeners();
        initData();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The rolling message view is paused and resumed together with the page.
        autoRollView.onPagePause();
        wasPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads after a pause when the shared refresh flag is set or a user is logged in. The
        // flag is cleared before loading, so one raised flag causes exactly one reload.
        if ((CardBackgrounds.needRefresh || BalanceManager.isLoggedIn()) && wasPaused) {
            CardBackgrounds.needRefresh = false;
            mPresenter.loadData();
        }
        autoRollView.onPageResume();
        wasPaused = false;
    }

    /** 查找顶部按钮 */
    private void initTopButtons() {
        backButton = rootView.findViewById(R.id.iv_back);
        taskListView = rootView.findViewById(R.id.tv_task_list);
        mineOrderView = rootView.findViewById(R.id.tv_mine_order);
        mineCardView = rootView.findViewById(R.id.tv_card_mine);
        cardSquareView = rootView.findViewById(R.id.tv_card_square);
    }

    private void initSeriesCard(ViewGroup contentLayout) {
        seriesCardLayout = contentLayout.findViewById(R.id.ll_series_card);
        seriesCard = contentLayout.findViewById(R.id.view_series_card_behind);
        pickTipImage = contentLayout.findViewById(R.id.iv_pick_tip);
        seriesNameView = seriesCardLayout.findViewById(R.id.tv_series_name);
    }

    private void initContent(ViewGroup contentLayout) {
        diamondBalanceLayout = contentLayout.findViewById(R.id.ll_diamond_balance);
        diamondBalanceText = contentLayout.findViewById(R.id.tv_diamond_balance);
        autoRollView = contentLayout.findViewById(R.id.auto_roll_view);
        // Sets up the rolling view before any messages are bound to it.
        autoRollView.configure(1, 500, 1500);
        autoRollView.setVerticalMetrics(0, UiConstants.CARD_MARGIN, UiConstants.CARD_SMEOLT_ICON_SIZE_SMALL);

        singleDrawLayout = rootView.findViewById(R.id.layout_take_single);
        tenDrawLayout = rootView.findViewById(R.id.layout_take_ten);
        menuLayout = rootView.findViewById(R.id.ll_menu);
        smeltLayout = contentLayout.findViewById(R.id.ll_smelt);
        smeltText = contentLayout.findViewById(R.id.tv_go_smelt);

        bottomContentLayout = contentLayout.findViewById(R.id.ll_bottom_content);
        awardLayout = bottomContentLayout.findViewById(R.id.ll_award);
        seriesCardContainer = bottomContentLayout.findViewById(R.id.ll_series_card_container);
        seriesBgImage = bottomContentLayout.findViewById(R.id.riv_series_bg);
        imageContainer = bottomContentLayout.findViewById(R.id.ll_img_container);
    }

    private void initIcons() {
        // One drawable instance is shared by the single-draw, ten-draw and balance icons.
        Drawable diamondDrawable = DrawableUtil.getDrawable(R.drawable.ic_card_money);
        ((AppCompatImageView) singleDrawLayout.findViewById(R.id.iv_single_star)).setImageDrawable(diamondDrawable);
        ((AppCompatImageView) tenDrawLayout.findViewById(R.id.iv_ten_star)).setImageDrawable(diamondDrawable);
        ((AppCompatImageView) diamondBalanceLayout.findViewById(R.id.iv_top_star)).setImageDrawable(diamondDrawable);
        ssrImage = rootView.findViewById(R.id.iv_ssr);

        // Gives the award strip a rounded fill with zero stroke width.
        bottomContentLayout.findViewById(R.id.hor_award).setBackground(
                ImageUtil.getShapeRoundBg(0, 0, UiConstants.CORNER_RADIUS,
                        ResourceUtil.getColor(R.color.color_E6E5F9)));
    }

    /** 将设计稿 1082 宽基准的 px 值按屏幕宽度缩放 */
    private int scaleByScreen(int designPx) {
        // Float division then truncation toward zero. For example, with screenWidth 1080 and
        // designPx 96: 1080 / 1082 × 96 ≈ 95.82, which gives 95 px.
        return (int) (screenWidth / 1082.0F * designPx);
    }

    private void applyLayoutParams() {
        screenWidth = ScreenUtil.getScreenWidth();

        // ── 顶部按钮 ──
        Drawable tabBg = ResourceUtil.getDrawable(R.drawable.shape_bg_cardcolor_light_main_left_radius_16);
        taskListView.setBackground(tabBg);
        mineOrderView.setBackground(tabBg);
        mineCardView.setBackground(tabBg);
        cardSquareView.setBackground(tabBg);

        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) backButton.getLayoutParams();
        // Same status bar and offset sum as the content padding, plus 12 design px.
        backParams.topMargin = scaleByScreen(12) + BarUtil.getStatusBarHeight() + UiConstants.TOP_BAR_OFFSET;
        backParams.leftMargin = scaleByScreen(48);
        // Chained assignment makes the back button a square of 96 design px.
        backParams.width = backParams.height = scaleByScreen(96);

        final int strokeColor = ResourceUtil.getColor(R.color.CardColor_Dark);
        Drawable backBg = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), strokeColor,
                ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_ContentCard));
        VectorDrawable backIcon = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, strokeColor);
        // Sizes the icon explicitly at a fixed constant instead of relying on its intrinsic size.
        backIcon.setBounds(0, 0, UiConstants.CARD_SMEOLT_BACK_ICON_SIZE, UiConstants.CARD_SMEOLT_BACK_ICON_SIZE);
        backButton.setImageDrawable(backIcon);
        backButton.setBackground(backBg);

        // ── 系列卡片区域 ──
        // 按屏幕宽度缩放，宽高比 2:3
        int refW = scaleByScreen(516);
        FrameLayout.LayoutParams seriesCardParams = (FrameLayout.LayoutParams) seriesCard.getLayoutParams();
        // Width and height each grow by the shadow offset, so the face itself keeps the 2:3 ratio
        // and the shadow sits outside it.
        seriesCardParams.width = refW + seriesCard.getShadowOffsetX();
        seriesCardParams.height = (int) (refW * 1.5F) + seriesCard.getShadowOffsetY();
        // Half the horizontal shadow is shifted left so the face, not face plus shadow, is what
        // gets positioned.
        seriesCardParams.leftMargin = seriesCard.getShadowOffsetX() / 2;
        seriesCardParams.topMargin = scaleByScreen(462);

        FrameLayout.LayoutParams pickTipParams = (FrameLayout.LayoutParams) pickTipImage.getLayoutParams();
        pickTipParams.gravity = Gravity.END;
        pickTipParams.width = scaleByScreen(345);
        pickTipParams.height = scaleByScreen(66);
        pickTipParams.topMargin = scaleByScreen(390);
        // Places the tip's end where a horizontally centred refW-wide face would end, minus the
        // shadow shift. With 1080 and 515: (1080 − 515) / 2 = 282, then less leftMargin.
        pickTipParams.rightMargin = (screenWidth - refW) / 2 - seriesCardParams.leftMargin;

        // ── 滚动消息 ──
        FrameLayout.LayoutParams rollParams = (FrameLayout.LayoutParams) autoRollView.getLayoutParams();
        rollParams.leftMargin = scaleByScreen(105);
        rollParams.rightMargin = scaleByScreen(285);
        // Design-px tops are relative to the card: the card starts at 462 and is 774 tall (516 ×
        // 1.5), ending at 1236. The roll view begins at 1370 and the bottom content at 1494.
        rollParams.topMargin = scaleByScreen(1370);

        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) bottomContentLayout.getLayoutParams();
        bottomParams.topMargin = scaleByScreen(1494);
        bottomParams.leftMargin = bottomParams.rightMargin = scaleByScreen(105);

        // ── 菜单 & 按钮 ──
        Drawable unlockIcon = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, strokeColor);
        // setCompoundDrawables draws with the drawable's current bounds, so the bounds must be set
        // before the call or the arrow would not show at the intended size.
        unlockIcon.setBounds(0, 0, UiConstants.CARD_SMEOLT_ICON_SIZE_SMALL, UiConstants.CARD_SMEOLT_ICON_SIZE_SMALL);
        smeltText.setCompoundDrawables(null, null, unlockIcon, null);

        FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
        // Uses the same 462 design-px base as the series card's top margin, plus a gap and the bar
        // offset.
        menuParams.topMargin = scaleByScreen(462) + UiConstants.LIST_GAP_LARGE + UiConstants.TOP_BAR_OFFSET;

        seriesBgImage.setRadius(UiConstants.CORNER_RADIUS);
        seriesBgImage.setBorderColor(strokeColor);

        // Pill-shaped fill in the stroke colour behind the balance and its buy icon.
        Drawable vipSmeltBg = DrawableUtil.getRoundRectDrawable(strokeColor, ResourceUtil.getDimen(R.dimen.dp_400));
        diamondBalanceLayout.setBackground(vipSmeltBg);
        Drawable plusIcon = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3), UiConstants.CORNER_RADIUS);
        ((ImageView) diamondBalanceLayout.findViewById(R.id.iv_diamond_buy)).setImageDrawable(plusIcon);

        // Numeric typeface for the balance and both cost labels.
        TextStyleUtil.setNumberTypeface(diamondBalanceText);
        TextStyleUtil.setNumberTypeface(tenDrawLayout.findViewById(R.id.tv_bkn_many));
        TextStyleUtil.setNumberTypeface(singleDrawLayout.findViewById(R.id.tv_bkn_single));
        // Initial gradients. bindSeriesInfo later swaps the single-draw button to the right-hand
        // colours when the series has ended.
        singleDrawLayout.setGradientColors(
                ResourceUtil.getColor(R.color.CardColor_Bg_2BtnLeft_Start),
                ResourceUtil.getColor(R.color.CardColor_Bg_2BtnLeft_End));
        tenDrawLayout.setGradientColors(
                ResourceUtil.getColor(R.color.CardColor_Bg_2BtnRight_Start),
                ResourceUtil.getColor(R.color.CardColor_Bg_2BtnRight_End));
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        diamondBalanceLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Passes the presenter's balance, which setDiamondBalance keeps equal to the
                // displayed text.
                CardBackgrounds.openRecharge(mPresenter.diamondBalance);
            }
        });

        taskListView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openTaskPage(false);
            }
        });

        mineOrderView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openMineOrder();
            }
        });

        smeltLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Opens the same mine-cards destination as mineCardView, but with the flag set to
                // true instead of false.
                CardNavigator.openMineCards(true);
            }
        });

        cardSquareView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openCardSquare();
            }
        });

        singleDrawLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The draw count passed to the presenter is 1 here and 10 for the ten-draw button.
                mPresenter.draw(1);
            }
        });

        tenDrawLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                mPresenter.draw(10);
            }
        });

        // The composite view's error state retries by reloading through the presenter.
        compositeView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                mPresenter.loadData();
            }
        });

        mineCardView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openMineCards(false);
            }
        });

        seriesCard.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Tapping the big card acts as a single draw. It does nothing while the
                // single-draw button is disabled, which bindSeriesInfo does once the series has
                // ended.
                if (!singleDrawLayout.isEnabled()) {
                    return;
                }
                // When the presenter asks to skip confirmation, the draw happens immediately;
                // otherwise a two-button dialog must be confirmed first.
                if (mPresenter.skipConfirm) {
                    mPresenter.draw(1);
                } else {
                    DialogManager dialogManager = new DialogManager();
                    dialogManager.setCallback(new DialogCallback() {
                        @Override
                        public void onClick(int where, Object o) {
                            // 11: 点击确定按钮
                            if (where == 11) {
                                mPresenter.draw(1);
                            }
                        }
                    });
                    // The dialog body comes from createSmeltDialogContent, so it shows the
                    // presenter's singleDrawCost as it is at the moment of the tap.
                    dialogManager.showTwoButtonDialog(createSmeltDialogContent(), null, "取消", "确定", false);
                    // Styling is applied after the dialog is shown, through its content view: the
                    // right footer button gets a rounded main-colour fill, and the whole content
                    // gets a light rounded fill.
                    dialogManager.getCurrentDialog().getContentView().findViewById(R.id.dialog_base_footer_right)
                            .setBackground(ImageUtil.getShapeRoundBg(0, 0,
                                    UiConstants.DIALOG_FOOTER_RADIUS,
                                    ResourceUtil.getColor(R.color.CardColor_Main)));
                    dialogManager.getCurrentDialog().getContentView()
                            .setBackground(ImageUtil.getShapeRoundBg(0, 0,
                                    UiConstants.DIALOG_RADIUS,
                                    ResourceUtil.getColor(R.color.CardColor_Light)));
                }
            }
        });
    }

    private void setDiamondBalance(int diamondBalance) {
        // Updates the presenter and the label together, so recharge and display never disagree.
        mPresenter.diamondBalance = diamondBalance;
        diamondBalanceText.setText(String.valueOf(diamondBalance));
    }

    private void initData() {
        mPresenter.loadData();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // Only successful results are handled. Requests 28 and 29 both return a new balance in the
        // "cardMoney" extra, and a missing extra sets the balance to 0.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 28:
            case 29:
                if (data == null) {
                    return;
                }
                setDiamondBalance(data.getIntExtra("cardMoney", 0));
                break;
        }
    }

    /**
     * Builds a centred horizontal row: a bold single-draw label followed by the cost text. For
     * example, a singleDrawCost of 50 produces the text "(50晶石）".
     */
    public View createSmeltDialogContent() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(0, UiConstants.SECTION_SPACING, 0, 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        final BKNTextView btnTakeText = new BKNTextView(getContext());
        btnTakeText.getPaint().setFakeBoldText(true);
        btnTakeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TITLE_TEXT_SIZE);
        btnTakeText.setText(ResourceUtil.getString(R.string.card_draw_single));
        btnTakeText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        layout.addView(btnTakeText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        BKNTextView diamondCount = new BKNTextView(getContext());
        diamondCount.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        diamondCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.SUBTITLE_TEXT_SIZE);
        diamondCount.setText("("+ mPresenter.singleDrawCost+"晶石）");
        layout.addView(diamondCount, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Binds one loaded series. A null awardInfo only hides the SSR image; a non-null one fills the
     * balance, costs, card, name, card row, awards, expiry state and images, in that order.
     */
    public void bindSeriesInfo(AwardInfo awardInfo) {
        // 设置SSR图片
        // 按图片宽高比计算显示宽度
        if (awardInfo != null && !TextUtils.isEmpty(awardInfo.ssrImageUrl)) {
            Pair<Integer, Integer> size = DrawableUtil.getImageSize(awardInfo.ssrImageUrl);
            int ssrWidth = 0;
            if (size != null) {
                // Keeps the image's aspect ratio at a height of dp_22. For a 200×50 image with
                // dp_22 = 66 px, the width is 200 / 50 × 66 = 264. If the size lookup returns
                // null, the width stays 0 and 0 is passed to the loader.
                ssrWidth = (int) (size.first / (float) size.second * ResourceUtil.getDimen(R.dimen.dp_22));
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ssrImage.getLayoutParams();
                params.width = ssrWidth;
            }
            ImageLoader.loadPathFull(awardInfo.ssrImageUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    // A loaded bitmap makes the SSR image visible; the drawable callback keeps it
                    // invisible but still holding its space.
                    ssrImage.setVisibility(View.VISIBLE);
                    ssrImage.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    ssrImage.setVisibility(View.INVISIBLE);
                }
            }, ssrWidth, ResourceUtil.getDimen(R.dimen.dp_28), Bitmap.Config.RGB_565);
        } else {
            ssrImage.setVisibility(View.INVISIBLE);
            // A non-null info with an empty SSR URL still binds everything else; only a null info
            // stops here.
            if (awardInfo == null) {
                return;
            }
        }

        setDiamondBalance(awardInfo.diamondBalance);

        TextView tenTake = tenDrawLayout.findViewById(R.id.tv_bkn_many);
        tenTake.setText(String.valueOf(awardInfo.tenCost));

        // Runs before the expiry block, so on an ended series the expiry block's hiding of the
        // cost views wins over anything this call made visible.
        updateSingleDrawButton(awardInfo.freeDraw, awardInfo.singleCost);

        if (!TextUtils.isEmpty(awardInfo.cardImageUrl)) {
            seriesCard.setImage(awardInfo.cardImageUrl, null);
        } else {
            seriesCard.showDefaultImage();
        }
        seriesNameView.setText(awardInfo.seriesName);

        bindSeriesCards(awardInfo.cards);
        // The series counts as ended when its parsed end time is earlier than the current time in
        // milliseconds. Award items receive the same flag.
        boolean isExpired = NumberParser.parseLong(awardInfo.endTime) < DateUtil.getNowMills();
        bindAwards(awardInfo.awards, isExpired);
        if (isExpired) {
            // For an ended series, the ten-draw button is hidden and the single-draw button is
            // faded to 0.3, recoloured, disabled and relabelled. Disabling it also silences taps
            // on the big card.
            tenDrawLayout.setVisibility(View.GONE);
            singleDrawLayout.findViewById(R.id.tv_bkn_single).setVisibility(View.GONE);
            singleDrawLayout.findViewById(R.id.iv_single_star).setVisibility(View.GONE);
            singleDrawLayout.setAlpha(0.3f);
            singleDrawLayout.setGradientColors(
                    ResourceUtil.getColor(R.color.CardColor_Bg_2BtnRight_Start),
                    ResourceUtil.getColor(R.color.CardColor_Bg_2BtnRight_End));
            singleDrawLayout.setEnabled(false);
            TextView strSingleText = singleDrawLayout.findViewById(R.id.tv_str_single);
            strSingleText.setText(ResourceUtil.getString(R.string.card_pick_activity_end));
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) singleDrawLayout.getLayoutParams();
            // The shadow offset is subtracted so the spacing is measured from the button's visible
            // body rather than from its shadow.
            marginLayoutParams.rightMargin = UiConstants.SECTION_SPACING - singleDrawLayout.getShadowOffsetX();
        }
        loadSeriesImages(awardInfo.imageUrls.toArray(new String[0]));
    }

    public void bindMessages(List<BulletChatData.BulletChatMessage> bulletChatMessages) {
        // A null or empty list hides the rolling view entirely instead of leaving stale messages
        // on screen.
        if (bulletChatMessages == null || bulletChatMessages.size() == 0) {
            autoRollView.setVisibility(View.GONE);
            return;
        }
        autoRollView.setVisibility(View.VISIBLE);
        autoRollView.setMessages(bulletChatMessages);
    }

    private void bindAwards(List<AwardInfo.Detail> awards, boolean isExpired) {
        // A null or empty list hides the whole award strip, while its pooled children stay in
        // place for later binds.
        if (awards == null || awards.size() == 0) {
            bottomContentLayout.findViewById(R.id.hor_award).setVisibility(View.GONE);
            return;
        }
        bottomContentLayout.findViewById(R.id.hor_award).setVisibility(View.VISIBLE);
        int targetSize = awards.size();
        // Loops over whichever is larger, the new list or the existing children. With 3 awards and
        // 5 children, items 0–2 are rebound and 3–4 are hidden. With 4 awards and 2 children, two
        // are reused and two are created.
        int currentSize = Math.max(targetSize, awardLayout.getChildCount());
        for (int i = 0; i < currentSize; i++) {
            View childView = awardLayout.getChildAt(i);
            if (i >= targetSize) {
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                } else {
                    // Past the new list with no child left means nothing remains to hide, so the
                    // loop ends early.
                    return;
                }
            } else {
                if (childView == null) {
                    childView = new AwardItemView(getContext());
                    // New award items get a fixed width of dp_120.
                    awardLayout.addView(childView, new ViewGroup.MarginLayoutParams(ResourceUtil.getDimen(R.dimen.dp_120), ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    childView.setVisibility(View.VISIBLE);
                }
                // Only AwardItemView children are bound; any other child at that index is made
                // visible but left as it is.
                if (childView instanceof AwardItemView) {
                    AwardItemView itemView = (AwardItemView) childView;
                    itemView.bindAward(awards.get(i), mPresenter.seriesId, isExpired);
                }
            }
        }
    }

    public void updateSingleDrawButton(boolean freeDraw, int singleCost) {
        // Free draw swaps the label and hides the cost and its icon. Otherwise the cost text is
        // updated and both views are shown again, undoing an earlier free state.
        if (freeDraw) {
            TextView strSingleText = singleDrawLayout.findViewById(R.id.tv_str_single);
            strSingleText.setText(ResourceUtil.getString(R.string.card_free_pick));
            singleDrawLayout.findViewById(R.id.tv_bkn_single).setVisibility(View.GONE);
            singleDrawLayout.findViewById(R.id.iv_single_star).setVisibility(View.GONE);
        } else {
            TextView diamondSingleText = singleDrawLayout.findViewById(R.id.tv_bkn_single);
            diamondSingleText.setText(String.valueOf(singleCost));
            TextView strSingleText = singleDrawLayout.findViewById(R.id.tv_str_single);
            strSingleText.setText(ResourceUtil.getString(R.string.card_draw_single));
            singleDrawLayout.findViewById(R.id.tv_bkn_single).setVisibility(View.VISIBLE);
            singleDrawLayout.findViewById(R.id.iv_single_star).setVisibility(View.VISIBLE);
        }
    }

    private void loadSeriesImages(String[] imageUrls) {
        // A null or empty array returns early, leaving previously loaded images as they are.
        if (imageUrls == null || imageUrls.length == 0) {
            return;
        }
        int radius = UiConstants.CORNER_RADIUS;
        int targetSize = imageUrls.length;
        int currentSize = Math.max(targetSize, imageContainer.getChildCount());
        // The container's current width is used as the load width, together with a target height
        // of 1.
        final int width = imageContainer.getWidth();
        for (int i = 0; i < currentSize; i++) {
            View childView = imageContainer.getChildAt(i);
            if (i >= targetSize) {
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                } else {
                    return;
                }
            } else {
                RoundImageView imageView = null;
                if (childView == null) {
                    imageView = new RoundImageView(getContext());
                    imageView.setAdjustViewBounds(true);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 2: 顶部圆角，3: 底部圆角
                    if (i == 0 && i == (currentSize - 1)) {
                        imageView.setRadiusAndStroke(radius, false);
                    } else if (i == 0) {
                        imageView.setCornerStyle(radius, RoundImageView.CORNER_TOP, false);
                    } else if (i == (currentSize - 1)) {
                        imageView.setCornerStyle(radius, RoundImageView.CORNER_BOTTOM, false);
                    } else {
                        imageView.setRadiusAndStroke(0.0F, false);
                    }
                    imageContainer.addView(imageView, layoutParams);
                } else {
                    childView.setVisibility(View.VISIBLE);
                    // Reused children are cast directly, so every child of imageContainer is
                    // expected to be a RoundImageView.
                    imageView = (RoundImageView) childView;
                }
                final RoundImageView target = imageView;
                ImageCallback listener = new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap resource) {
                        target.setImageBitmap(resource);
                    }

                    // The failure callback does nothing, so a failed load leaves whatever bitmap
                    // the view already showed.
                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {

                    }
                };
                ImageLoader.loadPathFull(imageUrls[i], listener, width, 1, ImageLoader.getDefaultConfig());
            }
        }
    }

    private void bindSeriesCards(List<CardBookItem> list) {
        // A null list leaves the current card row untouched, whereas an empty list hides every
        // slot through the loop.
        if (list == null) {
            return;
        }
        int targetSize = list.size();
        int currentSize = Math.max(targetSize, seriesCardContainer.getChildCount());
        for (int i = 0; i < currentSize; i++) {
            View childView = seriesCardContainer.getChildAt(i);
            if (i >= targetSize) {
                if (childView != null) {
                    childView.setVisibility(View.GONE);
                } else {
                    return;
                }
            } else {
                if (childView == null) {
                    childView = createCardSlot(i == 0, i == currentSize - 1);
                    seriesCardContainer.addView(childView);
                } else {
                    childView.setVisibility(View.VISIBLE);
                }
                CardBookItem item = list.get(i);
                // The listener is replaced on every bind so each slot opens the detail page for
                // the card it currently shows, not the one it was created for.
                childView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openCardDetail(item.id);
                    }
                });
                bindCardSlot(childView, item);
            }
        }
    }

    private ViewGroup createCardSlot(boolean isFirst, boolean isLast) {
        // Slot layout that bindCardSlot depends on: child 0 is the card view and child 1 is the
        // count badge.
        FrameLayout container = new FrameLayout(getContext());

        SmallShadedCardView cardView = new SmallShadedCardView(getContext());
        container.addView(cardView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        BKNTextView tv = new BKNTextView(getContext());
        TextStyleUtil.setNumberTypeface(tv);
        int padding = UiConstants.BADGE_PADDING;
        tv.setPadding(padding, UiConstants.BADGE_PADDING_TOP, padding, UiConstants.BADGE_PADDING_BOTTOM);
        tv.setBackground(ImageUtil.getShapeRoundBg(0, 0, padding,
                ResourceUtil.getColor(R.color.CardColor_Main)));
        tv.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.BADGE_TEXT_SIZE);
        // The badge starts invisible and holds its space until bindCardSlot finds an owned count
        // above 0.
        tv.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.END | Gravity.BOTTOM;
        // Anchored to the bottom end corner, inset by the card's shadow offset plus the badge
        // padding so it sits on the card face.
        tvParams.bottomMargin = cardView.getShadowOffsetY() + padding;
        tvParams.rightMargin = padding + cardView.getShadowOffsetX();
        container.addView(tv, tvParams);

        // 卡片尺寸按 2:3 比例设置
        final int dp80 = ResourceUtil.getDimen(R.dimen.dp_80);
        int w = dp80 + cardView.getShadowOffsetX();
        // Keeps a 2:3 face plus shadow. With dp_80 = 240 px, the face is 240 × 360 and the shadow
        // offsets are added to each side.
        int h = (int) (dp80 * 1.5f) + cardView.getShadowOffsetY();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        lp.setMarginStart(UiConstants.CARD_MARGIN);
        lp.setMarginEnd(UiConstants.CARD_MARGIN);
        // Edge margins replace the normal start margin on the first slot and the normal end margin
        // on the last slot.
        if (isFirst) {
            lp.setMarginStart(UiConstants.CARD_EDGE_MARGIN);
        }
        if (isLast) {
            lp.setMarginEnd(UiConstants.CARD_EDGE_MARGIN);
        }
        container.setLayoutParams(lp);
        return container;
    }

    private void bindCardSlot(View slot, CardBookItem item) {
        // Non-ViewGroup slots are ignored. The instanceof checks below skip children that do not
        // match the layout built by createCardSlot.
        if (!(slot instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) slot;

        View cardView = container.getChildAt(0);
        if (cardView instanceof CardView) {
            CardView card = (CardView) cardView;
            // Unowned cards are shown under a mask; the cover and back URLs are applied in either
            // case.
            card.setMaskVisible(!item.isOwned());
            card.setImage(item.coverUrl, item.backUrl);
        }

        View badge = container.getChildAt(1);
        if (badge instanceof BKNTextView) {
            BKNTextView tv = (BKNTextView) badge;
            // Shows the owned count only when it is positive, so zero or negative counts keep the
            // badge hidden.
            if (item.ownedCount > 0) {
                tv.setText(String.valueOf(item.ownedCount));
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
        }
    }
}
