/*
 * Toggles dark status-bar icons through a vendor field on WindowManager.LayoutParams, reached by
 * reflection, either on an activity window or on a view added through a WindowManager. A true
 * result means every step succeeded, and initStatusBarType treats that as detecting FLYME. Any
 * Throwable is swallowed and gives false, so on other platforms the missing fields simply make
 * both methods return false.
 */
package com.dralaro.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 魅族状态栏字体颜色设置
 */
public class MeizuStatusBar {

    public static boolean setLightModeByWindow(Window window, boolean dark, boolean needHideNavigation) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Reads the flag bit from the static field and sets or clears it in the instance
                // field. With value 0 and bit b the result is b when dark; with value b it is 0
                // when not dark. Other bits are kept.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                meizuFlags.setInt(lp, dark ? (value | bit) : (value & ~bit));
                // The edited params take effect only when they are handed back through
                // setAttributes.
                window.setAttributes(lp);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AndroidLightModeHelper.setLightModeByWindow(window, dark, needHideNavigation);
                }
                // True is returned only after the whole block runs, including the API 23 helper;
                // an error in the helper also ends in false.
                result = true;
            } catch (Throwable ignore) {
            }
        }
        return result;
    }

    public static boolean setLightModeByManager(
            WindowManager manager,
            WindowManager.LayoutParams layoutParams,
            View statusBarView,
            boolean dark
    ) {
        boolean result = false;
        try {
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(layoutParams);
            meizuFlags.setInt(layoutParams, dark ? (value | bit) : (value & ~bit));
            // If statusBarView is not attached to this manager, updateViewLayout throws and the
            // method returns false.
            manager.updateViewLayout(statusBarView, layoutParams);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndroidLightModeHelper.setLightModeByView(statusBarView, dark);
            }
            result = true;
        } catch (Throwable ignore) {
        }
        return result;
    }
}
