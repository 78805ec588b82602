/*
 * Shows the pairs of a PairListItem as a horizontally scrolling strip of rounded images. Each
 * pair's first value is the image URL and its second is the link opened on click. bindData sizes
 * the images by how many pairs there are, reuses image views already in the strip, creates new
 * ones as needed and hides leftovers, binding at most five slots. Each view is tagged with the URL
 * it is loading, so a callback from an earlier bind cannot overwrite it.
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

import app.bookstore.util.BookstoreTracker;
import app.permission.AppRouter;
import app.api.AppConstants;
import app.feed.PairListItem;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.book.presenter.BookDetailPresenter;
import app.ui.CardBackgroundHelper;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

public class BannerPicItemView extends LinearLayout {

    public LinearLayout itemContainer;
    /**
     * Reassigned inside bindData to each child's params, so after a bind it no longer refers to
     * the params set in initView.
     */
    public LinearLayout.LayoutParams itemParams;
    public Context context;
    public int itemSpacing;

    public BannerPicItemView(@NonNull Context context) {
        super(context);

        this.context = context;
        initView();
    }

    private void initView() {
        itemSpacing = ResourceUtil.getDimen(R.dimen.dp_8);
        itemParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        setLayoutParams(itemParams);
        setOrientation(HORIZONTAL);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(HORIZONTAL);
        scrollView.addView(itemContainer, itemParams);
        addView(scrollView, itemParams);
    }

    public void bindData(PairListItem item, FragmentPresenter presenter) {
        ArrayList<PairListItem.PairEntry> pairs = item.pairs;
        // Null or empty pairs return early without touching visibility, so a view hidden by an
        // earlier image callback stays hidden.
        if (pairs == null || pairs.size() == 0) {
            return;
        }

        // Made visible again because onDrawableLoaded may have hidden the whole view during a
        // previous bind.
        setVisibility(VISIBLE);
        CardBackgroundHelper.applyCardStyle(item, this);

        int itemWidth;
        int itemHeight;
        // One pair spans the screen width less dp_16, at 344:148, or at the flatter 344:90 under
        // BookDetailPresenter; a width of 688 gives 296 or 180 px. Several pairs use the screen
        // width less dp_48 at 320:138, so a width of 640 gives 276 px.
        if (item.pairs.size() == 1) {
            itemWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_16);
            if (presenter instanceof BookDetailPresenter) {
                itemHeight = itemWidth * 90 / 344;
            } else {
                itemHeight = itemWidth * 148 / 344;
            }
        } else {
            itemWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_48);
            itemHeight = itemWidth * 138 / 320;
        }

        int dataSize = item.pairs.size();
        int childSize = itemContainer.getChildCount();
        int count = Math.max(dataSize, childSize);
        // Never binds more than five slots; with eight pairs, only the first five appear.
        count = Math.min(count, 5);
        for (int i = 0; i < count; i++) {
            // Slots past the data are hidden and untagged, which makes any pending image callback
            // for them return without drawing.
            if (i >= dataSize) {
                if (itemContainer.getChildAt(i) != null) {
                    itemContainer.getChildAt(i).setVisibility(GONE);
                    itemContainer.getChildAt(i).setTag(null);
                } else {
                    return;
                }
            } else {
                PairListItem.PairEntry pairItem = item.pairs.get(i);
                // A pair without an image URL is skipped, and its slot is left as it was.
                if (TextUtils.isEmpty(pairItem.first)) {
                    continue;
                }

                RoundImageView itemView;
                if (itemContainer.getChildAt(i) != null) {
                    itemView = (RoundImageView) itemContainer.getChildAt(i);
                    itemView.setVisibility(VISIBLE);
                    itemParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
                    itemParams.width = itemWidth;
                    itemParams.height = itemHeight;
                    if (dataSize == 1) {
                        itemParams.rightMargin = 0;
                    } else {
                        // Every slot but the last gets dp_8 right spacing, so 3 pairs give spacing
                        // after slots 0 and 1 only. A single pair never gets spacing.
                        itemParams.rightMargin = (i == count - 1) ? 0 : itemSpacing;
                    }
                    itemView.setLayoutParams(itemParams);
                } else {
                    itemView = new RoundImageView(context);
                    itemView.setRadius(AppConstants.IMAGE_RADIUS);
                    itemParams = new LayoutParams(itemWidth, itemHeight);
                    if (dataSize == 1) {
                        itemParams.rightMargin = 0;
                    } else {
                        itemParams.rightMargin = (i == count - 1) ? 0 : itemSpacing;
                    }
                    itemContainer.addView(itemView, itemParams);
                }
                itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RoundImageView finalItemView = itemView;
                // Tags the view with the URL before loading, so the callbacks below can compare it
                // and drop results for a URL this view no longer shows.
                itemView.setTag(pairItem.first);
                ImageLoader.loadPathFull(pairItem.first, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        if (!TextUtils.equals(url, (String) finalItemView.getTag())) {
                            return;
                        }
                        finalItemView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                        if (!TextUtils.equals(url, (String) finalItemView.getTag())) {
                            return;
                        }
                        // When this callback fires for the current URL, the whole strip is hidden,
                        // not only this image.
                        setVisibility(GONE);
                    }
                }, itemWidth, itemHeight, Bitmap.Config.ARGB_8888);

                // The listener is replaced on each bind so it opens this bind's link.
                itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        BookstoreTracker.trackModuleClick(item, "", "", "", "", pairItem.second);
                        AppRouter.jump(pairItem.second);
                    }
                });
            }
        }
    }
}
