/*
 * Shows a single clickable banner image on the book detail page. The constructor stacks a rounded
 * image under a mask view of the same size. bind sizes both from the theme and loads the first
 * pair's image path; a tap tracks and follows the first pair's link. Only the first pair of the
 * item is ever used.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ScreenUtil;

import app.base.BasePresenter;

import app.permission.AppRouter;

import app.feed.PairListItem;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.theme.ThemeStyle;

import app.bookstore.util.BookstoreTracker;

/**
 * 书籍详情页单图模块
 */
public class BookDetailSinglePicItemView extends FrameLayout {
    public Context context;
    public RoundImageView imageView;
    /**
     * Drawn above the image; it carries the theme stroke border when a singlePic style exists.
     */
    public View maskView;

    public BookDetailSinglePicItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = new RoundImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(imageView, lp);

        maskView = new View(context);
        lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(maskView, lp);
    }

    public void bind(final PairListItem item, FragmentPresenter presenter) {
        // With no pairs, or a presenter that is not a BasePresenter, bind returns without changing
        // visibility, size or listeners.
        if (item.pairs == null || item.pairs.size() == 0) {
            return;
        }
        if (!(presenter instanceof BasePresenter)) {
            return;
        }
        BasePresenter basePresenter = (BasePresenter) presenter;
        ThemeStyle style = basePresenter.getThemeStyle("singlePic");
        if (style == null) {
            // Falls back to the general config; the mask then keeps whatever background it already
            // had.
            style = basePresenter.getConfig();
        } else {
            Drawable maskDrawable = ImageUtil.getShapeRoundBg(style.strokeWidth, style.strokeColor, style.strokeRadius, 0);
            maskView.setBackground(maskDrawable);
        }

        int imageViewWidth = ScreenUtil.getScreenWidth();
        // If both lookups yield null, the image spans the full screen width with no padding and
        // default corners.
        if (style != null) {
            setPadding(style.paddingHor, style.paddingTopOffset, style.paddingHor, style.paddingBottomOffset);
            imageView.setRadius(style.strokeRadius + style.strokeWidth);
            imageViewWidth -= style.paddingHor * 2;
        }
        // Integer math with a fixed 344:90 aspect: a 1032px width gives a 270px height. The image
        // and the mask get identical sizes.
        int height = (imageViewWidth * 90 / 344);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = imageViewWidth;
        layoutParams.height = height;
        layoutParams = maskView.getLayoutParams();
        layoutParams.width = imageViewWidth;
        layoutParams.height = height;

        // A failed load hides the module, so each bind sets it visible again before loading.
        setVisibility(View.VISIBLE);
        // Requests the bitmap at exactly the view's size, in ARGB_8888.
        ImageLoader.loadPathFull(item.pairs.get(0).first, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                // 图片加载失败时隐藏该模块
                setVisibility(View.GONE);
            }
        }, imageViewWidth, height, Bitmap.Config.ARGB_8888);
        // A tap tracks the module click with the first pair's link, then jumps to that link.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                BookstoreTracker.trackModuleClick(item, "", "", "", "", item.pairs.get(0).second);
                AppRouter.jump(item.pairs.get(0).second);
            }
        });
    }
}
