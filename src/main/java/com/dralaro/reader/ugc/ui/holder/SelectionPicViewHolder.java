/*
 * Binds a chosen image into a SelectionPicItemView and wires two taps. The remove tap calls
 * PublishPresenter.removeImage with the bound position. A tile tap reads only the image
 * dimensions, turns them into a height-to-width ratio, adjusts the tile's on-screen bounds when
 * the image is not square, and calls previewImages.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.graphics.BitmapFactory;
import android.view.View;

import java.io.InputStream;

import androidx.annotation.NonNull;

import app.ui.card.ContentCardUtil;
import app.reply.PublishPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.matisse.internal.entity.Item;
import com.dralaro.utils.ClickUtil;

public class SelectionPicViewHolder extends BaseHolder<SelectionPicItemView, Item> {

    public SelectionPicViewHolder(@NonNull SelectionPicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(Item item, int position) {
        view.bindItem(item);
        // The position is captured at bind time, so it only matches the item as long as the row is
        // re-bound after list changes.
        view.removeView.setOnClickListener(v -> ((PublishPresenter) presenter).removeImage(position));
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A ratio of 1.0 is used for square images and whenever opening or decoding fails,
                // so the preview still opens with the raw screen bounds.
                float ratio = 1.0f;
                try {
                    // Decode only the bounds to get the image's aspect ratio
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (InputStream in = v.getContext().getContentResolver().openInputStream(item.uri)) {
                        BitmapFactory.decodeStream(
                                in,
                                null,
                                options);
                    }
                    if (options.outHeight != options.outWidth) {
                        // The tiny addend keeps the division finite when outWidth is 0. An image
                        // 800 wide and 1200 tall gives about 1.5.
                        ratio = ((float) options.outHeight) / (options.outWidth + 0.0001f);
                    }
                } catch (Exception e) {
                    // ignore
                }
                // When the ratio is not 1, only the first two entries of the screen rect are
                // passed on as the origin, together with the view's current width and height.
                int[] bounds = ContentCardUtil.getScreenRect(v);
                if (ratio != 1.0f) {
                    bounds = ContentCardUtil.computeScaledBounds(bounds[0], bounds[1], v.getWidth(), v.getHeight(), ratio);
                }
                ((PublishPresenter) presenter).previewImages(bounds, position);
            }
        });
    }
}
