/*
 * Builds and drives the compact header of a book detail page. recycleItem inflates the layout,
 * caches the child views, and sizes and rounds the top picture area from the theme. unbindItem
 * then fills in the book text, author, labels and cover, and wires each tap to a route followed by
 * an openPage tracking call. startBanner, stopBanner and applyScrollProgress adjust the banner and
 * content afterwards. They, like unbindItem, rely on the views, config and sizes that recycleItem
 * stores first, so recycleItem must run before any of them. The config field holds whichever
 * ThemeStyle the latest recycleItem or unbindItem call received.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.skin.weiget.SkinFrameLayout;
import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.world.ui.view.BookAlbumBannerView;
import com.dralaro.reader.world.ui.view.BookDetailHeadRankView;
import com.dralaro.reader.world.ui.view.FoldTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.bookinfo.BookInfoFormatter;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.api.AppConstants;

import app.book.presenter.BookDetailPresenter;

import app.feed.AlbumHeaderItem;
import app.feed.TitleValueItem;

import listener.OnItemClickListener;

import app.theme.ThemeStyle;

import app.ui.StatusBarHelper;

/**
 * 书籍详情页头部视图
 **/

public class BookDetailHeadSmallView extends SkinFrameLayout<AlbumHeaderItem> {
    public ViewGroup topPicLayout;
    public FrameLayout catalogueLayout; // 目录区域
    public BKNTextView catalogueInfoView; // 目录信息

    public BookAlbumBannerView bannerView;
    public BKNTextView lookPicsView;
    public RoundImageView topImageView;
    /**
     * Title bar height, captured in recycleItem. unbindItem uses it as this view's top margin, and
     * applyScrollProgress scales it away as the banner expands.
     */
    public int topOffset;
    /**
     * Height the banner reaches when applyScrollProgress gets fraction 1.
     */
    public int screenHeight;
    /**
     * Banner height at rest, set in recycleItem to 9/16 of contentWidth.
     */
    public int picHeight;
    /**
     * How far the content block overlaps the bottom of the banner in applyScrollProgress.
     */
    public int contentOffset;
    public int iconSize;

    public ViewGroup contentLayout;
    public ViewGroup bookNameLayout;
    public BookCoverView coverView;
    public BKNTextView bookNameView;
    public BKNTextView authorNameView; // 作者名
    public BKNTextView bookInfoView; // 书籍信息
    public BookDetailHeadRankView rankView;
    public FoldTextView briefView; // 书籍简介
    public BKNLabelLayout labelLayout; // 书籍标签

    /**
     * Screen width minus the head-image margin and card padding on both sides; picHeight is
     * derived from it.
     */
    public int contentWidth;

    /**
     * Card horizontal padding from the last bound theme; startBanner restores it as side padding.
     */
    public int horizontalPadding;
    public ThemeStyle config;

    public BookDetailHeadSmallView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getTopPadding() {
        return AppConstants.DP_6;
    }

    @Override
    public void recycleItem(ThemeStyle style) {
        config = style;
        iconSize = AppConstants.DP_10;
        contentOffset = AppConstants.DP_16;
        int attrBottomIcon = AppConstants.DP_12;
        topOffset = StatusBarHelper.getTitleBarHeight();

        // Gives the view margin-capable params so its top margin can be set later in this class.
        ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(mp);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // children.
        inflater.inflate(R.layout.view_book_detail_head_small, this);
        topPicLayout = findViewById(R.id.layout_top_pic);
        bannerView = topPicLayout.findViewById(R.id.banner_view_small);
        topImageView = topPicLayout.findViewById(R.id.iv_top_img);
        lookPicsView = topPicLayout.findViewById(R.id.tv_look_book_pics);
        contentLayout = findViewById(R.id.layout_content);
        bookNameLayout = findViewById(R.id.ll_book_name);
        coverView = findViewById(R.id.book_cover);
        bookNameView = findViewById(R.id.tv_book_name);
        authorNameView = findViewById(R.id.tv_author_name);
        bookInfoView = findViewById(R.id.tv_book_info);
        rankView = findViewById(R.id.rankView);
        briefView = findViewById(R.id.tv_book_brief);
        labelLayout = findViewById(R.id.layout_labels);
        catalogueLayout = findViewById(R.id.layout_catalogue);
        catalogueInfoView = findViewById(R.id.tv_catalogue_info);

        // 目录信息显示区域右侧的小箭头
        Drawable blackArrow = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right,
                ResourceUtil.getColor(R.color.Reading_Text_40));
        // setCompoundDrawables uses the drawable's own bounds, so they are set explicitly: a
        // square of DP_12 on each side.
        blackArrow.setBounds(0, 0, attrBottomIcon, attrBottomIcon);
        catalogueInfoView.setCompoundDrawables(null, null, blackArrow, null);

        briefView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));

        // banner圆角设置
        float topLeftRadius;
        float topRightRadius;
        // Head-image radii from the theme win when either one is positive. Otherwise the card
        // stroke radii are reused.
        if (config.headImgRadiusTL > 0 || config.headImgRadiusTR > 0) {
            topLeftRadius = config.headImgRadiusTL;
            topRightRadius = config.headImgRadiusTR;
        } else {
            topLeftRadius = config.strokeRadiusTL;
            topRightRadius = config.strokeRadiusTR;
        }

        bannerView.setAutoPlay(true, 5_000);
        bannerView.setSideRadii(topLeftRadius, topRightRadius);
        topImageView.setTopBottomRadius(topLeftRadius, topRightRadius); // 图片顶部左右两侧圆角大小

        // Example: a 1080px screen with marginHorHeadImg 24 and paddingHor 36 gives 1080 - 120 =
        // 960, and 0.5625 (9/16) makes picHeight 540.
        contentWidth = ScreenUtil.getScreenWidth() - (config.marginHorHeadImg + config.paddingHor) * 2;
        picHeight = (int) (contentWidth * 0.5625);
        // Height and margins are written straight into the existing params and take effect on the
        // next layout pass.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topPicLayout.getLayoutParams();// 小图Banner
        lp.height = picHeight;
        lp.topMargin = config.marginTopHeadImg;
        lp.leftMargin = lp.rightMargin = config.marginHorHeadImg;

        // Radii come in x/y pairs ordered top-left, top-right, bottom-right, bottom-left, so only
        // the top corners are rounded.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        drawable.setCornerRadii(new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius, 0, 0, 0, 0});
        topPicLayout.setBackground(drawable);

        // Prefers the current activity's decor view height and falls back to the screen height
        // when no activity is available.
        if (AbsAppHelper.getCurActivity() != null) {
            screenHeight = AbsAppHelper.getCurActivity().getWindow().getDecorView().getHeight();
        } else {
            screenHeight = ScreenUtil.getScreenHeight();
        }

        lookPicsView = findViewById(R.id.tv_look_book_pics);
        lookPicsView.setBackground(ImageUtil.getShapeRoundBg(0, 0,
                AppConstants.DP_20, ResourceUtil.getColor(R.color.Reading_Text_40)));
        Drawable whiteArrow = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down,
                ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
        whiteArrow.setBounds(0, 0, iconSize, iconSize);
        lookPicsView.setCompoundDrawables(null, null, whiteArrow, null);

        // Pushes the look-pictures button down by the same amount as its arrow icon size.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lookPicsView.getLayoutParams();
        flp.topMargin = iconSize;

        lookPicsView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Acts only when the presenter is a BookDetailPresenter whose view is a
                // BookDetailFragment. The button hides, the fragment toggles the header, and this
                // view drops its left, right and top padding and its top margin.
                if (presenter instanceof BookDetailPresenter && ((BookDetailPresenter) presenter).getView() instanceof BookDetailFragment) {
                    lookPicsView.setVisibility(View.GONE);
                    ((BookDetailPresenter) presenter).getView().toggleHeader();
                    setPadding(0, 0, 0, getPaddingBottom());
                    ((MarginLayoutParams) getLayoutParams()).topMargin = 0;
                }
            }
        });
    }

    @Override
    public void unbindItem(ThemeStyle style, AlbumHeaderItem item) {
        config = style;
        horizontalPadding = style.paddingHor;

        /*小图*/
        bookNameView.setText(item.book.title);
        authorNameView.setText(item.book.author);
        rankView.bind(item, false);
        briefView.setText(item.book.description);
        catalogueInfoView.setText(item.summary);
        // The info text is ellipsized to the screen width minus card padding and margin on both
        // sides.
        BookInfoFormatter.setEllipsizedInfo(bookInfoView, item.book,
                ScreenUtil.getScreenWidth() - (style.paddingHor + style.marginHor) * 2, false);

        // An author id makes the name look like a link, with a theme-coloured arrow. Without one
        // the arrow is cleared and the name turns grey, and the click handler below then does
        // nothing.
        if (!TextUtils.isEmpty(item.book.authorId)) {
            Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, style.colorMainMain);
            drawable.setBounds(0, 0, iconSize, iconSize);
            authorNameView.setCompoundDrawables(null, null, drawable, null);
            authorNameView.setTextColor(style.colorMainMain);
        } else {
            authorNameView.setCompoundDrawables(null, null, null, null);
            authorNameView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        }
        // The label row shows only with at least one info item; a null or empty list hides it. The
        // label click handler indexes this same list.
        if (item.infoItems != null && item.infoItems.size() > 0) {
            labelLayout.setLabelStyle(style.colorMainMain);
            labelLayout.setLabels(item.infoItems, 3);
            labelLayout.setVisibility(View.VISIBLE);
        } else {
            labelLayout.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        List<InsertAlbumBean.AlbumItem> albumItemList = item.albums;
        int size = albumItemList != null ? albumItemList.size() : 0;
        boolean coverShow = !TextUtils.isEmpty(item.book.coverUrl);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        bookNameLayout.setPadding(0, 0, 0, 0);
        // Each bind collapses the header: the picture area is hidden, this view sits one title bar
        // height from the top, and the content block has no extra offset.
        topPicLayout.setVisibility(View.GONE);
        mp.topMargin = topOffset;
        lp.topMargin = 0;

        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_81));
        coverView.setImageWithIcon(item.book.coverUrl, false);
        // Tapping the cover opens the reader, unless the book has zero chapters. In that case only
        // a toast appears and nothing is tracked.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.book.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }

                AppRouter.startReading(item.book.bookId);
                if (presenter instanceof BookDetailPresenter) {
                    openPage("");
                }
            }
        });
        authorNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (!TextUtils.isEmpty(item.book.authorId)) {
                    AppRouter.openUserHome(item.book.authorId);
                    openPage("");
                }
            }
        });
        // Listeners are replaced on every bind, so each one captures the current item.
        labelLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                TitleValueItem labelItem = item.infoItems.get(position);
                // A label with a nonzero count and a non-empty detail link jumps to that link. Any
                // other label opens the tag detail page built from its name and value.
                if (labelItem.count != 0 && !TextUtils.isEmpty(labelItem.detail)) {
                    AppRouter.jump(labelItem.detail);
                    openPage("");
                } else {
                    AppRouter.openTagDetail(labelItem.name, labelItem.value, true);
                    openPage("");
                }
            }
        });
        catalogueLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Same zero-chapter guard as the cover: a book without chapters opens no catalogue
                // and is not tracked.
                if (item.book.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }

                AppRouter.openReadCatalogue(item.book.bookId);
                openPage("");
            }
        });
    }

    /**
     * 返回banner当前展示的图片数据
     */
    @Nullable
    public InsertAlbumBean.AlbumItem getCurrentAlbumItem() {
        // Delegates to the banner and may return null.
        return bannerView.getCurrentItem();
    }

    /**
     * 停止banner轮播
     */
    public void stopBanner() {
        // Autoplay is stopped only when the banner holds at least one item; a null or empty list
        // leaves it untouched.
        ArrayList<InsertAlbumBean.AlbumItem> itemList = bannerView.items;
        if (itemList != null && itemList.size() > 0) {
            bannerView.stopAutoPlay();
        }
    }

    /**
     * 开始banner轮播并恢复左右边距
     */
    public void startBanner() {
        ArrayList<InsertAlbumBean.AlbumItem> itemList = bannerView.items;
        // With no items nothing changes. Otherwise autoplay resumes, the side padding returns to
        // the theme padding with zero top padding, and the look-pictures button shows again,
        // reversing that button's click handler.
        if (itemList != null && itemList.size() > 0) {
            bannerView.startAutoPlay();
            int paddingLeft = horizontalPadding;
            setPadding(paddingLeft, 0, paddingLeft, getPaddingBottom());
            lookPicsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 埋点 打开页面
     */
    public void openPage(@Nullable String type) {
        // Tracking happens only for a BookDetailPresenter; for any other presenter this is a
        // no-op. Every call in this class passes an empty type.
        if (presenter instanceof BookDetailPresenter) {
            ((BookDetailPresenter) presenter).publishBookTalk(type, null, null);
        }
    }

    /**
     * Interpolates between the resting header (fraction 0) and a full-height banner (fraction 1).
     * The fraction scales heights, margins and alpha directly, so it is expected to stay in that
     * range.
     */
    public void applyScrollProgress(float fraction) {
        // 滑动过程中对banner和非banner区域内容的动态变化处理
        int bannerExtraHeight = (int) ((screenHeight - picHeight) * fraction);
        topPicLayout.getLayoutParams().height = picHeight + bannerExtraHeight;
        topPicLayout.requestLayout();

        int contentViewPaddingTop = topOffset + config.paddingTopOffset;
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // The header's top margin shrinks from the title bar height plus the theme offset at
        // fraction 0 down to zero at fraction 1.
        mp.topMargin = (int) (contentViewPaddingTop * (1 - fraction));
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
        // The content block stays at the banner's bottom edge, overlapping it by contentOffset. It
        // also gains exactly what the header margin lost, so its position on screen moves only
        // with banner growth. It fades out as the fraction rises.
        lp.topMargin = picHeight + config.marginTopHeadImg
                - contentOffset + (int) (contentViewPaddingTop * fraction)
                + bannerExtraHeight;
        contentLayout.setAlpha(1 - fraction);
    }

    public BookDetailHeadSmallView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookDetailHeadSmallView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
