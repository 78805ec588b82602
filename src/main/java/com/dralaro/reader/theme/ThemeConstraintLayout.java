/*
 * Makes a ConstraintLayout able to switch between a day and a night background, keeping all theme
 * state in a ThemeHelper bound to this view. Each constructor runs the superclass constructor
 * first and then hands the XML attributes to the helper. Every background set on the view is also
 * passed to the helper as the day background, and setNightMode forwards the switch and returns the
 * helper's result.
 */
package com.dralaro.reader.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.theme.NightModeAware;
import sb.ThemeHelper;

/**
 * 皮肤ConstraintLayout
 */
public class ThemeConstraintLayout extends ConstraintLayout implements NightModeAware {

    /**
     * Has no field initializer on purpose. An initializer would run after the superclass
     * constructor and discard a helper created during it.
     */
    public ThemeHelper themeHelper;

    public ThemeConstraintLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    private void initAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
        ensureThemeHelper();
        themeHelper.initAttributes(context, attrs);
    }

    private void ensureThemeHelper() {
        if (themeHelper == null) {
            themeHelper = new ThemeHelper(this);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // setBackground can be called from the superclass constructor, before initAttributes runs,
        // so the helper is created here on demand.
        ensureThemeHelper();
        themeHelper.setNormalBackground(background);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        ensureThemeHelper();
        return themeHelper.setNightMode(isNightMode);
    }

    public boolean isNightMode() {
        // Returns false while no helper exists.
        return themeHelper != null && themeHelper.isNightMode();
    }

    public void setNightBackground(Drawable drawable) {
        // Uses the helper made by the constructors. Unlike setBackground and setNightMode, this
        // setter does not create it.
        themeHelper.setNightBackground(drawable);
    }

    public void setNightBackgroundColor(int color) {
        themeHelper.setNightBackgroundColor(color);
    }

    public ThemeConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ThemeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }
}
