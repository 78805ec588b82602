/*
 * Builds a book detail page entirely in code with two alternative bodies stacked in one
 * FrameLayout. One is a RecyclerView page over a movable background image, with a sticky title
 * strip and a bottom row of add-to-shelf and read-now buttons. The other is a vertical scroll page
 * with a title bar, head info, catalogue, two horizontal book sections and an add-to-shelf and
 * play-now bar. showContent shows the first body and showBookInfo shows the second, while both
 * read their data, theme styles and VIP state from the presenter's fields. onCreateView builds
 * every view, the header toggle animator and all listeners before it asks the presenter to load,
 * so results always find their views ready. Shared fields such as scrollOffset, isHeaderShown and
 * the two cover-derived colours are updated by listeners and callbacks and read elsewhere in the
 * class.
 */
package com.dralaro.reader.world.ui.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.VipUtil;
import app.api.AppConstants;
import app.book.presenter.BookDetailPresenter;
import app.bookshelf.sync.BookShelfManager;
import app.feed.ViewTypes;
import app.home.helper.HomeTabHelper;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.theme.BookDetailConstants;
import app.theme.ThemeStyle;
import app.ui.AnimUtil;
import app.ui.BitmapUtil;
import app.ui.ColorHelper;
import app.ui.FontUtil;
import app.ui.Quad;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.audio.ui.view.CatalogueView;
import com.dralaro.reader.audio.ui.view.HeadInfoView;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.reader.world.holder.BookCommentTopicViewHolder;
import com.dralaro.reader.world.holder.BookDetailAuthorWorkViewHolder;
import com.dralaro.reader.world.holder.BookDetailHeadLargeView;
import com.dralaro.reader.world.holder.BookDetailHeadSmallView;
import com.dralaro.reader.world.holder.BookDetailHorizontalViewHolder;
import com.dralaro.reader.world.holder.BookDetailLargeViewHolder;
import com.dralaro.reader.world.holder.BookDetailSinglePicVIewHolder;
import com.dralaro.reader.world.holder.BookDetailSmallViewHolder;
import com.dralaro.reader.world.holder.BookHorizontalItemView;
import com.dralaro.reader.world.holder.FirstChapterContentViewHolder;
import com.dralaro.reader.world.holder.InsertAlbumViewHolder;
import com.dralaro.reader.world.holder.SkinBookDetailTalkViewHolder;
import com.dralaro.reader.world.holder.SkinBookTopicViewHolder;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Reads the presenter's public fields (bookId, book, bookInfo, hasPrivilege, topChapters and the
 * section beans) directly rather than through getters. book drives the list page's buttons and
 * bookInfo drives the scroll page's buttons.
 */
public class BookDetailFragment extends BaseFragment<BookDetailPresenter> {
    /**
     * Add-to-shelf label on the list page's bottom row. Its text and colour come from
     * updateShelfState and from the container's click handler.
     */
    public BKNTextView addShelfBtn;
    public BasePageView pageView;
    public BaseRecyclerView recyclerView;
    public BaseAdapter adapter;

    public BKNTextView readNowBtn;
    /**
     * The two background images below are hidden until the "page" theme supplies a stroke image
     * for that button. In that case the image shows under the button's text view.
     */
    public BKNImageView readNowBgImage;
    public BKNImageView addShelfBgImage;
    // 列表背景图
    public BKNImageView backgroundImage;
    /**
     * Decorative image placed over the read-now button. It appears only when the theme has an
     * accent bitmap with a positive width and height, and clicking it behaves like read-now.
     */
    public BKNImageView accentImage;

    /**
     * Parent of mainLayout and recyclerContainer. recyclerContainer is added later, so it draws on
     * top, and the show methods make only one of the two visible.
     */
    public FrameLayout rootLayout;
    public LinearLayout actionBar;
    public BKNTextView stickyTitle;
    public LinearLayout mainLayout;

    /**
     * Bottom bar of the scroll page, holding bottomAddShelfBtn and playNowBtn.
     */
    public LinearLayout bottomBar;
    public FrameLayout recyclerContainer;
    public LinearLayout buttonLayout;
    public BKNScrollView scrollView;
    public HeadInfoView headInfoView;
    public CatalogueView catalogueView;
    public BookHorizontalItemView firstItemView, secondItemView;

    public BKNTextView titleText;
    public BKNTextView bottomAddShelfBtn;
    public BKNTextView playNowBtn;

    public BKNImageView homeView;

    /**
     * bottomBgColor and bottomBtnColor start from resources. Once the cover loads in showBookInfo
     * they are replaced with colours derived from the cover's hue.
     */
    public int textPrimaryColor, textSecondaryColor, bottomBgColor, bottomBtnColor;

    /**
     * Vertical scroll distance in the scroll page past which titleText becomes visible. Set to
     * dp_70 in initTopViews.
     */
    public int scrollThreshold;
    public FrameLayout addShelfContainer;
    public FrameLayout readNowContainer;
    /**
     * Strip at the top of the list page that holds stickyTitle. Its height is tabHeight +
     * topInset, so it covers the status bar and the title bar area.
     */
    public RelativeLayout stickyHeader;
    // 记录已滚动偏移
    public int scrollOffset = 0;
    /**
     * Title bar height, excluding the status bar. Used together with topInset to size and pad the
     * sticky strip and the home icon.
     */
    public int tabHeight;
    /**
     * Status bar height. It is added to tabHeight wherever a view has to reach below the status
     * bar.
     */
    public int topInset;
    /**
     * X offset of the read-now container's left edge from the screen edge. The accent image is
     * positioned relative to it.
     */
    public int coverLeftOffset;

    /**
     * Whether the list head is in its expanded state. toggleHeader flips it, and the animator
     * reads it on every frame to choose the direction.
     */
    public boolean isHeaderShown = true;
    /**
     * Reusable buffer for getLocationInWindow, filled on each scroll event instead of being
     * allocated each time.
     */
    public int[] locationInWindow;
    /**
     * Animates 0 to 1 over 200 ms. Its listener turns the fraction into a head progress whose
     * direction depends on isHeaderShown.
     */
    public ValueAnimator toggleAnimator;
    /**
     * Each frame drives the first list child's head view and the bottom row's alpha. At the end of
     * a collapse it may open the multi-picture reader.
     */
    public ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Frames can still arrive after the view detaches from the presenter, so they are
            // ignored then.
            if (!mPresenter.isViewAttached()) {
                return;
            }
            // current runs 0 to 1 while collapsing and 1 to 0 while expanding. At fraction 0.25, a
            // collapse gives current 0.25 while an expand gives 0.75.
            boolean show = isHeaderShown;
            float current = animation.getAnimatedFraction();
            if (show) {
                current = 1 - current;
            }
            // Takes the album item shown in the head at this frame. It stays null when the first
            // child is not one of the two head views.
            InsertAlbumBean.AlbumItem item = null;
            View firstChild = recyclerView.getChildAt(0);
            // The head view can only be reached while the list's first child is the head. If the
            // head has scrolled away, only the alpha and the sticky strip change.
            if (firstChild instanceof BookDetailHeadLargeView) {
                BookDetailHeadLargeView headLargeView = (BookDetailHeadLargeView) firstChild;
                item = headLargeView.getCurrentAlbumItem();
                headLargeView.onScroll(current);
            } else if (firstChild instanceof BookDetailHeadSmallView) {
                BookDetailHeadSmallView headSmallView = (BookDetailHeadSmallView) firstChild;
                item = headSmallView.getCurrentAlbumItem();
                headSmallView.applyScrollProgress(current);
                // While expanding the small head, each frame forces the list back to the top and
                // zeroes the tracked offset and the background shift. This keeps scrollOffset
                // consistent with the actual position.
                if (isHeaderShown) {
                    recyclerView.scrollToPosition(0);
                    scrollOffset = 0;
                    backgroundImage.setTranslationY(0);
                }
            }
            // The bottom row fades out as the head collapses. For example, current 0.75 gives
            // alpha 0.25, and current 1 hides it fully.
            buttonLayout.setAlpha(1 - current);
            // Exact equality only holds on a collapse's final frame (fraction 1). An expand ends
            // at current 0 and leaves the strip visible.
            if (current == 1) {
                stickyHeader.setVisibility(View.GONE);
                // Only a finished collapse with a known album item opens the multi-picture reader,
                // at that item's id. resumeHeadAnimation later expands the head again.
                if (!isHeaderShown && item != null) {
                    AppRouter.openReadMultiPic(mPresenter.bookId, item, item.mId);
                }
            } else {
                stickyHeader.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Makes updateContent apply the theme once per view creation. onCreateView resets it to false.
     */
    public boolean isContentLoaded = false;

    /**
     * Stops the head banner's auto play. It checks only child 0, so nothing happens when the head
     * is not the first attached child.
     */
    private void pauseHeadAnimation() {
        View view = recyclerView.getChildAt(0);
        if (view instanceof BookDetailHeadSmallView) {
            ((BookDetailHeadSmallView) view).stopBanner();
        } else if (view instanceof BookDetailHeadLargeView) {
            ((BookDetailHeadLargeView) view).stopBannerAutoPlay();
        }
    }

    /**
     * Restarts the head banner and, if the head was left collapsed (for example after opening the
     * multi-picture reader), flips isHeaderShown back and runs the expand animation.
     */
    private void resumeHeadAnimation() {
        View head = recyclerView.getChildAt(0);
        if (head instanceof BookDetailHeadSmallView) {
            ((BookDetailHeadSmallView) head).startBanner();
        } else if (head instanceof BookDetailHeadLargeView) {
            ((BookDetailHeadLargeView) head).startBannerAutoPlay();
        }
        if (!isHeaderShown) {
            isHeaderShown = true;
            toggleAnimator.start();
        }
    }

    /**
     * Recolours the title bar icons and the home icon. isDark is true while the sticky title is
     * showing.
     */
    private void updateIcons(boolean isDark) {
        // Icons are the float-white colour only when the presenter shows an insert album and the
        // sticky title is hidden. In every other case they use COLOR_TEXT_80.
        boolean hasRounded = mPresenter.showInsertAlbum && !isDark;
        int iconColor = hasRounded ? AppConstants.COLOR_TEXT_FLOAT_WHITE : AppConstants.COLOR_TEXT_80;
        View arrow = pageView.getTitleBar().getLeftView();
        if (arrow instanceof ImageView) {
            ((ImageView) arrow).setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, iconColor));
        }

        // Only the first right view is recoloured, as the share icon. The home icon is handled
        // inside this block, so it is skipped when there are no right views.
        ArrayList<View> rights = pageView.getTitleBar().getRightViews();
        if (rights != null && rights.size() != 0) {
            View rightView = rights.get(0);
            if (rightView instanceof ImageView) {
                ((ImageView) rightView)
                        .setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_share, iconColor));
            }
            // homeView exists only if shouldShowShare held when initContentViews ran. The null
            // check covers the case where the condition has since changed.
            if (shouldShowShare() && homeView != null) {
                Drawable d = HomeTabHelper.getMainTabIcon();
                if (d != null) {
                    d.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                }
                homeView.setImageDrawable(d);
            }
        }
    }

    /**
     * Syncs both add-to-shelf labels with the shelf, whichever body is visible. It runs at build
     * time and on every resume, because the shelf can change on another page.
     */
    private void updateShelfState() {
        if (BookShelfManager.isOnShelf(mPresenter.bookId)) {
            addShelfBtn.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
            addShelfBtn.setTextColor(textPrimaryColor);
            bottomAddShelfBtn.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
            bottomAddShelfBtn.setTextColor(textPrimaryColor);
        } else {
            addShelfBtn.setText(ResourceUtil.getString(R.string.add_to_shelf));
            addShelfBtn.setTextColor(textSecondaryColor);
            bottomAddShelfBtn.setText(ResourceUtil.getString(R.string.add_to_shelf));
            bottomAddShelfBtn.setTextColor(textSecondaryColor);
        }
    }

    // ---- 布局初始化 ----
    private View createContentView() {
        // Sets colours, the location buffer, tabHeight and topInset first. initContentViews reads
        // tabHeight and topInset for the sticky strip, so they must be set before it runs.
        textPrimaryColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        textSecondaryColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        locationInWindow = new int[2];
        tabHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        topInset = AppConstants.STATUS_BAR_HEIGHT;

        rootLayout = new FrameLayout(getContext());

        // initTopViews must run first. It adds mainLayout beneath recyclerContainer and creates
        // bottomAddShelfBtn, which updateShelfState touches at the end of initContentViews.
        initTopViews();
        initContentViews();

        return rootLayout;
    }

    /**
     * Returns the stroke width, stroke colour, corner radius and fill colour for one of the list
     * page's two buttons. true selects the add-to-shelf set (the "2" stroke fields) and false the
     * read-now set (the "1" stroke fields).
     */
    private Quad<Integer, Integer, Integer, Integer> getRoundBgParams(boolean isAddShelf) {
        ThemeStyle theme = mPresenter.getThemeStyle("page");
        ThemeStyle defaultTheme = mPresenter.getConfig();
        // 未配置的圆角和底色取默认主题的值
        if (isAddShelf) {
            // A radius of zero or below falls back to the default theme's strokeRadius. For
            // example, strokeRadius2 of 0 with a default of 24 gives 24, while 16 stays 16.
            int radius = theme.strokeRadius2 <= 0 ? defaultTheme.strokeRadius : theme.strokeRadius2;
            // A fill equal to the UNSET_COLOR marker means the page theme left it unset, so the
            // default theme's colour is used instead.
            int bgColor = theme.strokeFillColor == BookDetailConstants.UNSET_COLOR
                    ? defaultTheme.colorFloatContentCard : theme.strokeFillColor;
            return new Quad<>(theme.strokeWidth2, theme.strokeColor2, radius, bgColor);
        }
        int radius = theme.strokeRadius1 <= 0 ? defaultTheme.strokeRadius : theme.strokeRadius1;
        int bgColor = theme.strokeFillColor1 == BookDetailConstants.UNSET_COLOR
                ? defaultTheme.colorMainMain : theme.strokeFillColor1;
        return new Quad<>(theme.strokeWidth1, theme.strokeColor1, radius, bgColor);
    }

    /**
     * Builds the scroll-page body, which showBookInfo reveals. It is a vertical layout of the
     * title bar row, a weighted scroll area and the bottom bar.
     */
    private void initTopViews() {
        int headerHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        int bottomH = ResourceUtil.getDimen(R.dimen.dp_56);
        scrollThreshold = ResourceUtil.getDimen(R.dimen.dp_70);
        textPrimaryColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        textSecondaryColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        bottomBgColor = ResourceUtil.getColor(R.color.Bg_ContentCard_Bk);
        bottomBtnColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);

        mainLayout = new LinearLayout(getContext());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Hidden until showBookInfo. The list page's container covers it anyway because it is
        // added later.
        mainLayout.setVisibility(View.GONE);
        mainLayout.setBackgroundColor(bottomBgColor);
        rootLayout.addView(mainLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        actionBar = new LinearLayout(getContext());
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams actionLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // Placed below the status bar, with a left margin of one header height that leaves a
        // square slot at the start of the row.
        actionLp.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        actionLp.leftMargin = headerHeight;
        mainLayout.addView(actionBar, actionLp);

        // 书籍标题
        titleText = new BKNTextView(getContext());
        titleText.setVisibility(View.INVISIBLE);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextAppearance(getContext(), R.style.Text_Header3);
        titleText.setTextColor(AppConstants.COLOR_TEXT_80);
        titleText.setSingleLine();
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams screenTitleLp = new LinearLayout.LayoutParams(0, headerHeight, 1f);
        actionBar.addView(titleText, screenTitleLp);

        // When the home icon is shown it takes the right end of the row. Otherwise titleText gets
        // right padding equal to the left margin, so the centred title stays centred on screen.
        if (shouldShowShare()) {
            // The icon can be null. In that case no home view is added and the title keeps no
            // right padding, so it sits slightly off centre.
            Drawable drawable = HomeTabHelper.getMainTabIcon();
            if (drawable != null) {
                drawable.setColorFilter(AppConstants.COLOR_TEXT_80, PorterDuff.Mode.SRC_IN);

                BKNImageView header = new BKNImageView(getContext());
                header.setPadding(AppConstants.DP_12, ResourceUtil.getDimen(R.dimen.dp_14),
                        AppConstants.DP_12, ResourceUtil.getDimen(R.dimen.dp_14));
                header.setImageDrawable(drawable);

                LinearLayout.LayoutParams bookshelfLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight);
                actionBar.addView(header, bookshelfLp);

                header.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        HomeTabHelper.backToHome();
                    }
                });
            }
        } else {
            titleText.setPadding(0, 0, headerHeight, 0);
        }

        // Height 0 with weight 1 makes the scroll area fill whatever the action bar and bottom bar
        // leave.
        scrollView = new BKNScrollView(getContext());
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        mainLayout.addView(scrollView, scrollLp);
        LinearLayout scrollContent = new LinearLayout(getContext());
        scrollContent.setPadding(0, AppConstants.DP_8, 0, AppConstants.DP_8);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollView.addView(scrollContent, contentLp);

        headInfoView = new HeadInfoView(getContext());
        LinearLayout.LayoutParams headLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headLp.leftMargin = headLp.rightMargin = AppConstants.DP_8;
        scrollContent.addView(headInfoView, headLp);

        catalogueView = new CatalogueView(getContext());
        LinearLayout.LayoutParams catalogueLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        catalogueLp.leftMargin = catalogueLp.topMargin = catalogueLp.rightMargin = AppConstants.DP_8;
        scrollContent.addView(catalogueView, catalogueLp);

        firstItemView = new BookHorizontalItemView(getContext());
        LinearLayout.LayoutParams itemALp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollContent.addView(firstItemView, itemALp);

        secondItemView = new BookHorizontalItemView(getContext());
        LinearLayout.LayoutParams itemBLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollContent.addView(secondItemView, itemBLp);

        // 底部区域：加入书架 + 开始播放
        bottomBar = new LinearLayout(getContext());
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        // Adds DP_12 of bottom padding and height when there is no current activity or its
        // navigation bar is hidden, and 0 when the bar is visible. The same rule is used for the
        // list page's button row.
        int navBar = AppConstants.DP_12;
        if (AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity())) {
            navBar = 0;
        }
        bottomBar.setPadding(AppConstants.HORIZONTAL_PADDING, AppConstants.DP_9,
                AppConstants.HORIZONTAL_PADDING, AppConstants.DP_9 + navBar);
        LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bottomH + navBar);
        mainLayout.addView(bottomBar, bottomLp);

        // Its text and colour are set by updateShelfState, and its click handler is bound in
        // bindListeners.
        bottomAddShelfBtn = new BKNTextView(getContext());
        bottomAddShelfBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        bottomAddShelfBtn.setGravity(Gravity.CENTER);
        bottomAddShelfBtn.setBackground(
                ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20));
        LinearLayout.LayoutParams addLp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        addLp.rightMargin = AppConstants.DP_12;
        bottomBar.addView(bottomAddShelfBtn, addLp);

        playNowBtn = new BKNTextView(getContext());
        playNowBtn.setText(ResourceUtil.getString(R.string.play_now));
        playNowBtn.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        playNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        playNowBtn.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams playLp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        bottomBar.addView(playNowBtn, playLp);
    }

    /**
     * Builds the list-page body over mainLayout: the background image, the list, the sticky strip,
     * the bottom button row, the accent image and, optionally, the home icon, in that z-order.
     */
    private void initContentViews() {
        int bottomH = ResourceUtil.getDimen(R.dimen.dp_56);

        recyclerContainer = new FrameLayout(getContext());
        rootLayout.addView(recyclerContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The presenter is passed to the adapter, and every item type is registered before the
        // list gets the adapter or any items.
        adapter = new BaseAdapter();
        adapter.setPresenter(mPresenter);
        bindViewHolders(adapter);

        // 背景图
        backgroundImage = new BKNImageView(getContext());
        // FIT_START pins the image to the top. The scroll listener shifts it up by scrollOffset so
        // it moves with the list.
        backgroundImage.setScaleType(ImageView.ScaleType.FIT_START);
        recyclerContainer.addView(backgroundImage, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 列表
        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setFooterBottomMargin(ResourceUtil.getDimen(R.dimen.dp_80));
        recyclerView.setAdapter(adapter);
        recyclerView.hideEnd();
        recyclerContainer.addView(recyclerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 顶部贴附标题栏
        stickyHeader = new RelativeLayout(getContext());
        recyclerContainer.addView(stickyHeader, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, tabHeight + topInset));

        // 贴附后显示的【书籍名称】
        stickyTitle = new BKNTextView(getContext());
        stickyTitle.setVisibility(View.GONE);
        stickyTitle.setGravity(Gravity.CENTER);
        // Equal left and right padding of tabHeight keep the centred title clear of the title bar
        // icons. The top padding pushes it below the status bar.
        stickyTitle.setPadding(tabHeight, topInset, tabHeight, 0);
        stickyTitle.setTextAppearance(getContext(), R.style.Text_Header3);
        stickyTitle.setTextColor(AppConstants.COLOR_TEXT_80);
        stickyTitle.setSingleLine();
        stickyTitle.setEllipsize(TextUtils.TruncateAt.END);
        stickyHeader.addView(stickyTitle, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, tabHeight + topInset));

        // 底部按钮栏
        buttonLayout = new LinearLayout(getContext());
        buttonLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        int navBar = AppConstants.DP_12;
        if (AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity())) {
            navBar = 0;
        }
        buttonLayout.setPadding(AppConstants.HORIZONTAL_PADDING, AppConstants.DP_10,
                AppConstants.HORIZONTAL_PADDING, AppConstants.DP_10 + navBar);
        FrameLayout.LayoutParams rowLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bottomH + navBar);
        // Anchored to the bottom over the list rather than below it, which is why the list has an
        // enlarged footer margin.
        rowLp.gravity = Gravity.BOTTOM;
        recyclerContainer.addView(buttonLayout, rowLp);

        // Two equal button widths separated by a DP_12 gap. For example, a 1080 px screen with 48
        // px padding and a 36 px gap gives (1080 − 96 − 36) / 2 = 474.
        int width = (ScreenUtil.getScreenWidth() - AppConstants.HORIZONTAL_PADDING * 2
                - AppConstants.DP_12) / 2;
        // 左侧：加入书架
        addShelfContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams addShelfLp = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayout.addView(addShelfContainer, addShelfLp);

        addShelfBgImage = new BKNImageView(getContext());
        addShelfBgImage.setVisibility(View.GONE);
        addShelfBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams coverLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This parameter object is already attached to addShelfContainer. Setting its margin here
        // creates the DP_12 gap before read-now.
        addShelfLp.rightMargin = AppConstants.DP_12;
        addShelfContainer.addView(addShelfBgImage, coverLp);

        addShelfBtn = new BKNTextView(getContext());
        addShelfBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        addShelfBtn.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams addShelfBgLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addShelfContainer.addView(addShelfBtn, addShelfBgLp);


        // 右侧：立即阅读
        readNowContainer = new FrameLayout(getContext());
        LinearLayout.LayoutParams readNowLp = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.MATCH_PARENT);
        buttonLayout.addView(readNowContainer, readNowLp);

        readNowBgImage = new BKNImageView(getContext());
        readNowBgImage.setVisibility(View.GONE);
        readNowBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams shelfLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        readNowContainer.addView(readNowBgImage, shelfLp);


        readNowBtn = new BKNTextView(getContext());
        readNowBtn.setText(ResourceUtil.getString(R.string.read_now));
        readNowBtn.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        readNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        readNowBtn.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams readLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        readNowContainer.addView(readNowBtn, readLp);

        // WRAP_CONTENT placeholder parameters. updateContent replaces the size, margins and
        // gravity when the theme provides an accent.
        accentImage = new BKNImageView(getContext());
        accentImage.setVisibility(View.GONE);
        accentImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recyclerContainer.addView(accentImage, bgLp);

        // 顶部返回首页按钮
        if (shouldShowShare()) {
            homeView = new BKNImageView(getContext());
            homeView.setPadding(AppConstants.DP_12, ResourceUtil.getDimen(R.dimen.dp_14)
                    , AppConstants.DP_12, ResourceUtil.getDimen(R.dimen.dp_14));

            Drawable drawable = HomeTabHelper.getMainTabIcon();
            if (drawable != null) {
                drawable.setColorFilter(AppConstants.COLOR_TEXT_80, PorterDuff.Mode.SRC_IN);
            }
            homeView.setImageDrawable(drawable);
            homeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    HomeTabHelper.backToHome();
                }
            });
            FrameLayout.LayoutParams shareLp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight);
            shareLp.topMargin = topInset;
            shareLp.gravity = Gravity.END;
            recyclerContainer.addView(homeView, shareLp);
        }

        // Left edge of the read-now container: padding plus gap plus one button width. With the
        // example above, 48 + 36 + 474 = 558.
        coverLeftOffset = AppConstants.HORIZONTAL_PADDING + AppConstants.DP_12 + width;

        // Both add-to-shelf labels exist by this point, so their initial text can be set from the
        // shelf state.
        updateShelfState();
    }

    /**
     * False only when the app is on its home tab and this is the only fragment in the wrapper. In
     * every other case the home icon is built.
     */
    private boolean shouldShowShare() {
        return !(HomeTabHelper.isOnHome() && getFragmentManagerWrapper().getFragmentCount() <= 1);
    }


    /**
     * Maps each feed view type to its holder class. An item whose type is not registered here has
     * no holder on this page.
     */
    private void bindViewHolders(BaseAdapter adapter) {
        adapter.registerItemType(ViewTypes.SKIN_BOOK_TOPIC, SkinBookTopicViewHolder.class);
        adapter.registerItemType(ViewTypes.BOOK_COMMENT_TOPIC, BookCommentTopicViewHolder.class);
        adapter.registerItemType(ViewTypes.BOOK_DETAIL_AUTHOR_WORK, BookDetailAuthorWorkViewHolder.class);
        adapter.registerItemType(ViewTypes.BOOK_DETAIL_HORIZONTAL, BookDetailHorizontalViewHolder.class);
        adapter.registerItemType(ViewTypes.SKIN_BOOK_DETAIL_TALK, SkinBookDetailTalkViewHolder.class);
        adapter.registerItemType(ViewTypes.FIRST_CHAPTER_CONTENT, FirstChapterContentViewHolder.class);
        adapter.registerItemType(ViewTypes.BOOK_DETAIL_SMALL, BookDetailSmallViewHolder.class);
        adapter.registerItemType(ViewTypes.INSERT_ALBUM, InsertAlbumViewHolder.class);
        adapter.registerItemType(ViewTypes.BOOK_DETAIL_LARGE, BookDetailLargeViewHolder.class);
        adapter.registerItemType(ViewTypes.BOOK_DETAIL_SINGLE_PIC, BookDetailSinglePicVIewHolder.class);

    }

    /**
     * Must run after pageView exists because it sets the page's refresh listener. It also needs
     * every view created by createContentView.
     */
    private void bindListeners() {
        addShelfContainer.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Acts only when the book is not on the shelf yet and the presenter's book is
                // loaded. A click on an already shelved book does nothing.
                if (!BookShelfManager.isOnShelf(mPresenter.bookId)
                        && mPresenter.book != null) {
                    int count = mPresenter.book.chapterNum;
                    // A book with zero chapters is refused with a toast, and the talk event below
                    // is not published.
                    if (count == 0) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                        return;
                    }
                    // addBook returning 1 counts as success. The list button passes 1 as the last
                    // argument, where the scroll-page button passes 2.
                    boolean success = BookShelfManager.addBook(
                            mPresenter.bookId,
                            mPresenter.book.title,
                            mPresenter.book.coverUrl,
                            count,
                            mPresenter.book.isFinished(),
                            true, 1
                    ) == 1;
                    if (success) {
                        addShelfBtn.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
                        addShelfBtn.setTextColor(textPrimaryColor);
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.add_to_shelf_fail));
                    }
                    // Published after every add attempt, whether it succeeded or failed.
                    mPresenter.publishBookTalk("加入书架", null, null);
                }
            }
        });

        // Publishes the talk event before checking chapters, so it is sent even when reading
        // cannot start.
        readNowContainer.setOnClickListener(view -> {
            mPresenter.publishBookTalk("立即阅读", null, null);
            if (mPresenter.book != null && mPresenter.book.chapterNum != 0) {
                AppRouter.startReading(mPresenter.bookId);
            } else {
                ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
            }
        });

        // Same behaviour as the read-now container, so the decorative image acts as part of the
        // button.
        accentImage.setOnClickListener(view -> {
            mPresenter.publishBookTalk("立即阅读", null, null);
            if (mPresenter.book != null && mPresenter.book.chapterNum != 0) {
                AppRouter.startReading(mPresenter.bookId);
            } else {
                ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
            }
        });

        // With no valid network it shows the error state without requesting. Otherwise it reloads
        // through the presenter, which later calls one of the show methods.
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showError();
                return;
            }
            mPresenter.loadBookDetail();
        });

        // Loading more is a no-op here. showInsertItem appends and finishLoadMore shows the retry
        // footer.
        recyclerView.setLoadMoreListener(new BaseRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (!(manager instanceof LinearLayoutManager)) {
                    return;
                }
                // The sticky title is updated only while position 0 is the first visible item.
                // After the head scrolls fully away, the title keeps its last state.
                int firstPosition = ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
                if (firstPosition == 0) {
                    View view = recyclerView.getChildAt(0);
                    if (view instanceof BookDetailHeadSmallView || view instanceof BookDetailHeadLargeView) {
                        TextView tv = view instanceof BookDetailHeadSmallView ? ((BookDetailHeadSmallView) view).bookNameView
                                : ((BookDetailHeadLargeView) view).bookNameView;
                        tv.getLocationInWindow(locationInWindow);
                        int viewTop = locationInWindow[1];
                        // Compares the book name's window top with the header bottom minus the
                        // name's own height. For example, with tabHeight 132, topInset 72 and a 60
                        // px name, the threshold is 144, so a top of 140 shows the title.
                        int threshold = tabHeight + topInset - tv.getHeight();
                        // 书名滚出顶部栏后显示贴附标题
                        if (viewTop < threshold) {
                            // The visibility checks make the fade-in and icon recolour run once
                            // per crossing instead of on every scroll event.
                            if (stickyTitle.getVisibility() == View.GONE) {
                                stickyTitle.setVisibility(View.VISIBLE);
                                updateIcons(true);
                                AnimUtil.animateAlphaSimple(stickyTitle, 200L, 0f, 1f);
                            }
                        } else {
                            if (stickyTitle.getVisibility() == View.VISIBLE) {
                                updateIcons(false);
                                stickyTitle.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
        });

        // A separate listener keeps the running scroll total that the background image follows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // scrollOffset is a sum of deltas, not a position read from the list. It stays
                // correct only because onCreateView and the animator reset it to 0 whenever the
                // list returns to the top.
                scrollOffset = scrollOffset + dy;
                backgroundImage.setTranslationY(-scrollOffset);
            }
        });

        // Mirrors the list page's add button but reads presenter.bookInfo, and on success updates
        // only its own label.
        bottomAddShelfBtn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (!BookShelfManager.isOnShelf(mPresenter.bookId)
                        && mPresenter.bookInfo != null) {
                    int count = mPresenter.bookInfo.chapterNum;
                    if (count == 0) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                        return;
                    }
                    boolean success = BookShelfManager.addBook(
                            mPresenter.bookId,
                            mPresenter.bookInfo.title,
                            mPresenter.bookInfo.coverUrl,
                            count,
                            mPresenter.bookInfo.isFinished(),
                            true, 2
                    ) == 1;
                    if (success) {
                        bottomAddShelfBtn.setText(ResourceUtil.getString(R.string.already_add_to_shelf));
                        bottomAddShelfBtn.setTextColor(textPrimaryColor);
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.add_to_shelf_fail));
                    }
                    mPresenter.publishBookTalk("加入书架", null, null);
                }
            }

        });

        // Starts audio playback with the book's id, title and cover when bookInfo has chapters.
        // Otherwise it shows the no-chapter toast after the talk event has been published.
        playNowBtn.setOnClickListener(view -> {
            mPresenter.publishBookTalk("立即阅读", null, null);
            if (mPresenter.bookInfo != null && mPresenter.bookInfo.chapterNum != 0) {
                AppRouter.playAudio(mPresenter.bookId, mPresenter.bookInfo.title,
                        mPresenter.bookInfo.coverUrl);
            } else {
                ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
            }

        });

        // The title bar text shows once the scroll passes scrollThreshold and hides again at or
        // below it. The visibility checks skip redundant updates.
        scrollView.setOnScrollChangedListener(new BKNScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scrollY) {
                if (scrollY > scrollThreshold && titleText.getVisibility() == View.INVISIBLE) {
                    titleText.setVisibility(View.VISIBLE);
                } else if (scrollY <= scrollThreshold && titleText.getVisibility() == View.VISIBLE) {
                    titleText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Applies the "page" theme to the list page's button row, buttons, accent image and background
     * once. Later calls return at once until onCreateView resets the flag.
     */
    private void updateContent() {
        if (isContentLoaded) {
            return;
        }
        isContentLoaded = true;

        ThemeStyle theme = mPresenter.getThemeStyle("page");

        // The row's colour comes from the page theme, replacing the resource colour set when the
        // row was built.
        buttonLayout.setBackgroundColor(theme.buttonLayoutBgColor);

        // A stroke image replaces the drawn border. The button then gets a zero-width shape with
        // the theme's radius and the unset fill marker, on top of the image.
        if (theme.strokeImgDrawable != null) {
            addShelfBgImage.setVisibility(View.VISIBLE);
            addShelfBgImage.setImageDrawable(theme.strokeImgDrawable);
            addShelfBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, theme.strokeRadius, BookDetailConstants.UNSET_COLOR));
        } else {
            addShelfBgImage.setVisibility(View.GONE);

            // 底部按钮：加入书架
            {
                // Without an image, the border and fill come from getRoundBgParams, which fills in
                // defaults for an unset radius or fill.
                Quad<Integer, Integer, Integer, Integer> params =
                        this.getRoundBgParams(true);
                addShelfBtn.setBackground(ImageUtil.getShapeRoundBg(
                        params.first, params.second, params.third, params.fourth));
            }
        }
        // 底部按钮：立即阅读

        updateReadNowButton();


        // 装饰图
        if (theme.accentBitmap != null
                && theme.accentWidth > 0 && theme.accentHeight > 0) {
            // The parameter object is edited in place. With gravity BOTTOM, a theme offset Y of 4
            // gives a bottom margin of DP_10 − 4, and the left margin is coverLeftOffset plus
            // offset X.
            accentImage.setVisibility(View.VISIBLE);
            accentImage.setImageBitmap(theme.accentBitmap);
            FrameLayout.LayoutParams bgLp = (FrameLayout.LayoutParams) accentImage.getLayoutParams();
            bgLp.width = theme.accentWidth;
            bgLp.height = theme.accentHeight;
            bgLp.leftMargin = coverLeftOffset + theme.accentOffsetX;
            bgLp.bottomMargin = AppConstants.DP_10 - theme.accentOffsetY;
            bgLp.gravity = Gravity.BOTTOM;
        }
        // When the theme has no screen background the image stays empty.
        Bitmap screenBg = theme.screenBgBitmap;
        if (screenBg != null) {
            // Tile mode 1 repeats the bitmap across the screen, and any other value shows it once
            // at the top with FIT_START.
            if (theme.pageBgTileMode == 1) {
                backgroundImage.setImageDrawable(createTiledBackground(screenBg));
            } else {
                backgroundImage.setImageBitmap(screenBg);
            }
        }

        // Icons start in the state with the sticky title hidden.
        updateIcons(false);
    }


    /**
     * Styles the list page's read-now button. The order is the theme's stroke image first, then
     * the VIP look when the presenter has the privilege and the book is a VIP-level book, then the
     * plain themed look.
     */
    public void updateReadNowButton() {
        ThemeStyle theme = mPresenter.getThemeStyle("page");
        // A theme image overrides the VIP styling entirely, even for a VIP-level book.
        if (theme.strokeImg2Drawable != null) {
            readNowBgImage.setVisibility(View.VISIBLE);
            readNowBgImage.setImageDrawable(theme.strokeImg2Drawable);
            readNowBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, theme.strokeRadius, BookDetailConstants.UNSET_COLOR));

        } else {
            readNowBgImage.setVisibility(View.GONE);
            // Needs presenter.book, so on the scroll page, where only bookInfo is set, this branch
            // never applies.
            if (mPresenter.hasPrivilege
                    && mPresenter.book != null && mPresenter.book.vipLevelBook) {
                final String vipEndStr = ResourceUtil.getString(R.string.vip_btn_open_vip_book_end);
                FontUtil.setVipHighlight(readNowBtn, vipEndStr, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
                readNowBtn.getPaint().setFakeBoldText(true);

                // The colours arrive through a callback. On failure a fixed VIP drawable and text
                // colour are used.
                ColorHelper.fetchColorValue(mPresenter.book.vipColorKey, new ColorHelper.ColorCallback() {
                    @Override
                    public void onFailed() {
                        readNowBtn.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_vip_choose_radius));
                        readNowBtn.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));
                    }

                    @Override
                    public void onSuccess(String colorValue) {
                        // Entries 5 and 6 of the fetched colour list are the gradient's start and
                        // end, and entry 4 is the text colour. Each falls back to a resource
                        // colour when missing.
                        int colorStart = ColorHelper.parseColorFromList(colorValue, 5,
                                ResourceUtil.getColor(R.color.VIP_Choose_start));
                        int colorEnd = ColorHelper.parseColorFromList(colorValue, 6,
                                ResourceUtil.getColor(R.color.VIP_Choose_end));

                        GradientDrawable gradient = new GradientDrawable(
                                GradientDrawable.Orientation.LEFT_RIGHT,
                                new int[]{colorStart, colorEnd}
                        );
                        // All eight radii, one x and y pair per corner, use DP_400 for fully
                        // rounded ends.
                        gradient.setCornerRadii(new float[]{
                                AppConstants.DP_400, AppConstants.DP_400,
                                AppConstants.DP_400, AppConstants.DP_400,
                                AppConstants.DP_400, AppConstants.DP_400,
                                AppConstants.DP_400, AppConstants.DP_400
                        });

                        readNowBtn.setBackground(gradient);

                        int colorTextVip = ColorHelper.parseColorFromList(colorValue, 4,
                                ResourceUtil.getColor(R.color.Text_VIPText_L));
                        readNowBtn.setTextColor(colorTextVip);
                    }
                });
            } else {
                // Explicitly undoes the bold, size, text, background and colour that a previous
                // VIP styling may have left. This matters because onResume re-runs this method
                // when the privilege changes.
                readNowBtn.getPaint().setFakeBoldText(false);
                readNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
                readNowBtn.setText(
                        ResourceUtil.getString(R.string.read_now));

                Quad<Integer, Integer, Integer, Integer> params =
                        this.getRoundBgParams(false);
                readNowBtn.setBackground(ImageUtil.getShapeRoundBg(
                        params.first, params.second, params.third, params.fourth));
                readNowBtn.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
            }
        }


    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
    }

    /**
     * Styles the scroll page's play button. It uses the VIP look when the presenter has the
     * privilege and bookInfo is a VIP-level book, and the plain look otherwise.
     */
    public void updatePlayNowButton() {
        if (mPresenter.hasPrivilege
                && mPresenter.bookInfo != null && mPresenter.bookInfo.vipLevelBook) {
            FontUtil.setVipHighlight(playNowBtn, ResourceUtil.getString(R.string.vip_btn_open_audio_free), ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
            playNowBtn.getPaint().setFakeBoldText(true);

            // Same colour list layout as the read-now button: entries 5 and 6 form the gradient
            // and entry 4 the text colour, each with resource fallbacks.
            ColorHelper.fetchColorValue(mPresenter.bookInfo.vipColorKey, new ColorHelper.ColorCallback() {
                @Override
                public void onFailed() {
                    playNowBtn.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_vip_choose_radius));
                    playNowBtn.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText_L));
                }

                @Override
                public void onSuccess(String colorValue) {
                    int startColor = ColorHelper.parseColorFromList(colorValue, 5,
                            ResourceUtil.getColor(R.color.VIP_Choose_start));
                    int endColor = ColorHelper.parseColorFromList(colorValue, 6,
                            ResourceUtil.getColor(R.color.VIP_Choose_end));
                    GradientDrawable drawable = new GradientDrawable(
                            GradientDrawable.Orientation.LEFT_RIGHT,
                            new int[]{
                                    startColor,
                                    endColor
                            }
                    );
                    drawable.setCornerRadii(new float[]{
                            AppConstants.DP_400, AppConstants.DP_400,
                            AppConstants.DP_400, AppConstants.DP_400,
                            AppConstants.DP_400, AppConstants.DP_400,
                            AppConstants.DP_400, AppConstants.DP_400});
                    playNowBtn.setBackground(drawable);

                    int textColor = ColorHelper.parseColorFromList(colorValue, 4,
                            ResourceUtil.getColor(R.color.Text_VIPText_L));
                    playNowBtn.setTextColor(textColor);
                }
            });
        } else {
            // The plain look resets everything the VIP look may have changed, so the method works
            // when switching either way.
            playNowBtn.getPaint().setFakeBoldText(false);
            playNowBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
            playNowBtn.setText(ResourceUtil.getString(R.string.play_now));
            // Uses bottomBtnColor, which is why showBookInfo calls this again after the cover
            // colours are extracted.
            playNowBtn.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.BUTTON_RADIUS, bottomBtnColor));
            playNowBtn.setTextColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        }
    }

    /**
     * 把图片按宽度边长平铺成覆盖整屏的背景。
     */
    public Drawable createTiledBackground(Bitmap bitmap) {
        // Requires a bitmap width above zero, since the width is the divisor for both tile counts.
        int bitmapWidth = bitmap.getWidth();
        int screenWidth = ScreenUtil.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();

        // The column count is the ceiling of the screen width over the bitmap width. For example,
        // a 400 px wide bitmap on a 1080 px screen gives (1080 + 399) / 400 = 3 columns.
        int countX = (screenWidth + bitmapWidth - 1) / bitmapWidth;
        // The row count is the floor of the screen height plus the status bar over the tile size,
        // plus one. For example, (2340 + 80) / 400 + 1 = 7 rows, giving a 1200 × 2800 bitmap.
        int countY = (screenHeight + topInset) / bitmapWidth + 1;
        final Bitmap bgBitmap = Bitmap.createBitmap(bitmapWidth * countX, bitmapWidth * countY, Bitmap.Config.ARGB_8888);

        Rect bitmapSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF bitmapDst = new RectF(0, 0, 0, 0);
        Canvas canvas = new Canvas(bgBitmap);

        // Every tile is a square with the bitmap's width as its side. The whole source is scaled
        // into each square, so a non-square bitmap is stretched vertically.
        int fixedSize = bitmapWidth;

        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {
                bitmapDst.left = x * fixedSize;
                bitmapDst.top = y * fixedSize;
                bitmapDst.right = x * fixedSize + fixedSize;
                bitmapDst.bottom = y * fixedSize + fixedSize;
                canvas.drawBitmap(bitmap, bitmapSrc, bitmapDst, null);
            }
        }

        // The result is one large ARGB_8888 bitmap of the full tiled area, which the background
        // image shows FIT_START and shifts with scrolling.
        return new BitmapDrawable(getContext().getResources(), bgBitmap);
    }

    // ---- 内容绑定 ----

    public void showContent(List<ListItem> items, boolean loadMore) {
        // Switches to the list page body and marks the page empty when the list is null or has no
        // items.
        mainLayout.setVisibility(View.GONE);
        recyclerContainer.setVisibility(View.VISIBLE);
        boolean empty = items == null || items.size() == 0;
        pageView.setEmptyState(empty);
        if (titleBar != null && titleBar.getRightViews() != null) {
            titleBar.getRightViews().size();
        }
        // An empty result leaves the adapter's previous items in place.
        if (!empty) {
            adapter.setItems(items);
            if (loadMore) {
                recyclerView.setFooterVisible(true);
            }
        }
        // The button row is shown again, reversing showError.
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the page's error view and hides the list page's bottom row.
     */
    public void showError() {
        pageView.showError();
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * 在列表末尾追加一个条目。
     */
    public void showInsertItem(ListItem item) {
        // Appends one item after the current ones and makes the footer and the button row visible.
        recyclerView.setFooterVisible(true);
        adapter.addItem(item);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the list footer into its retry state.
     */
    public void finishLoadMore() {
        recyclerView.showRetryFooter();
    }

    /**
     * Switches to the scroll page body and binds every section from presenter.bookInfo. If
     * bookInfo is null it only marks the page empty.
     */
    public void showBookInfo() {
        mainLayout.setVisibility(View.VISIBLE);
        recyclerContainer.setVisibility(View.GONE);
        if (mPresenter.bookInfo != null) {
            pageView.setEmptyState(false);

            // When the title bar has right views, the action bar's right margin is cleared on its
            // existing layout parameters.
            if (titleBar != null && titleBar.getRightViews() != null && titleBar.getRightViews().size() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionBar.getLayoutParams();
                params.rightMargin = 0;
            }

            titleText.setText(mPresenter.bookInfo.title);
            headInfoView.bindData(mPresenter);
            // Each optional section is hidden when its data is missing or empty, so a reused view
            // does not show stale content.
            if (mPresenter.topChapters != null && mPresenter.topChapters.size() > 0) {
                catalogueView.setVisibility(View.VISIBLE);
                catalogueView.bindData(mPresenter);
            } else {
                catalogueView.setVisibility(View.GONE);
            }
            if (mPresenter.guessLikeSection != null) {
                firstItemView.setVisibility(View.VISIBLE);
                firstItemView.bindData(mPresenter.guessLikeSection, mPresenter);
            } else {
                firstItemView.setVisibility(View.GONE);
            }
            if (mPresenter.hotSection != null) {
                secondItemView.setVisibility(View.VISIBLE);
                secondItemView.bindData(mPresenter.hotSection, mPresenter);
            } else {
                secondItemView.setVisibility(View.GONE);
            }

            // Styles the play button with the resource colours first. The cover callback below
            // styles it again with the derived colours.
            updatePlayNowButton();

            // Recolours the page from the cover's extracted colour once the bitmap arrives.
            // onDrawableLoaded does nothing.
            ImageLoader.loadPathFull(mPresenter.bookInfo.coverUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    // 用封面主色调整页面配色
                    BitmapUtil.extractColor(mPresenter.bookInfo.coverUrl, bitmap, 2, color -> {
                        // Keeps only the hue of the extracted colour and fixes saturation and
                        // lightness. For example, a hue of 210 gives a page colour of HSL(210,
                        // 0.5, 0.92) and a button colour of HSL(210, 0.7, 0.46).
                        float[] hsl = {0f, 0f, 0f};
                        ColorUtils.colorToHSL(color, hsl);
                        bottomBgColor = ColorUtils.HSLToColor(new float[]{hsl[0], 0.5f, 0.92f});
                        bottomBtnColor = ColorUtils.HSLToColor(new float[]{hsl[0], 0.7f, 0.46f});
                        // bottomBtnColor has just changed, so the play button is styled again to
                        // pick it up.
                        updatePlayNowButton();

                        firstItemView.setBackgroundColor(bottomBgColor);
                        secondItemView.setBackgroundColor(bottomBgColor);
                        mainLayout.setBackgroundColor(bottomBgColor);
                        headInfoView.applyThemeColor(hsl);
                        catalogueView.setThemeColor(hsl);
                        firstItemView.setThemeColor(hsl);
                        secondItemView.setThemeColor(hsl);

                        // The bottom bar gets an even lighter shade of the same hue, HSL(hue, 0.7,
                        // 0.97).
                        bottomBar.setBackgroundColor(ColorUtils.HSLToColor(new float[]{hsl[0], 0.7f, 0.97f}));
                    });

                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {

                }
            }, 256, 256, Bitmap.Config.ARGB_8888);

        } else {
            pageView.setEmptyState(true);
        }

    }

    /**
     * 切换顶部信息区显隐。
     **/
    public void toggleHeader() {
        // Flips the expected state before starting, because the animator's listener reads
        // isHeaderShown to choose the direction.
        isHeaderShown = !isHeaderShown;
        toggleAnimator.start();
    }

    /**
     * Reapplies the default theme's card background to the page and the sticky title and rebinds
     * all list items. The "page" styling in updateContent applies only on the first call per view.
     */
    public void refreshTheme() {
        ThemeStyle theme = mPresenter.getConfig();
        pageView.setBackgroundColor(theme.colorBgContentCardBk);
        adapter.notifyDataSetChanged();
        stickyTitle.setBackgroundColor(theme.colorBgContentCardBk);
        updateContent();
    }

    /**
     * Gestures are enabled only once the scroll-page data (bookInfo) is loaded.
     */
    @Override
    public boolean enableGesture() {
        return mPresenter.bookInfo != null;
    }

    /**
     * Reports the book id as a string under the key bookId.
     */
    @Override
    public JSONObject getPageKeys() {
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Resets the scroll total and the one-time theme flag, because a recreated view starts
        // scrolled to the top and unthemed.
        scrollOffset = 0;
        isContentLoaded = false;
        // createContentView runs as an argument here, so all views exist before pageView wraps
        // them.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        // The animator has to exist before any toggle or resume can start it.
        toggleAnimator = ValueAnimator.ofFloat(0, 1);
        toggleAnimator.setDuration(200);
        toggleAnimator.addUpdateListener(animatorUpdateListener);
        // Listeners are bound after pageView is created, since one of them is its refresh
        // listener.
        bindListeners();
        // Loading starts last so any result arrives after the views and listeners are ready.
        mPresenter.loadBookDetail();
        return pageView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the head banner while the page is not in the foreground.
        pauseHeadAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks VIP status on return, because it may have changed on another page. The check
        // runs only once some book data is loaded.
        if (mPresenter.book != null
                || mPresenter.bookInfo != null) {
            boolean hasVip = VipUtil.hasActiveVip(3);
            // Restyles only when the privilege actually changed. The list page's book takes
            // precedence over the scroll page's bookInfo.
            if (mPresenter.hasPrivilege != hasVip) {
                mPresenter.hasPrivilege = hasVip;
                if (mPresenter.book != null) {
                    updateReadNowButton();
                } else if (mPresenter.bookInfo != null) {
                    updatePlayNowButton();
                }
            }
        }
        // Restarts the banner and, if the head was left collapsed, expands it again.
        resumeHeadAnimation();
        // Refreshes the shelf labels in case the book was added or removed while away.
        updateShelfState();
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
    }

    @Override
    public String getPageName() {
        // Fixed page name, which reads "book detail page".
        return "书籍详情页";
    }

    @Override
    public String getSubtitle() {
        // The subtitle and the event id below return the same identifier.
        return "bookstore_bookdetailShow";
    }

    @Override
    public String getUmengEventId() {
        return "bookstore_bookdetailShow";
    }

}
