/*
 * Sets or clears the light-status-bar system UI flag on a window's decor view or on any view,
 * keeping every other visibility flag already set. applyLightFlag does the bit work and returns
 * the flags unchanged below API 23, so on older systems the status bar colours stay as they are
 * while the navigation-hiding flags may still be added.
 */
package com.dralaro.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Android 6.0 起的标准浅色状态栏：dark 为 true 时状态栏图标、文字为深色
 */
public class AndroidLightModeHelper {

    public static void setLightModeByWindow(Window window, boolean dark, boolean needHideNavigation) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = applyLightFlag(decor.getSystemUiVisibility(), dark);
        if (needHideNavigation) {
            // These navigation bits are only ever added here; passing false leaves any already set
            // in place.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setLightModeByView(View view, boolean dark) {
        if (view == null) {
            return;
        }
        view.setSystemUiVisibility(applyLightFlag(view.getSystemUiVisibility(), dark));
    }

    private static int applyLightFlag(int flags, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return flags;
        }
        // Only the LIGHT_STATUS_BAR bit (0x2000) changes: flags 0x0 with dark true give 0x2000,
        // and with dark false they stay 0x0.
        return dark ? (flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
