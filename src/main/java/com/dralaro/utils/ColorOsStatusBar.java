/*
 * Switches status-bar text color on the vendor platform that is detected by whether the class
 * named below can be loaded. When it cannot be loaded, both methods return false without touching
 * the view, and initStatusBarType uses that result as its OPPO check. Both methods return true
 * whenever the class loads.
 */
package com.dralaro.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

public class ColorOsStatusBar {
    /**
     * 改变OPPO的状态栏字体颜色为黑色
     */
    public static boolean setLightModeByWindow(Window window, boolean dark, boolean needHideNavigation) {
        try {
            Class.forName("com.color.os.ColorBuild");
        } catch (ClassNotFoundException e) {
            return false;
        }

        // Each branch replaces the whole visibility value with LAYOUT_FULLSCREEN, plus an extra
        // vendor bit when dark, so flags set earlier are dropped.
        if (dark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 0x00000010);
            }
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // On API 23 and above, also hands the same request to AndroidLightModeHelper, after the
        // visibility value has been overwritten above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndroidLightModeHelper.setLightModeByWindow(window, dark, needHideNavigation);
        }
        return true;
    }

    public static boolean setLightModeByView(View decor, boolean dark) {
        try {
            Class.forName("com.color.os.ColorBuild");
        } catch (ClassNotFoundException e) {
            return false;
        }

        if (dark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | 0x00000010);
            }
        } else {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AndroidLightModeHelper.setLightModeByView(decor, dark);
        }
        return true;
    }

}
