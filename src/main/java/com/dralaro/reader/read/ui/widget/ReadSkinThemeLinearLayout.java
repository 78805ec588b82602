/*
 * Themed linear layout that paints an optional CardBackgroundDrawer behind its children.
 * dispatchDraw draws the skin first, and onLayout gives the drawer the view's size. setNightMode
 * updates the drawer's colour only when the superclass reports that the mode changed.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dralaro.reader.theme.ThemeLinearLayout;

import reader.ad.CardBackgroundDrawer;
import reader.ad.SkinLoader;

public class ReadSkinThemeLinearLayout extends ThemeLinearLayout {

    /**
     * Null means no skin is painted.
     */
    public CardBackgroundDrawer skinDrawer;

    public ReadSkinThemeLinearLayout(Context context) {
        super(context);
    }

    public ReadSkinThemeLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadSkinThemeLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadSkinThemeLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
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
        // Drawn before the children so they cover it.
        if (skinDrawer != null) skinDrawer.draw(canvas);
        super.dispatchDraw(canvas);
    }

    public void setSkin(SkinLoader drawable) {
        // Passes false for the second constructor argument and true for the third.
        setSkinWithOptions(drawable, false, true);
    }

    public void setSkinWithOptions(SkinLoader drawable, boolean addShadow, boolean circle) {
        // Replaces any earlier drawer. It has no size until the next onLayout, and no redraw is
        // requested here.
        skinDrawer = new CardBackgroundDrawer(drawable, addShadow, circle);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (skinDrawer != null) skinDrawer.setSize(getWidth(), getHeight());
    }
}
