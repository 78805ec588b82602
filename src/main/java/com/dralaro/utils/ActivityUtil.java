/*
 * Null-tolerant wrappers around Activity transition and translucency calls that log any Throwable
 * and swallow it instead of passing it on. Both translucency helpers go through setTranslucent.
 */
package com.dralaro.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtil {

    public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
        if (activity == null) {
            return;
        }
        try {
            activity.overridePendingTransition(enterAnim, exitAnim);
        } catch (Throwable e) {
            LogUtil.e("ActivityUtil", "overridePendingTransition, " + e.getMessage());
        }
    }

    /**
     * 将半透明主题的 Activity 转为不透明，下层 Activity 可停止绘制
     */
    public static void convertActivityFromTranslucent(Activity activity) {
        setTranslucent(activity, false);
    }

    /**
     * 将 Activity 转回半透明，使下层 Activity 可见
     */
    public static void convertActivityToTranslucent(Activity activity) {
        setTranslucent(activity, true);
    }

    private static void setTranslucent(Activity activity, boolean translucent) {
        // Below API level R (30) this does nothing, so older systems see no change; a null
        // activity is ignored the same way.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            activity.setTranslucent(translucent);
        } catch (Throwable e) {
            LogUtil.e("ActivityUtil", "setTranslucent, " + e.getMessage());
        }
    }
}
