/*
 * CardView variant that always reports a shadow, with the usual horizontal offset and the smaller
 * vertical offset smallShadowOffset.
 */
package com.dralaro.reader.card.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import constants.UiConstants;

/**
 * Card view with a shadow that uses the small vertical offset
 */
public class SmallShadedCardView extends CardView {

    public SmallShadedCardView(Context context) {
        super(context);
    }

    public SmallShadedCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallShadedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SmallShadedCardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean hasShadow() {
        return true;
    }

    @Override
    public int getShadowOffsetX() {
        return UiConstants.shadowOffsetX;
    }

    @Override
    public int getShadowOffsetY() {
        // Code that sizes from getShadowOffsetY, as MyCardView does for its card height and name
        // margin, gets smallShadowOffset from this class.
        return UiConstants.smallShadowOffset;
    }
}
