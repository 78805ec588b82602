/*
 * Decides once, lazily, whether the status bar is taller than 24dp and caches the answer in static
 * fields; later calls return the cached value even if the display changes.
 */
package com.dralaro.utils;

/**
 * 异形屏（刘海/挖孔）判断：状态栏高于标准 24dp 时视为异形屏
 */
public class DiffShapeScreenUtil {
    public static boolean initialized;
    public static boolean isDiffShapeScreen;

    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        float density = Util.getApp().getResources().getDisplayMetrics().density;
        // At density 3.0 the threshold is 72px, so an 80px status bar counts and a 72px one does
        // not.
        isDiffShapeScreen = BarUtil.getStatusBarHeight() > Math.round(24 * density);
    }

    public static boolean isDiffShapeScreen() {
        init();
        return isDiffShapeScreen;
    }
}
