/*
 * Plain View that swaps its background between day and night. The night background is either a
 * resource id, which takes precedence, or a drawable set directly or built from a color. The day
 * background is whatever was last set while in day mode. Each switch in setNightMode goes through
 * setBackground or setBackgroundResource, and the override saves the day background only while
 * nightMode is false.
 */
package com.dralaro.reader.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brinotro.reader.R;

import app.theme.NightModeAware;

/**
 * 皮肤View
 */
public class ThemeView extends View implements NightModeAware {

    public boolean nightMode;
    public Drawable normalBackground;
    /**
     * Night background resource. When it is non-zero, it is used instead of nightBackground.
     */
    public int backgroundResId;
    public Drawable nightBackground;

    public ThemeView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ThemeView);
            // Styleable index 1 is the night background resource, and index 0 is the night
            // background color.
            backgroundResId = ta.getResourceId(1, 0);
            // Opaque white is the sentinel for an unset color, so it cannot be chosen as a night
            // color in XML.
            int nightBgColor = ta.getColor(0, 0xFFFFFFFF);
            if (nightBgColor != 0xFFFFFFFF) {
                setNightBackgroundColor(nightBgColor);
            }
            ta.recycle();
        }
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        if (nightMode == isNightMode) {
            return false;
        }

        // Set first, so setBackground, which setBackgroundResource also reaches, does not save the
        // night drawable as the day one.
        nightMode = isNightMode;
        // Example: with backgroundResId 0 and a night color set, night mode shows that
        // ColorDrawable and day mode restores normalBackground. With neither set, only the flag
        // changes.
        if (backgroundResId != 0) {
            if (nightMode) {
                setBackgroundResource(backgroundResId);
            } else {
                setBackground(normalBackground);
            }
        } else if (nightBackground != null) {
            if (nightMode) {
                setBackground(nightBackground);
            } else {
                setBackground(normalBackground);
            }
        }
        return true;
    }

    /**
     * 设置夜间背景
     *
     * @param drawable 夜间背景图
     */
    public void setNightBackground(Drawable drawable) {
        // Shown at the next setNightMode call that switches to night.
        nightBackground = drawable;
    }

    /**
     * 设置夜间背景色
     *
     * @param color 夜间背景色
     */
    public void setNightBackgroundColor(int color) {
        // The first call creates a ColorDrawable. Later calls change its color after mutate(),
        // which gives it state of its own so drawables sharing the old state are unaffected. The
        // cast expects the existing night background to be a ColorDrawable.
        if (nightBackground == null) {
            nightBackground = new ColorDrawable(color);
        } else {
            ((ColorDrawable) nightBackground.mutate()).setColor(color);
        }
    }

    public void setBackgroundResId(int resId) {
        backgroundResId = resId;
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        if (!nightMode) {
            // Unlike the text views, this saves the instance itself, not a copy.
            normalBackground = background;
        }
    }

    public ThemeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public ThemeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }
}
