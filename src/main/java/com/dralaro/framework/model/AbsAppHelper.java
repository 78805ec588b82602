/*
 * Holds one activity through a static weak reference; getCurActivity returns null both when
 * nothing was set and when the activity has been garbage collected.
 */
package com.dralaro.framework.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前位于前台的 Activity（由 AbsBaseActivity 在创建、恢复时设置，销毁时清除）
 */
public class AbsAppHelper {
    /**
     * 弱引用，避免持有已销毁的 Activity
     */
    public static WeakReference<Activity> curActivityRef;

    public static Activity getCurActivity() {
        return curActivityRef == null ? null : curActivityRef.get();
    }

    public static void setCurActivity(Activity activity) {
        curActivityRef = activity == null ? null : new WeakReference<Activity>(activity);
    }
}
