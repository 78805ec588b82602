/*
 * Builds the large header of a book detail page: a background picture area that shows either an
 * auto-playing album banner or a single cover image, with the title, author, rank, brief, labels,
 * catalogue entry and book info laid over it. initView inflates the layout, then posts a step that
 * sizes the background and both mask layers from the measured content height. bindData fills the
 * views and wires the clicks. Each banner transition, or each loaded cover, sends colors into
 * applyColors, which paints two stacked gradient masks and cross-fades between them. setPresenter
 * supplies the side margins and the target for click tracking, and onScroll stretches the
 * background as the header is pulled down.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.flowlayout.BKNLabelLayout;
import com.dralaro.reader.widget.view.CommonRadiusMaskView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.world.ui.view.BookAlbumBannerView;
import com.dralaro.reader.world.ui.view.BookDetailHeadRankView;
import com.dralaro.reader.world.ui.view.FoldTextView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import app.base.BasePresenter;
import app.model.BookInfo;
import app.feed.AlbumHeaderItem;
import app.feed.TitleValueItem;
import app.bookinfo.BookInfoFormatter;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import listener.OnItemClickListener;
import app.book.presenter.BookDetailPresenter;
import app.ui.AnimUtil;
import app.ui.BitmapUtil;
import app.ui.ImageHelper;

/**
 * Every constructor runs initView, so all child view references are set before setPresenter or
 * bindData can use them.
 */
public class BookDetailHeadLargeView extends FrameLayout {
    // 有动态效果的放大图
    public BookAlbumBannerView albumBannerView;
    // 静态放大图
    public BKNImageView bigImage;
    /**
     * Gets the same side margins as the other content blocks in setPresenter.
     */
    public ViewGroup bookInfoLayout;
    /**
     * Holds both background pictures; its height is set to contentHeight after the first layout
     * and grown by onScroll.
     */
    public ViewGroup bgPicLayout;

    // 标题、作者名
    public ViewGroup contentLayout;
    public BKNTextView bookNameView;
    public BKNTextView authorView;

    // 排行榜信息
    public BookDetailHeadRankView rankView;
    // 书籍简介
    public FoldTextView briefView;
    // 标签布局
    public com.dralaro.reader.widget.flowlayout.BKNLabelLayout labelLayout;
    // 目录
    public FrameLayout catalogueLayout;
    public BKNTextView catalogueInfoView;
    // 书籍信息
    public BKNTextView bookInfoView;

    // 处理渐变的view
    public CommonRadiusMaskView radiusMaskView;
    /**
     * Corner mask for the second color layer; applyColors fades it in while radiusMaskView fades
     * out.
     */
    public CommonRadiusMaskView radiusMaskView2;
    /**
     * Upper part of the first mask layer: a gradient from the extracted color to transparent,
     * contentHeight minus bottomHeight tall.
     */
    public View gradualMaskView;
    /**
     * Solid strip under the gradient, bottomHeight tall by default; foldListener shrinks it when
     * the brief folds.
     */
    public View pureBottomView;
    /**
     * Alpha target for the first mask layer; applyColors and onScroll both set its alpha.
     */
    public ViewGroup maskLayout;

    /**
     * Second mask layer with the same parts as the first, painted with the incoming color so the
     * two layers can cross-fade.
     */
    public View gradualMaskView2;
    public View pureBottomView2;
    public ViewGroup maskLayout2;

    /**
     * Null until setPresenter runs. The click handlers test its type on each click, so they do
     * nothing until a matching presenter is set.
     */
    public FragmentPresenter<?> presenter;

    /**
     * One drawable per layer, kept and recolored on each applyColors call instead of being
     * rebuilt.
     */
    public GradientDrawable gradientDrawable;
    public GradientDrawable gradientDrawable2;

    /**
     * Height of the current activity's decor view when the view was built, or the screen height if
     * there is no current activity; used as the target height for scrolling and the banner.
     */
    public int screenHeight;
    public int bottomHeight;
    /**
     * Both stay 0 until the runnable posted in initView runs; bindData passes them to the cover
     * image load as its size.
     */
    public int contentHeight;
    public int contentWidth;
    /**
     * Stays 0 unless the presenter is a BasePresenter. bindData uses it to compute the book info
     * width, so setPresenter should run before bindData.
     */
    public int sideMargin;
    /**
     * Pixel size of the square arrow icons, also added to the status bar height as the top margin
     * of lookPicsView.
     */
    public int arrowSize;
    /**
     * Shown only when the item has albums; a click toggles the fragment's header.
     */
    public TextView lookPicsView;

    public BookDetailHeadLargeView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BookDetailHeadLargeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BookDetailHeadLargeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only a BasePresenter supplies marginHor. For any other presenter the reference is stored,
     * but sideMargin and the layout margins stay as they were. The margins are written into the
     * existing layout params, so they apply on the next layout pass.
     */
    public void setPresenter(FragmentPresenter<?> presenter) {
        this.presenter = presenter;

        if (presenter instanceof BasePresenter) {
            sideMargin = ((BasePresenter) presenter).getConfig().marginHor;

            MarginLayoutParams catalogueLP = (MarginLayoutParams) catalogueLayout.getLayoutParams();
            catalogueLP.leftMargin = catalogueLP.rightMargin = sideMargin;
            MarginLayoutParams labelLP = (MarginLayoutParams) labelLayout.getLayoutParams();
            labelLP.leftMargin = labelLP.rightMargin = sideMargin;
            MarginLayoutParams rankViewLP = (MarginLayoutParams) rankView.getLayoutParams();
            rankViewLP.leftMargin = rankViewLP.rightMargin = sideMargin;
            MarginLayoutParams briefLP = (MarginLayoutParams) briefView.getLayoutParams();
            briefLP.leftMargin = briefLP.rightMargin = sideMargin;

            MarginLayoutParams bookInfoLP = (MarginLayoutParams) bookInfoLayout.getLayoutParams();
            bookInfoLP.leftMargin = bookInfoLP.rightMargin = sideMargin;
        }
    }

    public void initView() {
        arrowSize = AppConstants.DP_10;
        bottomHeight = ResourceUtil.getDimen(R.dimen.dp_126);
        // Default params used if the view is added to a parent without params of its own.
        setLayoutParams(new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT));
        LayoutInflater.from(getContext()).inflate(R.layout.view_book_detail_head_large, this);

        bookInfoLayout = findViewById(R.id.ll_book_info);
        bgPicLayout = findViewById(R.id.layout_bg_pic);
        // 有动态效果的放大图
        albumBannerView = findViewById(R.id.banner_view);
        // 静态放大图
        bigImage = findViewById(R.id.iv_big_img);

        contentLayout = findViewById(R.id.layout_content);
        // Top padding clears the status bar plus 48dp, so the title sits below the system bar.
        contentLayout.setPadding(0, AppConstants.STATUS_BAR_HEIGHT + AppConstants.DP_48, 0, AppConstants.DP_20);
        bookNameView = findViewById(R.id.tv_book_name);
        authorView = findViewById(R.id.tv_author_name);
        bookInfoView = findViewById(R.id.tv_book_info);
        rankView = findViewById(R.id.rankView);
        briefView = findViewById(R.id.tv_book_brief);
        labelLayout = findViewById(R.id.layout_labels);
        catalogueLayout = findViewById(R.id.layout_catalogue);
        catalogueInfoView = findViewById(R.id.tv_catalogue_info);

        radiusMaskView = findViewById(R.id.radius_mask_view);
        // Corners start transparent; applyColors paints them once a background color is known.
        radiusMaskView.applyNightColors();
        radiusMaskView.setCornerSize(AppConstants.DP_18);
        radiusMaskView.setCornerColor(ResourceUtil.getColor(R.color.transparent));

        radiusMaskView2 = findViewById(R.id.radius_mask_view2);
        radiusMaskView2.applyNightColors();
        radiusMaskView2.setCornerSize(AppConstants.DP_18);
        radiusMaskView2.setCornerColor(ResourceUtil.getColor(R.color.transparent));

        gradualMaskView = findViewById(R.id.view_gradual_mask);
        pureBottomView = findViewById(R.id.view_pure_bottom);
        maskLayout = findViewById(R.id.ll_mask);

        gradualMaskView2 = findViewById(R.id.view_gradual_mask_2);
        pureBottomView2 = findViewById(R.id.view_pure_bottom_2);
        maskLayout2 = findViewById(R.id.ll_mask_2);

        // BOTTOM_TOP puts the first color of the array at the bottom, so the mask is opaque where
        // it meets the solid strip and fades out toward the top.
        gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);

        gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);

        Drawable arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set
        // before the drawable is attached.
        arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
        catalogueInfoView.setCompoundDrawables(null, null, arrowDrawable, null);

        catalogueLayout.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_12, ResourceUtil.getColor(R.color.Bg_FloatImgContentS)));
        rankView.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_FloatImgContentS)));

        briefView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
        briefView.setFoldListener(foldListener);

        // The decor view height covers the whole window. It is read once here and not updated if
        // the window later changes size.
        if (AbsAppHelper.getCurActivity() != null) {
            screenHeight = AbsAppHelper.getCurActivity().getWindow().getDecorView().getHeight();
        } else {
            screenHeight = ScreenUtil.getScreenHeight();
        }

        albumBannerView.setAutoPlay(true, 5000);
        // Every banner page change goes through bannerListener, which recolors the masks to match
        // the new picture.
        albumBannerView.setImageTransitionListener(bannerListener);

        lookPicsView = findViewById(R.id.tv_look_book_pics);
        lookPicsView.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_20, ResourceUtil.getColor(R.color.Reading_Text_40)));
        // mutate() gives this view its own drawable state before its bounds are changed.
        Drawable downArrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, ResourceUtil.getColor(R.color.Text_FloatWhite2nd)).mutate();
        downArrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
        lookPicsView.setCompoundDrawables(null, null, downArrowDrawable, null);
        FrameLayout.LayoutParams lookLayoutParams = (LayoutParams) lookPicsView.getLayoutParams();
        // Pushes the button below the status bar by one arrow size.
        lookLayoutParams.topMargin = BarUtil.getStatusBarHeight() + arrowSize;
        lookPicsView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The toggle only happens when the presenter is a BookDetailPresenter whose view
                // is a BookDetailFragment; otherwise the click is ignored.
                if (presenter instanceof BookDetailPresenter
                        && presenter.getView() instanceof BookDetailFragment) {
                    ((BookDetailFragment) presenter.getView()).toggleHeader();
                }
            }
        });

        // Runs after contentLayout has been laid out, when its real size is known. For example, a
        // content height of 900 and a bottomHeight of 378 give gradient masks 522 tall above
        // 378-pixel solid strips, filling the 900-pixel background.
        contentLayout.post(() -> {
            contentHeight = contentLayout.getHeight();
            contentWidth = contentLayout.getWidth();
            bgPicLayout.getLayoutParams().height = contentHeight;
            pureBottomView.getLayoutParams().height = bottomHeight;
            pureBottomView2.getLayoutParams().height = bottomHeight;
            gradualMaskView.getLayoutParams().height = contentHeight - bottomHeight;
            gradualMaskView2.getLayoutParams().height = contentHeight - bottomHeight;
            requestLayout();
        });
    }

    public BookAlbumBannerView.ImageTransitionListener bannerListener = new BookAlbumBannerView.ImageTransitionListener() {
        @Override
        public void onTransition(String oldUrl, View oldView, String newUrl, View newView) {
            // The old color is looked up before the new one; it becomes the color of the layer
            // that fades out.
            int color = BitmapUtil.getColor(oldUrl, 3);
            int newColor = BitmapUtil.getColor(newUrl, 3);

            // A zero from the lookup counts as no color being available. The code then takes a
            // bitmap of the newly shown view and extracts the color from it, calling applyColors
            // later in a callback.
            if (newColor != 0) {
                applyColors(color, newColor);
            } else {
                Bitmap bitmap = ImageHelper.viewToBitmap(newView);
                if (!ImageUtil.isRecycle(bitmap)) {
                    BitmapUtil.extractColor(newUrl, bitmap, 3, new BitmapUtil.BlurCallback() {
                        @Override
                        public void onResult(int extractedColor) {
                            applyColors(color, extractedColor);
                        }
                    });
                } else {
                    // With no usable bitmap, both layers get the same grey, so applyColors
                    // repaints only the first layer and runs no fade.
                    applyColors(ResourceUtil.getColor(R.color.color_666666), ResourceUtil.getColor(R.color.color_666666));
                }
            }
        }
    };

    /**
     * The first layer always takes oldColor and is made visible. Only when the colors differ is
     * the second layer painted with newColor, and the four alpha animations then swap the layers
     * over 1800 ms: the first goes from 1 to 0 and the second from 0 to 1.
     */
    private void applyColors(int oldColor, int newColor) {
        gradientDrawable.setColors(new int[]{oldColor, 0x00FFFFFF});
        gradualMaskView.setBackground(gradientDrawable);
        radiusMaskView.setCornerColor(oldColor);
        pureBottomView.setBackgroundColor(oldColor);
        radiusMaskView.setVisibility(View.VISIBLE);

        if (oldColor != newColor) {
            gradientDrawable2.setColors(new int[]{newColor, 0x00FFFFFF});
            gradualMaskView2.setBackground(gradientDrawable2);
            pureBottomView2.setBackgroundColor(newColor);

            radiusMaskView2.setCornerColor(newColor);
            radiusMaskView2.setVisibility(View.VISIBLE);

            AnimUtil.animateAlphaSimple(maskLayout, 1800L, 1f, 0f);
            AnimUtil.animateAlphaSimple(maskLayout2, 1800L, 0f, 1f);
            AnimUtil.animateAlphaSimple(radiusMaskView, 1800L, 1f, 0f);
            AnimUtil.animateAlphaSimple(radiusMaskView2, 1800L, 0f, 1f);
        }
    }

    /**
     * A negative gap shrinks both solid strips by that amount, and any other value restores them.
     * For example, a bottomHeight of 378 and a gap of -60 give strips 318 tall. Only the params
     * are changed here, so the new height shows on the next layout pass.
     */
    public FoldTextView.OnFoldHeightListener foldListener = new FoldTextView.OnFoldHeightListener() {
        @Override
        public void onFoldHeightChanged(int gapHeight) {

            if (gapHeight < 0) {
                pureBottomView.getLayoutParams().height = bottomHeight + gapHeight;
                pureBottomView2.getLayoutParams().height = bottomHeight + gapHeight;
            } else {
                pureBottomView.getLayoutParams().height = bottomHeight;
                pureBottomView2.getLayoutParams().height = bottomHeight;
            }
        }
    };

    /**
     * 处理下滑动画
     */
    public void onScroll(float progress) {
        // Progress 0 leaves the header as laid out, and 1 grows the background to screenHeight.
        // For example, a screenHeight of 2400, a contentHeight of 900 and a progress of 0.5 give
        // gapY 750: the background becomes 1650 tall, the content moves down 750 and the masks and
        // content drop to half alpha.
        int gapY = (int) ((screenHeight - contentHeight) * progress);

        bgPicLayout.getLayoutParams().height = contentHeight + gapY;
        ((MarginLayoutParams)contentLayout.getLayoutParams()).topMargin = gapY;
        float alpha = 1 - progress;
        maskLayout.setAlpha(alpha);
        maskLayout2.setAlpha(alpha);
        contentLayout.setAlpha(alpha);

        requestLayout();
    }

    /**
     * Expects item.book to be non-null. Every call re-sets the texts, switches between the banner
     * and the cover, and replaces the click listeners, each of which captures this item.
     */
    public void bindData(AlbumHeaderItem item) {
        TextPaint bookNamePaint = bookNameView.getPaint();
        String bookName = item.book.title;
        // The available title width is the screen width minus the page margin on both sides.
        int bookNameWidth = ScreenUtil.getScreenWidth() - AppConstants.PAGE_MARGIN * 2;
        // Fits the title into two lines. The first break gives how many characters fit on line
        // one, the second how many of the rest fit on line two. If the rest still overflows, the
        // title is cut three characters early and "..." is added. Example: 10 characters per line
        // and a 25-character title give end 10 and remainderEnd 10, so 17 characters plus "..." are
        // kept. The result is written back into item.book.title, so later readers of the item see
        // the shortened title.
        int end = bookNamePaint.breakText(bookName, true, bookNameWidth, null);
        if (end < item.book.title.length()) {
            String remainder = item.book.title.substring(end);
            int remainderEnd = bookNamePaint.breakText(remainder, true, bookNameWidth, null);
            if (remainderEnd < remainder.length()) {
                // 末尾省略号
                item.book.title = item.book.title.substring(0, end + remainderEnd - 3) + "...";
            }
        }

        bookNameView.setText(item.book.title);
        authorView.setText(item.book.author);
        rankView.bind(item, true);
        briefView.setText(item.book.description);

        catalogueInfoView.setText(item.summary);
        // The info line is ellipsized to the screen width minus sideMargin on each side.
        BookInfoFormatter.setEllipsizedInfo(bookInfoView, item.book, ScreenUtil.getScreenWidth() - sideMargin * 2, false);

        // A non-empty album list shows the banner at screenHeight. Otherwise the cover image is
        // loaded at the content size, and its extracted color is passed as both colors.
        if (item.albums != null && item.albums.size() > 0) {
            albumBannerView.setVisibility(VISIBLE);
            bigImage.setVisibility(GONE);

            albumBannerView.setItems(item.albums, screenHeight);
            albumBannerView.startAutoPlay();
            lookPicsView.setVisibility(VISIBLE);
        } else {
            lookPicsView.setVisibility(GONE);
            albumBannerView.setVisibility(GONE);
            bigImage.setVisibility(VISIBLE);

            ImageLoader.loadPathFull(item.book.coverUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    bigImage.setImageBitmap(bitmap);
                    BitmapUtil.extractColor(item.book.coverUrl, bitmap, 3, new BitmapUtil.BlurCallback() {
                        @Override
                        public void onResult(int blurColor) {
                            // Passing the same color twice paints only the first layer, with no
                            // cross-fade.
                            applyColors(blurColor, blurColor);
                        }
                    });
                }

                @Override
                public void onDrawableLoaded(String s, @Nullable Drawable drawable) {

                }
            }, contentWidth, contentHeight, ImageLoader.getDefaultConfig());
        }

        // A non-empty authorId marks the author as a link, with a brand-colored arrow and text;
        // otherwise the arrow is removed and the text is dimmed.
        if (!TextUtils.isEmpty(item.book.authorId)) {
            Drawable arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.BranColor_Main_L1));
            arrowDrawable.setBounds(0, 0, arrowSize, arrowSize);
            authorView.setCompoundDrawables(null, null, arrowDrawable, null);
            authorView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_L1));
        } else {
            authorView.setCompoundDrawables(null, null, null, null);
            authorView.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        }

        if (item.infoItems != null && item.infoItems.size() > 0) {
            labelLayout.setLabels(item.infoItems, 2);
            labelLayout.setVisibility(VISIBLE);
        } else {
            labelLayout.setVisibility(GONE);
        }

        authorView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The authorId is checked again on click because the listener is set even when no
                // author link is shown.
                if (!TextUtils.isEmpty(item.book.authorId)) {
                    AppRouter.openUserHome(item.book.authorId);
                    trackClick("作者");
                }
            }
        });

        labelLayout.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A label with a count of 0 or no detail link opens the tag page; otherwise its
                // detail link is opened and the click is tracked as a rank click.
                TitleValueItem label = item.infoItems.get(position);
                if (label.count == 0 || TextUtils.isEmpty(label.detail)) {
                    AppRouter.openTagDetail(label.name, label.value, true);
                    trackClick("书籍标签");
                } else {
                    AppRouter.jump(label.detail);
                    trackClick("排行榜");
                }
            }
        });

        catalogueLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                BookInfo book = item.book;
                // A book with no chapters shows a toast and skips both navigation and tracking.
                if (book.chapterNum == 0) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.no_chapter));
                    return;
                }

                AppRouter.openReadCatalogue(book.bookId);
                trackClick("目录");
            }
        });
    }

    /**
     * Returns whatever item the banner currently shows; the banner is only filled when bindData
     * had albums.
     */
    public InsertAlbumBean.AlbumItem getCurrentAlbumItem() {
        return albumBannerView.getCurrentItem();
    }

    /**
     * Auto-play is started only when the banner has items, so in cover mode the call does nothing.
     */
    public void startBannerAutoPlay() {
        if (albumBannerView.items != null && albumBannerView.items.size() > 0) {
            albumBannerView.startAutoPlay();
        }
    }

    /**
     * Same guard as startBannerAutoPlay: a banner with no items is left alone.
     */
    public void stopBannerAutoPlay() {
        if (albumBannerView.items != null && albumBannerView.items.size() > 0) {
            albumBannerView.stopAutoPlay();
        }
    }

    /**
     * The presenter field is read once into a local. Only a BookDetailPresenter publishes the
     * event; the part label is passed on as given.
     */
    public void trackClick(String part) {
        FragmentPresenter<?> presenter = this.presenter;
        if (presenter instanceof BookDetailPresenter) {
            ((BookDetailPresenter) presenter).publishBookTalk(part, null, null);
        }
    }
}
