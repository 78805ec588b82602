/*
 * Stacks a rounded, stretched image and an overlay view in one frame, with the overlay drawn over
 * the image because it is added second. setData supplies the bitmap and the overlay drawable, and
 * setHeight gives both children the same height.
 */
package com.dralaro.reader.user.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 头部毛玻璃View
 */
public class BlurHeadView extends FrameLayout {
    public RoundImageView imageView;
    public View overlayView;

    public BlurHeadView(@NonNull Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageView = new RoundImageView(getContext());
        imageView.setRadiusAndMode(ResourceUtil.getDimen(R.dimen.app_content_corner_radius),
                3);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(lp);
        addView(imageView);

        overlayView = new View(getContext());
        // Added without params, so it takes FrameLayout's default of MATCH_PARENT in both
        // directions until setHeight changes its height.
        addView(overlayView);
    }

    public void setData(Bitmap bitmap, Drawable overlayDrawable) {
        imageView.setImageBitmap(bitmap);
        overlayView.setBackground(overlayDrawable);
    }

    /**
     * Both children have params once initView has run, so this can be called any time after
     * construction.
     */
    public void setHeight(int height) {
        imageView.getLayoutParams().height = height;
        overlayView.getLayoutParams().height = height;
    }
}
