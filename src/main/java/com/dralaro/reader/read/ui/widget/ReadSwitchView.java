/*
 * Switch whose view alpha follows its checked state, night mode and reading background.
 * updateAlpha uses transitionAlpha when it is non-zero. Otherwise a checked switch in day mode
 * gets baseAlpha, and any other state gets 1. Each setter that changes one of these inputs calls
 * updateAlpha again. baseAlpha stays 0 until applyStateAlpha runs, so a checked day-mode switch
 * has alpha 0 before that call.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.SwitchView;

import reader.ad.ReadConfig;

public class ReadSwitchView extends SwitchView {

    //选中且非夜间时的alpha，由 applyStateAlpha 根据背景色设置
    public float baseAlpha;
    //不为0时直接作为alpha使用
    public float transitionAlpha;

    public ReadSwitchView(Context context) {
        super(context);
    }

    public ReadSwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void updateAlpha() {
        float alpha;
        if (transitionAlpha == 0f) {
            alpha = (isChecked() && !nightMode)
                    ? baseAlpha
                    : 1f;
        } else {
            alpha = transitionAlpha;
        }

        setAlpha(alpha);
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // Alpha is recomputed only when the superclass reports that the mode changed.
        boolean updated = super.setNightMode(isNightMode);
        if (updated) {
            updateAlpha();
        }
        return updated;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        updateAlpha();
    }

    //阅读设置view的alpha
    public void applyStateAlpha(int backgroundColor) {
        baseAlpha = 1f;
        if (backgroundColor == ReadConfig.GREEN_BG_COLOR || backgroundColor == ReadConfig.BROWN_BG_COLOR) {
            baseAlpha = 0.6f;
        }

        updateAlpha();
    }

    /**
     * Passing 0 restores the alpha derived from state.
     */
    public void setTransitionAlpha(float alpha) {
        transitionAlpha = alpha;
        updateAlpha();
    }
}
