/*
 * Controls FLAG_KEEP_SCREEN_ON for a single window according to the screen light time in
 * ReadConfig. A value of 0 leaves the system timeout in charge by clearing the flag, and -1 keeps
 * the screen always on. A positive value keeps the screen on for that many minutes, after which a
 * Runnable on the main looper clears the flag. Calling resetScreenTimeout restarts the countdown,
 * and cancelPending stops it without touching the flag.
 */
package reader.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

// 读页锁屏管理
public class ScreenLockHelper {

    public final Window window;
    public Handler handler;
    public Runnable pendingRunnable;

    public ScreenLockHelper(@NonNull Window window) {
        this.window = window;
    }

    private void setKeepScreenOn(boolean keep) {
        // The current flag is read first, so the window is changed and the change logged only when
        // the state actually changes.
        boolean attached = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
        if (keep && !attached) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ReadingUtil.logInfo("锁屏管理，设置常亮");
        } else if (!keep && attached) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            ReadingUtil.logInfo("锁屏管理，取消常亮");
        }
    }

    private void removePendingCallback() {
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            ReadingUtil.logInfo("锁屏管理，移除pending");
        }
    }

    public void cancelPending() {
        removePendingCallback();
    }

    public void resetScreenTimeout() {
        // Any earlier countdown is removed before a new one is posted, so at most one is pending.
        removePendingCallback();
        int time = ReadConfig.getScreenLightTime();
        if (time == 0) {
            setKeepScreenOn(false);
            pendingRunnable = null;
        } else if (time == -1) {
            setKeepScreenOn(true);
            pendingRunnable = null;
        } else {
            setKeepScreenOn(true);
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }

            // The Runnable is created once and reused, so removeCallbacks always targets the
            // instance that was posted.
            if (pendingRunnable == null) {
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        ReadingUtil.logInfo("锁屏管理，执行pending");
                        applyKeepScreenOn(ScreenLockHelper.this,false);
                    }
                };
            }
            // Minutes are converted to milliseconds, so 5 gives 300000 ms. The long cast keeps
            // large values from overflowing int.
            handler.postDelayed(pendingRunnable, (long) time * 60 * 1000);
            ReadingUtil.logInfo("锁屏管理，reset，延迟执行pending");
        }
    }

    /**
     * -1 maps to the "always on" text and 0 to the "system" text. Any other value is formatted
     * into the minutes string.
     */
    public static String getScreenTimeoutText(int savedValue) {
        final String result;
        if (savedValue == -1) {
            result = ResourceUtil.getString(R.string.read_menu_more_setting_screen_always);
        } else if (savedValue == 0) {
            result = ResourceUtil.getString(R.string.read_menu_more_setting_screen_system);
        } else {
            result = ResourceUtil.getString(R.string.read_menu_more_setting_screen_time, savedValue);
        }
        return result;
    }

    /**
     * Static entry point that the delayed Runnable uses to clear the flag.
     */
    public static void applyKeepScreenOn(ScreenLockHelper screenLockHelper, boolean keep) {
        screenLockHelper.setKeepScreenOn(keep);
    }
}
