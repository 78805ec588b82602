/*
 * A check mark view that picks one of several vector drawables to draw from its checked state,
 * night mode and any custom drawables. Every constructor loads the default day drawables, while
 * the night pair is loaded only the first time night mode is switched on. onLayout recomputes the
 * padded bounds and applies them to each loaded drawable. Custom drawables are drawn through
 * ThemeUtil.drawDrawable with those bounds and apply only in day mode. Without an exact width, the
 * view measures itself as a fixed square.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.brinotro.reader.R;

import app.theme.ThemeUtil;

import app.api.AppConstants;

import app.theme.NightModeAware;

public class CheckView extends View implements NightModeAware {
    /**
     * The content area inside the padding, shared by every drawable; it stays empty until the
     * first layout.
     */
    public final Rect bounds = new Rect();
    public boolean nightMode;
    public boolean checked;
    public Drawable uncheckedDrawable;
    public Drawable checkedDrawable;

    // 提供给自定义View情况的结构
    public Drawable customUncheckedDrawable;
    public Drawable customCheckedDrawable;

    public Drawable nightUncheckedDrawable;
    public Drawable nightCheckedDrawable;

    public CheckView(@NonNull Context context) {
        super(context);
        loadDrawables();
    }

    public CheckView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadDrawables();
    }

    public CheckView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables();
    }

    private void loadDrawables() {
        uncheckedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_check_normal);
        checkedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_check_checked);
    }

    @Override
    public boolean setNightMode(boolean nightMode) {
        // Returns false without redrawing when the mode is unchanged, so callers can tell whether
        // anything happened.
        if (this.nightMode == nightMode) {
            return false;
        }
        this.nightMode = nightMode;

        // The night pair is loaded lazily and given the current bounds at once, because onLayout
        // may already have run and invalidate alone does not trigger another layout.
        if (nightMode && nightUncheckedDrawable == null) {
            nightUncheckedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_check_normal_night);
            nightCheckedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_check_checked_night);

            nightUncheckedDrawable.setBounds(bounds);
            nightCheckedDrawable.setBounds(bounds);
        }
        invalidate();

        return true;
    }

    public boolean isChecked() { return checked; }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
    }

    public void setCustomDrawables(Drawable uncheckedDrawable, Drawable checkedDrawable) {
        customUncheckedDrawable = uncheckedDrawable;
        customCheckedDrawable = checkedDrawable;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (checked) {
            if (nightMode) {
                // In night mode the custom drawables are ignored. The night drawables are present
                // here because setNightMode loads them on the first switch to night.
                nightCheckedDrawable.draw(canvas);
            } else {
                if (customCheckedDrawable != null) {
                    ThemeUtil.drawDrawable(canvas, bounds, customCheckedDrawable);
                } else {
                    checkedDrawable.draw(canvas);
                }
            }
        } else {
            if (nightMode) {
                nightUncheckedDrawable.draw(canvas);
            } else {
                if (customUncheckedDrawable != null) {
                    ThemeUtil.drawDrawable(canvas, bounds, customUncheckedDrawable);
                } else {
                    uncheckedDrawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, a 24 by 24 view with 2 px padding on each side gives bounds from (2,2) to
        // (22,22).
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        uncheckedDrawable.setBounds(bounds);
        checkedDrawable.setBounds(bounds);

        if (nightUncheckedDrawable != null) {
            nightUncheckedDrawable.setBounds(bounds);
            nightCheckedDrawable.setBounds(bounds);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Any AT_MOST or UNSPECIFIED width gives AppConstants.DP_24 on both sides, ignoring
            // the height spec.
            setMeasuredDimension(AppConstants.DP_24, AppConstants.DP_24);
        }
    }
}
