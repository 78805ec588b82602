/*
 * Scales the alpha channel of an ARGB colour int while keeping its RGB bits.
 */
package com.dralaro.utils;

import android.graphics.Color;

public class ColorUtil {

    /**
     * 按比例改变颜色透明度：新 alpha = 原 alpha × ratio
     */
    public static int getAlphaColor(float ratio, int color) {
        if (ratio < 0f) {
            ratio = 0f;
        } else if (ratio > 1f) {
            ratio = 1f;
        }
        // Ratio is clamped to 0..1 first; alpha 200 with ratio 0.5 gives 100, so 0xC8FF0000
        // becomes 0x64FF0000.
        int alpha = Math.round(Color.alpha(color) * ratio);
        return (alpha << 24) | (color & 0x00FFFFFF);
    }
}
