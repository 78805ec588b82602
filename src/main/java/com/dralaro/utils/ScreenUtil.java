/*
 * Caches display width and height in pixels in static fields, filled lazily by the getters on
 * first use or by an explicit call to init.
 */
package com.dralaro.utils;

import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * 读取当前屏幕宽高（竖屏时宽小于高）
     */
    public static void init() {
        DisplayMetrics dm = Util.getApp().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static int getScreenWidth() {
        // Only a zero or negative value triggers a re-read, so after a rotation the old values
        // stay until init is called again.
        if (screenWidth <= 0) {
            init();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight <= 0) {
            init();
        }
        return screenHeight;
    }
}
