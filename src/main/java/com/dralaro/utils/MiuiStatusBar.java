/*
 * Sets status bar text and icon colour through a vendor window flag reached by reflection, with
 * one entry point for an Activity window and one for a status bar view added through a
 * WindowManager. Both read EXTRA_FLAG_STATUS_BAR_DARK_MODE from
 * android.view.MiuiWindowManager$LayoutParams, and any reflection failure is swallowed and
 * reported as false, so callers can try another method. On API 23 and above both also apply the
 * standard light-status-bar flag through AndroidLightModeHelper.
 */
package com.dralaro.utils;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 小米 MIUI 状态栏字体颜色设置。非 MIUI 系统上找不到 MiuiWindowManager 的标志，返回 false。
 */
public class MiuiStatusBar {

    private static int getDarkModeFlag() throws Exception {
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        // The field is static, so the object passed to getInt is not used.
        return field.getInt(layoutParams);
    }

    public static boolean setLightModeByWindow(Window window, boolean dark, boolean needHideNavigation) {
        if (window == null) {
            return false;
        }
        try {
            int darkModeFlag = getDarkModeFlag();
            // A window class without setExtraFlags(int, int) throws here, which ends in false.
            Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            // MIUI 9 起以标准方式为准
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // needHideNavigation is applied only here, so below API 23 it has no effect.
                AndroidLightModeHelper.setLightModeByWindow(window, dark, needHideNavigation);
            }
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static boolean setLightModeByManager(WindowManager manager, WindowManager.LayoutParams layoutParams,
                                                View statusBarView, boolean dark) {
        try {
            int darkModeFlag = getDarkModeFlag();
            Field extraFlags = WindowManager.LayoutParams.class.getField("extraFlags");
            int value = extraFlags.getInt(layoutParams);
            // Only the dark-mode bit changes; every other bit in extraFlags is kept.
            extraFlags.setInt(layoutParams, dark ? (value | darkModeFlag) : (value & ~darkModeFlag));
            // The changed params take effect only through updateViewLayout, so statusBarView must
            // already be added to manager; otherwise this throws and false is returned.
            manager.updateViewLayout(statusBarView, layoutParams);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndroidLightModeHelper.setLightModeByView(statusBarView, dark);
            }
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }
}
