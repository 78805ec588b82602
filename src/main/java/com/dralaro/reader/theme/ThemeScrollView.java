/*
 * Makes a BKNScrollView able to switch between a day and a night background, keeping all theme
 * state in a ThemeHelper bound to this view. Each constructor runs the superclass constructor
 * first and then hands the XML attributes to the helper. Backgrounds set on the view are passed to
 * the helper as the day background, and setNightMode forwards the switch and returns the helper's
 * result.
 */
package com.dralaro.reader.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNScrollView;

import app.theme.NightModeAware;
import sb.ThemeHelper;

/**
 * 皮肤ScrollView
 */
public class ThemeScrollView extends BKNScrollView implements NightModeAware {

    /**
     * Has no field initializer, so a helper created while the superclass constructor runs is not
     * replaced afterwards.
     */
    public ThemeHelper themeHelper;

    public ThemeScrollView(Context context) {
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
        // Can run from the superclass constructor before initAttributes, so the helper is created
        // on demand.
        ensureThemeHelper();
        themeHelper.setNormalBackground(background);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        ensureThemeHelper();
        return themeHelper.setNightMode(isNightMode);
    }

    public boolean isNightMode() {
        // False until a helper exists.
        return themeHelper != null && themeHelper.isNightMode();
    }

    public void setNightBackgroundColor(int color) {
        // Only a night color can be set here. It relies on the helper made by the constructors.
        themeHelper.setNightBackgroundColor(color);
    }

    public ThemeScrollView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ThemeScrollView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public ThemeScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }
}
