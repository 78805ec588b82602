/*
 * Shows a tag group as a horizontally scrollable strip of rounded images, at most ten, each of
 * which opens its tag's link when tapped. initViews builds the fixed frame once: this padded row
 * holds a HorizontalScrollView whose single child, rowLayout, receives the images. bindData clears
 * rowLayout and sizes the images from the tag count with calcItemWidth. It then adds one image for
 * each of the first ten tags that has an image URL and starts an asynchronous load for each.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.feed.TagGroupItem;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.permission.AppRouter;
import app.bookstore.util.BookstoreTracker;
import app.ui.CardBackgroundHelper;

/**
 * 中转区的itemView
 */
public class TransAreaItemView extends LinearLayout {

    public Context context;
    public HorizontalScrollView scrollView;
    public LinearLayout rowLayout; // 一横排的布局
    /**
     * Scratch reference that is reassigned before every use, so no value carries over between
     * calls.
     */
    public LayoutParams tempParams;

    /**
     * itemHeight (dp_38) is the height of the scroll view, the row and every image; itemMargin
     * (dp_8) is both the gap between images and their corner radius.
     */
    public int itemHeight;
    public int itemMargin;

    public TransAreaItemView(@NonNull Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    /**
     * Divides the screen width, minus SIDE_MARGIN and one DP_8 gap between each pair of
     * neighbours, into equal widths for up to five images; five or more tags all use the five-way
     * split, so the extra images scroll. Integer division rounds down; for example, with a screen
     * of 1080, SIDE_MARGIN 32 and DP_8 8, three tags give (1080 − 32 − 16) / 3 = 344.
     */
    private int calcItemWidth(int count) {
        if (count == 1) {
            return ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN;
        }
        if (count == 2) {
            return (ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN - AppConstants.DP_8) / 2;
        }
        if (count == 3) {
            return (ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN - (AppConstants.DP_8 * 2)) / 3;
        }
        if (count == 4) {
            return (ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN - (AppConstants.DP_8 * 3)) / 4;
        }
        return (ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN - (AppConstants.DP_8 * 4)) / 5;
    }

    private void initViews() {
        itemMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        itemHeight = ResourceUtil.getDimen(R.dimen.dp_38);

        // 整体布局
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        setPadding(AppConstants.DP_8, 0, AppConstants.DP_8, 0);
        tempParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(tempParams);

        // 滚动条
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false); // 隐藏滚动条
        tempParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        addView(scrollView, tempParams);

        // 滚动条容器
        rowLayout = new LinearLayout(context);
        // Wrap-content width lets the row grow past the screen as images are added, which is what
        // gives the scroll view something to scroll.
        tempParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setLayoutParams(tempParams);
        scrollView.addView(rowLayout);
    }

    public void bindData(TagGroupItem group) {
        // A null or empty tag list clears the previous images and returns.
        if (group.tags == null || group.tags.size() == 0) {
            rowLayout.removeAllViews();
            return;
        }

        // Visibility is restored here because an earlier onDrawableLoaded callback may have set
        // the whole view to GONE.
        setVisibility(VISIBLE);
        CardBackgroundHelper.applyCardStyle(group, this);

        // Removing the children first means each bind builds its images fresh for the new group.
        rowLayout.removeAllViews();

        int tagCount = group.tags.size();
        int itemWidth = calcItemWidth(tagCount);

        // The count is capped at ten, so tags after the tenth never get an image.
        for (int i = 0, count = Math.min(Math.max(tagCount, rowLayout.getChildCount()), 10); i < count; i++) {
            if (i >= tagCount) {
                if (rowLayout.getChildAt(i) == null) {
                    return;
                }
                rowLayout.getChildAt(i).setVisibility(View.GONE);
                continue;
            }

            TagGroupItem.TagEntry tag = group.tags.get(i);
            // A tag with an empty imageUrl is skipped. It creates no child at that index.
            if (TextUtils.isEmpty(tag.imageUrl)) {
                continue;
            }

            RoundImageView image;
            if (rowLayout.getChildAt(i) != null) {
                image = (RoundImageView) rowLayout.getChildAt(i);
                image.setVisibility(View.VISIBLE);
                tempParams = (LayoutParams) image.getLayoutParams();
                tempParams.rightMargin = (i == count - 1) ? 0 : itemMargin;
                image.setLayoutParams(tempParams);
            } else {
                image = new RoundImageView(context);
                image.setRadiusAndStroke(itemMargin, false);
                tempParams = new LayoutParams(itemWidth, itemHeight);
                // The image at the loop's last index gets no right margin, so the strip ends
                // flush.
                tempParams.rightMargin = (i == count - 1) ? 0 : itemMargin;
                rowLayout.addView(image, tempParams);
            }
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // The image is requested at the item's exact width and height; a bitmap result is set
            // on this image, while an onDrawableLoaded callback hides the whole strip instead.
            ImageLoader.loadPathFull(tag.imageUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    TransAreaItemView.this.setVisibility(GONE);
                }
            }, itemWidth, itemHeight, Bitmap.Config.ARGB_8888);

            // Each tap first records the click for the group with the tag's link, then routes to
            // that link.
            image.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    BookstoreTracker.trackModuleClick(group, "", "", "", "", tag.linkUrl);
                    AppRouter.jump(tag.linkUrl);
                }
            });
        }
    }
}
