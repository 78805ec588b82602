/*
 * Resource lookups through the application context from Util.getApp(), so values follow the
 * application's configuration and theme, not any Activity's; the rounded-shape helper forwards to
 * ImageUtil.
 */
package com.dralaro.utils;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * 通过 Application 读取资源
 */
public class ResourceUtil {

    public static Resources getResources() {
        return Util.getApp().getResources();
    }

    /**
     * 尺寸资源，单位像素
     */
    public static int getDimen(int resId) {
        // getDimensionPixelSize rounds to whole pixels and gives at least 1 for any non-zero size.
        return getResources().getDimensionPixelSize(resId);
    }

    public static int getColor(int resId) {
        // Themed colour attributes resolve against the application theme.
        return ContextCompat.getColor(Util.getApp(), resId);
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        // formatArgs fill the string's format placeholders in the same way as String.format.
        return getResources().getString(resId, formatArgs);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(Util.getApp(), resId);
    }

    public static CharSequence[] getTextArray(int resId) {
        return getResources().getTextArray(resId);
    }

    /**
     * 圆角矩形背景
     *
     * @param width   边框宽度
     * @param color   边框颜色
     * @param radius  圆角半径
     * @param colorBg 背景颜色
     */
    public static Drawable getShapeRoundBg(int width, int color, float radius, int colorBg) {
        // Passed to ImageUtil.getShapeRoundBg unchanged, in the same argument order.
        return ImageUtil.getShapeRoundBg(width, color, radius, colorBg);
    }
}
