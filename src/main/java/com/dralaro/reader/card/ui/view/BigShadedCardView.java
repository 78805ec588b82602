/*
 * Specialises CardView by turning its shadow on and returning fixed shadow offsets:
 * SHADOW_SIZE_BIG horizontally and MARGIN_NORMAL vertically. Layouts such as CardBoxView add these
 * offsets to the cover's width and height and subtract them from the margins next to it, so the
 * shadow sits inside space the margins would otherwise take up.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import constants.UiConstants;

/**
 * 带阴影的大号卡片
 */
public class BigShadedCardView extends CardView {

    public BigShadedCardView(Context context) {
        super(context);
    }

    @Override
    public boolean hasShadow() {
        return true;
    }

    @Override
    public int getShadowOffsetX() {
        return UiConstants.SHADOW_SIZE_BIG;
    }

    @Override
    public int getShadowOffsetY() {
        return UiConstants.MARGIN_NORMAL;
    }

    public BigShadedCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BigShadedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BigShadedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
