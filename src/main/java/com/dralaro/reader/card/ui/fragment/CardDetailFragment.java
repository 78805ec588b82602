/*
 * Shows the detail page for one card: a large card view with a tap effect, a price and name line,
 * a description, a source-book block, and a bottom panel with up to two series books and a pick
 * button. onCreateView builds the whole view tree in code, wires the listeners and then asks the
 * CardDetailPresenter to load. The presenter's data field is the shared state that the click
 * handlers and updateViews read. updateViews fills the texts and decides, from expiry, series
 * books, description, book name and origin URL, which parts are visible. onTitleBarInit adds a
 * see-origin tab and a share icon, both hidden until an origin URL arrives, and the window is
 * flagged secure while the page is resumed.
 */
package com.dralaro.reader.card.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.GravityCompat;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.view.BigShadedCardView;
import com.dralaro.reader.card.ui.view.CardView;
import com.dralaro.reader.card.ui.view.ShadedFrameLayout;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import util.StatusBarUtil;

import model.BookCard;

import format.PriceFormatter;

import org.json.JSONObject;

import r1.CardDetailPresenter;

import router.CardNavigator;
import app.permission.ToastUtil;

import constants.UiConstants;

/**
 * Bound to CardDetailPresenter through mPresenter; the handlers and updateViews read its cardId
 * and data fields directly.
 */
public class CardDetailFragment extends BaseFragment<CardDetailPresenter> {

    public static final String EXTRA_CARD_ID = "CARD_ID";

    /**
     * Root returned from onCreateView; it wraps the built content, is asked for the title bar,
     * refresh and error state, and receives the see-origin tab in onTitleBarInit.
     */
    public BasePageView pageView;

    /**
     * The large card at the top; tapping it starts its effect, and while that effect runs
     * onBackPress consumes the back key.
     */
    public CardView cardView;

    public BKNTextView titleView;
    public BKNTextView subtitleView;
    /**
     * Capped at two lines and hidden by updateViews when the description is empty.
     */
    public BKNTextView descriptionView;

    public LinearLayout infoLayout;
    public LinearLayout bookFromLayout;
    public LinearLayout bookCoverLayout;
    public BookCoverView bookCoverView;
    public BKNTextView bookNameView;
    public BKNTextView authorView;

    public LinearLayout bottomLayout;
    public LinearLayout seriesLayout;
    public BKNTextView seriesNameView;
    /**
     * Arrow after the first series title; updateViews shows it unless the series list has two or
     * more books, when the second title line takes its place.
     */
    public BKNImageView seriesArrowView;
    public BKNTextView secondSeriesView;
    /**
     * Wrapper of the pick button in the bottom panel; visible only for a card that is not expired
     * and has series books.
     */
    public ShadedFrameLayout shadedLayout;

    /**
     * Tab created in onTitleBarInit; like shareView it starts GONE and updateViews shows it only
     * when originUrl is non-empty.
     */
    public BKNTextView seeOriginView;

    public ImageView shareView;

    @Override
    public String getPageName() {
        return "卡牌详情页";
    }

    @Override
    public String getUmengEventId() {
        return "drawCard_pageShow";
    }

    @Override
    public JSONObject getPageKeys() {
        // The key value is read from the presenter's cardId rather than from this fragment's
        // arguments.
        return createPageKeys("cardId", mPresenter.cardId);
    }

    @Override
    public boolean onBackPress() {
        // Returning true consumes the back press, so the page cannot be left while the card effect
        // is still playing; otherwise the base class decides.
        if (cardView != null && cardView.isEffectRunning()) {
            return true;
        }
        return super.onBackPress();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // createContentView runs first and assigns all view fields; bindClickListeners
        // dereferences those fields, so it must follow, and loadData comes last so loading starts
        // only once the views it fills exist.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.setBackground(ResourceUtil.getDrawable(R.drawable.card_detail_bg));
        bindClickListeners();
        mPresenter.loadData();
        return pageView;
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();

        // Background for the see-origin tab: content-card fill with a thin dark outline.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        gradientDrawable.setStroke(ResourceUtil.getDimen(R.dimen.dp_0_3), ResourceUtil.getColor(R.color.CardColor_Dark));
        // setCornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the radius lands on the two left corners; the tab is anchored at END gravity, so its
        // square side faces the edge it is anchored to.
        int radius = UiConstants.cardRadius;
        // rounded only on the left side
        gradientDrawable.setCornerRadii(new float[]{radius, radius, 0, 0, 0, 0, radius, radius});

        seeOriginView = new BKNTextView(getContext());
        seeOriginView.setVisibility(View.GONE);
        seeOriginView.setGravity(Gravity.CENTER);
        seeOriginView.setText(ResourceUtil.getString(R.string.card_detail_see_origin));
        seeOriginView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.seeOriginTextSize);
        seeOriginView.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        seeOriginView.setBackground(gradientDrawable);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_54),
                ResourceUtil.getDimen(R.dimen.dp_40));
        layoutParams.gravity = GravityCompat.END;
        // Offset below the status bar by its measured height plus dp_76, so the tab keeps the same
        // distance under the status bar on any device.
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_76) + StatusBarUtil.getStatusBarHeight();
        pageView.addView(seeOriginView, layoutParams);
        seeOriginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until data has loaded with a non-empty origin URL; the card id is
                // passed along with the URL.
                if (mPresenter.data != null && !TextUtils.isEmpty(mPresenter.data.originUrl)) {
                    CardNavigator.openSource(mPresenter.data.originUrl, mPresenter.cardId);
                }
            }
        });

        // The share icon comes from createDrawableItem and calls the presenter's share on tap; it
        // stays hidden until updateViews sees an origin URL.
        shareView = createDrawableItem(ImageUtil.getVectorDrawable(R.drawable.ic_share, ResourceUtil.getColor(R.color.Reading_Text_80)), new Runnable() {
            @Override
            public void run() {
                mPresenter.share();
            }
        });
        shareView.setVisibility(View.GONE);
    }

    /**
     * Builds the full content tree in code and stores in fields the views that updateViews and the
     * listeners need. The vertical root, padded below the title bar, holds a scroll view that
     * takes all leftover height and, after it, the bottom series panel, which therefore stays
     * fixed under the scrolling content.
     */
    private View createContentView() {
        int sideMargin = ResourceUtil.getDimen(R.dimen.dp_32);
        int textBgColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        int textColor = ResourceUtil.getColor(R.color.Reading_Text_60);
        int hintColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        int cardColor = ResourceUtil.getColor(R.color.CardColor_Main);

        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // Top padding keeps the content below the top inset plus the title bar height.
        rootLayout.setPadding(0, UiConstants.topInset + ResourceUtil.getDimen(R.dimen.titlebar_height), 0, 0);

        ScrollView scrollView = new BKNScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        // Height 0 with weight 1 lets the scroll view take whatever height the bottom panel
        // leaves.
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1));

        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setPadding(0, 0, 0, UiConstants.bottomSpace);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // 卡牌封面
        cardView = new BigShadedCardView(getContext());
        // The card face is the screen width minus dp_144 wide and 1.5 times that tall, and the
        // view gets the shadow offsets added on top; for a 1080 px screen where dp_144 is 432 px
        // the face is 648 by 972 px plus the shadow.
        int cardWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_144);
        int width = cardWidth + cardView.getShadowOffsetX();
        int height = (int) (cardWidth * 1.5f) + cardView.getShadowOffsetY();
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(width, height);
        cardParams.topMargin = UiConstants.cardRadius;
        // Under CENTER_HORIZONTAL a left margin shifts the view right by that amount, here half of
        // the shadow width added to the view.
        cardParams.leftMargin = cardView.getShadowOffsetX() / 2;
        cardParams.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(cardView, cardParams);

        // title + subtitle
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setPadding(sideMargin, 0, sideMargin, 0);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Subtracting the shadow height keeps the gap measured from the card face, since the card
        // view's height already includes shadowOffsetY.
        linearParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_26) - cardView.getShadowOffsetY();
        contentLayout.addView(linearLayout, linearParams);

        titleView = new BKNTextView(getContext());
        // Bold is faked through the paint rather than by a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(textBgColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.rightMargin = UiConstants.smallSpace;
        linearLayout.addView(titleView, titleLayoutParams);

        subtitleView = new BKNTextView(getContext());
        subtitleView.setTextColor(textBgColor);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.subtitleTextSize);
        // The subtitle stays on one line and is cut at the end, while the title before it has no
        // limit, so it is measured first and a long title leaves the subtitle less room.
        subtitleView.setSingleLine();
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(subtitleView, titleLayoutParams);

        // 描述
        descriptionView = new BKNTextView(getContext());
        descriptionView.setTextColor(textColor);
        descriptionView.setPadding(sideMargin, 0, sideMargin, 0);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.descriptionTextSize);
        descriptionView.setEllipsize(TextUtils.TruncateAt.END);
        descriptionView.setMaxLines(2);
        descriptionView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1f);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = UiConstants.mediumSpace;
        contentLayout.addView(descriptionView, linearParams);

        // 图书信息
        infoLayout = new LinearLayout(getContext());
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // infoLayout puts the source-book header row and the cover row inside one rounded
        // background.
        infoLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_12));
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = UiConstants.mediumSpace;
        linearParams.leftMargin = sideMargin;
        linearParams.rightMargin = sideMargin;
        contentLayout.addView(infoLayout, linearParams);

        bookFromLayout = new LinearLayout(getContext());
        bookFromLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_top_radius_12));
        bookFromLayout.setPadding(UiConstants.mediumSpace, UiConstants.mediumSpace, UiConstants.mediumSpace,
                UiConstants.bottomPadding);
        bookFromLayout.setOrientation(LinearLayout.HORIZONTAL);
        bookFromLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(bookFromLayout, linearParams);

        BKNTextView textView = new BKNTextView(getContext());
        textView.setTextColor(textBgColor);
        textView.setText(ResourceUtil.getString(R.string.card_book_from));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.smallTextSize);
        // Weight 1 pushes the hint text and arrow to the end of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layoutParams.rightMargin = UiConstants.smallSpace;
        bookFromLayout.addView(textView, layoutParams);

        textView = new BKNTextView(getContext());
        textView.setTextColor(hintColor);
        textView.setText(ResourceUtil.getString(R.string.look_book_detail));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.smallTextSize);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = UiConstants.labelGap;
        bookFromLayout.addView(textView, layoutParams);

        AppCompatImageView imageView = new BKNImageView(getContext());
        imageView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, hintColor));
        layoutParams = new LinearLayout.LayoutParams(UiConstants.smallSpace, UiConstants.smallSpace);
        bookFromLayout.addView(imageView, layoutParams);

        // Cover row: cover first, then a weighted column with book name and author.
        bookCoverLayout = new LinearLayout(getContext());
        bookCoverLayout.setPadding(UiConstants.mediumSpace, UiConstants.mediumSpace, UiConstants.mediumSpace,
                UiConstants.mediumSpace);
        bookCoverLayout.setOrientation(LinearLayout.HORIZONTAL);
        bookCoverLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        infoLayout.addView(bookCoverLayout, linearParams);

        bookCoverView = new BookCoverView(getContext());
        bookCoverView.setCornerRadius(UiConstants.labelGap);
        bookCoverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_39));
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        bookCoverLayout.addView(bookCoverView, linearParams);

        linearLayout = new LinearLayout(getContext());
        linearLayout.setPadding(UiConstants.mediumSpace, 0, 0, 0);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bookCoverLayout.addView(linearLayout, linearParams);

        bookNameView = new BKNTextView(getContext());
        bookNameView.getPaint().setFakeBoldText(true);
        bookNameView.setTextColor(textBgColor);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.bookNameTextSize);
        bookNameView.setSingleLine();
        // Book names are shortened in the middle, authors at the end.
        bookNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(bookNameView, linearParams);

        authorView = new BKNTextView(getContext());
        authorView.setTextColor(textBgColor);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.descriptionTextSize);
        authorView.setSingleLine();
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = UiConstants.authorTopMargin;
        linearLayout.addView(authorView, linearParams);

        // The bottom panel belongs to rootLayout, not to the scroll content, so it stays on screen
        // while the content scrolls; updateViews hides it when no series line should show.
        bottomLayout = new LinearLayout(getContext());
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        bottomLayout.setPadding(UiConstants.panelPaddingH, UiConstants.panelPaddingV,
        UiConstants.panelPaddingH, UiConstants.panelPaddingV);
        bottomLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_light_radius_18));
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(UiConstants.sideMargin, 0, UiConstants.sideMargin, UiConstants.bottomSpace);
        rootLayout.addView(bottomLayout, linearParams);

        // 系列
        linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        bottomLayout.addView(linearLayout, layoutParams);

        // Starts GONE; updateViews shows it when the series list has at least one book.
        seriesLayout = new LinearLayout(getContext());
        seriesLayout.setVisibility(View.GONE);
        seriesLayout.setGravity(Gravity.CENTER_VERTICAL);
        seriesLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(seriesLayout, linearParams);

        textView = new BKNTextView(getContext());
        textView.setText(ResourceUtil.getString(R.string.card_series_from));
        textView.setTextColor(textBgColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.smallTextSize);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = UiConstants.gap;
        seriesLayout.addView(textView, layoutParams);

        seriesNameView = new BKNTextView(getContext());
        seriesNameView.setPadding(0, UiConstants.smallPadding, 0, UiConstants.smallPadding);
        seriesNameView.setTextColor(cardColor);
        seriesNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.smallTextSize);
        seriesNameView.setSingleLine();
        seriesNameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // Weighted so the name fills the row and the arrow stays at its end.
        layoutParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        seriesLayout.addView(seriesNameView, layoutParams);

        seriesArrowView = new BKNImageView(getContext());
        seriesArrowView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, cardColor));
        layoutParams = new LinearLayout.LayoutParams(UiConstants.mediumSpace,
                UiConstants.mediumSpace);
        layoutParams.leftMargin = UiConstants.gap;
        seriesLayout.addView(seriesArrowView, layoutParams);

        // Second series title on its own line under the first row; shown only for two or more
        // series books.
        secondSeriesView = new BKNTextView(getContext());
        secondSeriesView.setVisibility(View.GONE);
        secondSeriesView.setPadding(0, UiConstants.smallPadding, 0, UiConstants.smallPadding);
        secondSeriesView.setTextColor(cardColor);
        secondSeriesView.setSingleLine();
        secondSeriesView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        secondSeriesView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.smallTextSize);
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(secondSeriesView, linearParams);

        shadedLayout = new ShadedFrameLayout(getContext());
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = UiConstants.smallSpace;
        bottomLayout.addView(shadedLayout, layoutParams);

        textView = new BKNTextView(getContext());
        textView.setTextColor(cardColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.smallTextSize);
        textView.setText(ResourceUtil.getString(R.string.card_pick));
        int verticalPadding = ResourceUtil.getDimen(R.dimen.dp_13);
        // The pick label has more padding at its end, by gap, and at its bottom, by smallPadding,
        // than on the opposite sides.
        textView.setPadding(UiConstants.bottomSpace, verticalPadding,
                UiConstants.bottomSpace + UiConstants.gap, verticalPadding + UiConstants.smallPadding);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        shadedLayout.addView(textView, layoutParams);

        return rootLayout;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        // Pull-to-refresh: when NetUtil reports the network invalid it toasts, shows the error
        // page and skips loading; otherwise it reloads through the presenter.
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showErrorPage();
                return;
            }
            mPresenter.loadData();
        });

        // 来源图书详情页
        bookFromLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.data != null) {
                    CardNavigator.openBookFrom(mPresenter.data.bookId, mPresenter.data.coverUrl);
                }
            }
        });

        // Tapping the cover row opens the series screen with the book id and series id, unlike the
        // header row above, which opens the source book with its cover URL.
        bookCoverLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.data != null) {
                    CardNavigator.openSeries(mPresenter.data.bookId, mPresenter.data.seriesId);
                }
            }
        });

        // The pick button and the first series row both open the first series book.
        shadedLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (mPresenter.data != null && mPresenter.data.seriesBooks != null && mPresenter.data.seriesBooks.size() > 0) {
                    CardNavigator.openBookDetail(mPresenter.data.seriesBooks.get(0).bookId);
                }
            }
        });

        // 卡牌动画
        cardView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Starting the effect also makes onBackPress consume back presses until
                // isEffectRunning turns false.
                cardView.startEffect();
            }
        });

        // 系列
        seriesLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Index 0 is the first series book, the one shown in seriesNameView.
                if (mPresenter.data.seriesBooks != null && mPresenter.data.seriesBooks.size() > 0) {
                    CardNavigator.openBookDetail(mPresenter.data.seriesBooks.get(0).bookId);
                }
            }
        });
        secondSeriesView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Requires at least two books before reading index 1, the one shown in
                // secondSeriesView.
                if (mPresenter.data.seriesBooks != null && mPresenter.data.seriesBooks.size() > 1) {
                    CardNavigator.openBookDetail(mPresenter.data.seriesBooks.get(1).bookId);
                }
            }
        });
    }

    /**
     * Switches pageView to its error state; the refresh listener calls this when the network check
     * fails.
     */
    public void showErrorPage() {
        pageView.showError();
    }

    @SuppressLint("SetTextI18n")
    public void updateViews() {
        // The empty state is cleared even when data is null, in which case every other view keeps
        // its current contents.
        pageView.setEmptyState(false);
        if (mPresenter.data == null) {
            return;
        }
        pageView.getTitleBar().setTitle(mPresenter.data.name);

        cardView.setContent(mPresenter.data.cardTitle, mPresenter.data.cardSubtitle, mPresenter.data.cardNote);

        boolean isSeriesVisible = false;
        // The card mask and the pick button go together: both are on only for a card that is not
        // expired and has at least one series book.
        if (mPresenter.data.isExpired()) {
            cardView.setMaskVisible(false);
            shadedLayout.setVisibility(View.GONE);
        } else {
            if (mPresenter.data.seriesBooks != null && mPresenter.data.seriesBooks.size() != 0) {
                cardView.setMaskVisible(true);
                shadedLayout.setVisibility(View.VISIBLE);
                isSeriesVisible = true;
            } else {
                cardView.setMaskVisible(false);
                shadedLayout.setVisibility(View.GONE);
            }
        }

        // The title line is the formatted price followed by the formatted discount in parentheses.
        titleView.setText(PriceFormatter.formatPrice(mPresenter.data.price) + "(" + PriceFormatter.formatDiscount(mPresenter.data.discount) + ")");
        // The card name appears both as the page title and as the subtitle next to the price.
        subtitleView.setText(mPresenter.data.name);

        if (TextUtils.isEmpty(mPresenter.data.description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(mPresenter.data.description);
        }

        // An empty book name hides the whole info block, including the source header and the cover
        // row.
        if (TextUtils.isEmpty(mPresenter.data.bookName)) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            bookNameView.setText(mPresenter.data.bookName);
        }

        if (TextUtils.isEmpty(mPresenter.data.author)) {
            authorView.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            authorView.setText(mPresenter.data.author);
        }

        // The cover image is set whatever the visibility of the info block.
        bookCoverView.setImage(mPresenter.data.coverUrl);

        // When seriesBooks is null the series row, arrow and second line keep the state they had;
        // on the first call that is GONE for both series rows, as set in createContentView.
        if (mPresenter.data.seriesBooks != null) {
            int size = mPresenter.data.seriesBooks.size();
            StringBuilder stringBuilder = new StringBuilder();
            if (size > 0) {
                seriesLayout.setVisibility(View.VISIBLE);
                BookCard firstSeriesBook = mPresenter.data.seriesBooks.get(0);
                // Titles are wrapped in the 《 》 book-title marks.
                stringBuilder.append("《").append(firstSeriesBook.title).append("》");
                seriesNameView.setText(stringBuilder);
                isSeriesVisible = true;
            }

            // With two or more books the arrow gives way to the second title line; with one or
            // none the arrow shows and the second line hides. Books past index 1 are not shown.
            if (size > 1) {
                seriesArrowView.setVisibility(View.GONE);
                secondSeriesView.setVisibility(View.VISIBLE);
                BookCard secondSeriesBook = mPresenter.data.seriesBooks.get(1);
                stringBuilder = new StringBuilder();
                stringBuilder.append("《").append(secondSeriesBook.title).append("》");
                secondSeriesView.setText(stringBuilder);
            } else {
                seriesArrowView.setVisibility(View.VISIBLE);
                secondSeriesView.setVisibility(View.GONE);
            }
        }

        bottomLayout.setVisibility(isSeriesVisible ? View.VISIBLE : View.GONE);

        // Share and see-origin both depend on originUrl, the same check the see-origin click
        // handler makes.
        if (TextUtils.isEmpty(mPresenter.data.originUrl)) {
            shareView.setVisibility(View.GONE);
            seeOriginView.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.VISIBLE);
            seeOriginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays while
        // this page is resumed; it is applied to AbsAppHelper's current activity and skipped when
        // there is none.
        if (AbsAppHelper.getCurActivity() != null) {
            AbsAppHelper.getCurActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (AbsAppHelper.getCurActivity() != null) {
            // Cleared on pause so the window does not stay secure after this page leaves the
            // foreground.
            AbsAppHelper.getCurActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
