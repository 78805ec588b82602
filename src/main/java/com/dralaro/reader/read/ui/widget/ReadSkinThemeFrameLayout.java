/*
 * Themed frame layout that paints an optional CardBackgroundDrawer behind its children.
 * dispatchDraw draws the skin before the children, and onLayout resizes the drawer to the view.
 * setNightMode passes the new mode to the drawer only when the superclass reports a change.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dralaro.reader.theme.ThemeFrameLayout;

import reader.ad.CardBackgroundDrawer;
import reader.ad.SkinLoader;

public class ReadSkinThemeFrameLayout extends ThemeFrameLayout {

    /**
     * Null means no skin is painted.
     */
    public CardBackgroundDrawer skinDrawer;

    public ReadSkinThemeFrameLayout(Context context) {
        super(context);
    }

    public ReadSkinThemeFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadSkinThemeFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadSkinThemeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // The drawer is updated only when the superclass returns true, which keeps its colour in
        // step with the layout's own mode.
        if (super.setNightMode(isNightMode)) {
            if (skinDrawer != null) {
                skinDrawer.updateColor(isNightMode);
            }
            return true;
        }
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw so the children appear on top of it.
        if (skinDrawer != null) skinDrawer.draw(canvas);
        super.dispatchDraw(canvas);
    }

    public void setSkin(SkinLoader drawable) {
        setSkinWithOption(drawable, true);
    }

    public void setSkinWithOption(SkinLoader drawable, boolean useAlt) {
        // The new drawer is sized only at the next onLayout, and nothing here requests a redraw.
        skinDrawer = new CardBackgroundDrawer(drawable, false, useAlt);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (skinDrawer != null) skinDrawer.setSize(getWidth(), getHeight());
    }
}
