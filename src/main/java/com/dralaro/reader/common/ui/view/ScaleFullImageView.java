/*
 * Image view locked to FIT_CENTER that, whenever its size or drawable changes, reports the
 * drawable's fitted size to a parent implementing AdHelper through setContentSize. It tags itself
 * with key_scale_to_fullscreen so that ScaleFrameLayout's layout pass does not start its own fit
 * animation from this view's bounds.
 */
package com.dralaro.reader.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.brinotro.reader.R;

import gesture.AdHelper;

public class ScaleFullImageView extends BKNImageView {

    public ScaleFullImageView(@NonNull Context context) {
        super(context);
        init();
    }

    public ScaleFullImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleFullImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 父容易水平居中，保持高度填充。利用ScaleFrameLayout.contentBounds动态变化，进而自动调整位置
     */
    private void fitParentToImage() {
        // Needs an AdHelper parent, a laid-out width and a drawable; otherwise nothing is
        // reported.
        if (!(getParent() instanceof AdHelper) || getWidth() <= 0) {
            return;
        }

        if (getDrawable() == null) {
            return;
        }

        final int maxWidth = getWidth();
        final int maxHeight = getHeight();
        int width = maxWidth;
        // Fits to width first, then to height if the result is too tall: a 1080x1920 view with a
        // 1000x3000 drawable gives height 3240, so height becomes 1920 and width 640.
        int height = (int) (getDrawable().getIntrinsicHeight() / ((float) getDrawable().getIntrinsicWidth() + 0.0001F) * maxWidth);
        if (height > maxHeight) {
            height = maxHeight;
            width = (int) (getDrawable().getIntrinsicWidth() / ((float) getDrawable().getIntrinsicHeight() + 0.0001F) * height);
        }

        AdHelper scaleLayout = (AdHelper) getParent();
        scaleLayout.setContentSize(width, height);
    }

    private void init() {
        setTag(R.id.key_scale_to_fullscreen, true);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitParentToImage();
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        fitParentToImage();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        // The argument is ignored, so the scale type can never leave FIT_CENTER.
        super.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }
}
