/*
 * Frame layout that draws its own background under its children: a translucent rounded shadow
 * shifted right and down by the shadow offsets, and a rounded gradient front with a stroke.
 * initDrawables runs from each constructor. onSizeChanged sets the bounds of both layers, and
 * dispatchDraw paints them before the children. setGradientColors and setStrokeWidth change only
 * the front layer.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import format.PriceFormatter;

import constants.UiConstants;

public class ShadedFrameLayout extends FrameLayout {

    public GradientDrawable frontDrawable;
    public GradientDrawable shadowDrawable;
    public int shadowOffsetX;
    public int shadowOffsetY;

    public ShadedFrameLayout(@NonNull Context context) {
        super(context);
        initDrawables();
    }

    public ShadedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    public ShadedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    public ShadedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDrawables();
    }

    private void initDrawables() {
        shadowOffsetX = UiConstants.shadowOffsetX;
        shadowOffsetY = UiConstants.shadowOffsetY;
        // Right and bottom padding equal to the offsets keeps children inside the front area and
        // off the shadow strip.
        setPadding(0, 0, shadowOffsetX, shadowOffsetY);
        int radius = UiConstants.cornerRadius;

        frontDrawable = new GradientDrawable();
        // frontDrawable must be created before this call and setStrokeWidth, because both write
        // into it.
        setGradientColors(ResourceUtil.getColor(R.color.CardColor_Bg_BtnFull_Start), ResourceUtil.getColor(R.color.CardColor_Bg_BtnFull_End));
        frontDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        setStrokeWidth(UiConstants.strokeWidth);
        frontDrawable.setCornerRadius(radius);

        shadowDrawable = new GradientDrawable();
        shadowDrawable.setCornerRadius(radius);
        // An alpha of 64 out of 255 gives about 25% opacity.
        shadowDrawable.setAlpha(64);
        shadowDrawable.setColor(PriceFormatter.shadowColor);
    }

    public int getShadowOffsetX() {
        return shadowOffsetX;
    }

    public int getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setGradientColors(int color1, int color2) {
        frontDrawable.setColors(new int[]{color1, color2});
    }

    public void setStrokeWidth(int strokeWidth) {
        // Only the width is configurable. The stroke colour is always CardColor_Main.
        frontDrawable.setStroke(strokeWidth, ResourceUtil.getColor(R.color.CardColor_Main));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The two layers are the same size, with the shadow shifted by the offsets. For example,
        // 200×300 with offsets 4 and 6 gives a front of (0,0,196,294) and a shadow of
        // (4,6,200,300).
        frontDrawable.setBounds(0, 0, getWidth() - shadowOffsetX, getHeight() - shadowOffsetY);
        shadowDrawable.setBounds(shadowOffsetX, shadowOffsetY, getWidth(), getHeight());
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The shadow is drawn first so the front covers their overlap, and both are drawn before
        // super so children stay on top.
        shadowDrawable.draw(canvas);
        frontDrawable.draw(canvas);
        super.dispatchDraw(canvas);
    }
}
