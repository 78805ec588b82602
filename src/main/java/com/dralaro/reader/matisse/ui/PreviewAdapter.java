/*
 * Pager adapter that builds one ScaleFrameLayout page per image up front and reuses those page
 * views as the pager adds and removes them. The page at the current index starts from the caller's
 * on-screen rect and the others from a small centered square. Each page reports scale progress,
 * which sets the alpha of the shared background and controller views, and when a shrink ends it
 * closes the owning PreviewFragment. The fragment calls activate on back press and
 * deactivateOthers on page change.
 */
package com.dralaro.reader.matisse.ui;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.api.AppConstants;
import app.image.ImageLoader;

import com.dralaro.reader.common.ui.view.ScaleFrameLayout;
import com.dralaro.reader.common.ui.view.ScaleFullImageView;
import com.dralaro.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PreviewAdapter extends PagerAdapter {
    public List<Object> items;
    public List<ItemLayout> layouts;

    public PreviewAdapter(
            Context context,
            List<Object> items,
            boolean supportEdit,
            @NonNull final View backgroundView,
            @NonNull final View controllerView,
            @NonNull final PreviewFragment fragment,
            int[] itemLocation,
            int current) {
        this.items = items;
        layouts = new ArrayList<>();
        // Fallback rect as left, top, right, bottom: a square 2 × DP_24 wide centered on the
        // screen. On a 1080 × 1920 screen with DP_24 of 60 px it is (480, 900, 600, 1020).
        final int[] defaultLocation = new int[4];
        defaultLocation[0] = ScreenUtil.getScreenWidth() / 2 - AppConstants.DP_24;
        defaultLocation[1] = ScreenUtil.getScreenHeight() / 2 - AppConstants.DP_24;
        defaultLocation[2] = defaultLocation[0] + AppConstants.DP_24 * 2;
        defaultLocation[3] = defaultLocation[1] + AppConstants.DP_24 * 2;
        // A caller rect is used only when it has exactly four entries; null or any other length
        // falls back to the centered square.
        if (itemLocation == null || itemLocation.length != 4) {
            itemLocation = defaultLocation;
        }
        Rect location = new Rect();
        // Both views start fully transparent, and onScaleUpdate below raises their alpha.
        backgroundView.setAlpha(0);
        controllerView.setAlpha(0);
        for (int i = 0; i < items.size(); i++) {
            if (i == current) {
                location.set(itemLocation[0], itemLocation[1], itemLocation[2], itemLocation[3]);
            } else {
                location.set(defaultLocation[0], defaultLocation[1], defaultLocation[2], defaultLocation[3]);
            }

            ItemLayout layout = new ItemLayout(context);
            if (supportEdit) {
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return true;
                    }
                });
            }
            layout.configure(i != current, location, new ScaleFrameLayout.ScaleListener() {
                @Override
                public void onScaleUpdate(boolean enlarge, float progress) {
                    // Progress is inverted while shrinking, so alpha falls as the page shrinks: a
                    // shrink at progress 0.25 sets alpha 0.75.
                    if (!enlarge)
                        progress = 1 - progress;
                    backgroundView.setAlpha(progress);
                    controllerView.setAlpha(progress);
                }

                @Override
                public void onScaleEnd(boolean enlarge) {
                    // The end of a shrink closes the fragment without its own exit animation; the
                    // end of an enlarge leaves it open.
                    if (!enlarge) {
                        fragment.finishWithoutAnimation();
                    }
                }
            });
            layouts.add(layout);
        }
    }

    /**
     * Returns the item only when it is a String URL; Uri items and out-of-range positions give
     * null.
     */
    public String getPath(int position) {
        Object item = null;
        if (items != null && position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        if (item instanceof String) {
            return (String) item;
        }
        return null;
    }

    // activate item at position
    public void activate(int position) {
        if (layouts != null && position >= 0 && position < layouts.size()) {
            layouts.get(position).toggleFit();
        }
    }

    // deactivate all items except the one at position
    public void deactivateOthers(int position) {
        for (int i = 0; i < layouts.size(); i++) {
            if (i != position) {
                layouts.get(i).resetTransform();
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the layout stays in layouts, so instantiateItem can add it again
        // and reload its image.
        container.removeView(layouts.get(position));
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ItemLayout layout = layouts.get(position);
        layout.loadImage(items.get(position));
        container.addView(layout);
        return layout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page layout itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    public static class ItemLayout extends ScaleFrameLayout {
        public final ImageView imageView;

        public ItemLayout(@NonNull Context context) {
            super(context);
            imageView = new ScaleFullImageView(context);
            addView(imageView);
        }

        /**
         * String items load as URLs and Uri items as URIs; any other type leaves the image view
         * unchanged.
         */
        public void loadImage(Object uriOrUrl) {
            if (uriOrUrl instanceof String) {
                ImageLoader.loadUrl((String) uriOrUrl).into(imageView);
            } else if (uriOrUrl instanceof Uri) {
                ImageLoader.loadUri((Uri) uriOrUrl).into(imageView);
            }
        }
    }
}
