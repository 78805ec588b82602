/*
 * Controls the status bar of an Activity's window: the translucent-status flag, hiding and showing
 * through system UI flags (and WindowInsetsController on API 30 and above), and a SystemBarTint
 * created over a translucent bar. statusBarColor is a shared static that setStatusBarColor records
 * on API 21 and above; it stays -1 until then.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class StatusBarHelper extends BarUtil {

    public static int statusBarColor = -1;

    public static SystemBarTint createTransparentBar(Activity activity, boolean needLightMode) {
        SystemBarTint tintManager = null;
        try {
            // The translucent flag is set before the tint is created. The status-bar tint is
            // switched on and then off, leaving only the navigation-bar tint on. Any Throwable
            // yields null, which setLightMode accepts.
            setTranslucentStatus(true, activity);
            tintManager = new SystemBarTint(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintEnabled(false);

        } catch (Throwable throwable) {
            return null;
        }
        return tintManager;
    }

    public static void setLightMode(SystemBarTint tintManager, boolean lightMode) {
        try {
            // Failures here are swallowed, so a bad tint leaves the bar as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && tintManager != null) {
                tintManager.setStatusBarTintEnabled(lightMode);
            }
        } catch (Throwable t) {}
    }

    public static void clearTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(false, activity);
        }
    }


    public static void hideStatusBar(Activity activity) {
        setStatusBarVisible(false, activity);
    }

    public static void showStatusBar(Activity activity) {
        setStatusBarVisible(true, activity);
    }

    /**
     * 获取titlebar的高度，包括statusbar高度
     */
    public static int getTitleBarHeight() {
        return getStatusBarHeight() + ResourceUtil.getDimen(R.dimen.titlebar_height);
    }

    public static void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            statusBarColor = color;
        }
    }

    /**
     * 设置是否显示状态栏
     *
     * @param isVisible 是否显示状态栏
     */
    public static void setStatusBarVisible(boolean isVisible, Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // Each branch first clears the other branch's flags so the previous state doesn't linger.
        // The LAYOUT flags end up set in both cases, so content stays laid out behind the bars and
        // doesn't shift when the bar hides or shows.
        int uiHide = View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int uiVisible = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int uiOption = decorView.getSystemUiVisibility();
        if (!isVisible) {
            uiOption &= ~uiVisible;
            uiOption |= uiHide;
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            uiOption &= ~uiHide;
            uiOption |= uiVisible;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        decorView.setSystemUiVisibility(uiOption);

        // From API 30 the insets controller is also told to show or hide the status bars,
        // alongside the older visibility flags.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController windowInsetsController = activity.getWindow().getInsetsController();
            if (windowInsetsController != null) {
                if (isVisible) {
                    windowInsetsController.show(WindowInsets.Type.statusBars());
                } else {
                    windowInsetsController.hide(WindowInsets.Type.statusBars());
                }
            }
        }

    }

    /**
     * 设置或清除状态栏半透明标志
     */
    @TargetApi(19)
    public static void setTranslucentStatus(boolean translucent, Activity activity) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // getAttributes returns the window's params; setAttributes is what makes the changed flag
        // take effect.
        if (translucent) {
            attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(attributes);
    }
}
