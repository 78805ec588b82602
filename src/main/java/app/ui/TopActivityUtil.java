/*
 * Checks whether a given activity is in front. It combines the top task's component from
 * `ActivityManager` with the current activity tracked by `app.permission.ToastUtil`. A class-name
 * match is refined to an identity check unless the tracked activity is a splash, WeChat or QQ auth
 * entry screen. Failures and missing data give false.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.LogUtil;
import com.brinotro.reader.wxapi.WXEntryActivity;
import com.brinotro.reader.wxapi.WXPayEntryActivity;
import com.tencent.tauth.AuthActivity;

import java.util.List;

public class TopActivityUtil extends ActivityUtil {

    /**
     * 当前Activity是否是顶层的Activity
     */
    public static boolean isActivityOnTop(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the first, front-most task is requested.
            List<ActivityManager.RunningTaskInfo> runningTasks = (manager != null) ? manager.getRunningTasks(1) : null;
            if (runningTasks != null && runningTasks.size() > 0) {
                ComponentName topActivity = runningTasks.get(0).topActivity;
                if (topActivity != null) {
                    // Substring match on the simple class name, so two instances of one class
                    // cannot be told apart here.
                    boolean classNameContains = topActivity.getClassName().contains(activity.getClass().getSimpleName());
                    if (classNameContains) {
                        Activity activityTop = app.permission.ToastUtil.getCurrentActivity();
                        if (activityTop != null && !(activityTop instanceof WXPayEntryActivity)
                                && !(activityTop instanceof WXEntryActivity)
                                && !(activityTop instanceof AuthActivity)
                                && !(activityTop instanceof SplashActivity)) {
                            // With a tracked, non-excluded activity, the answer narrows to whether
                            // it is this exact instance. When the tracked activity is one of the
                            // excluded types, the name match alone decides.
                            classNameContains = (activity == activityTop);
                        }
                    }
                    return classNameContains;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        }
        return false;
    }

}
