/*
 * Shows custom-styled, centered toasts while suppressing repeats of the message already on screen.
 * `showLong` and `showShort` route to the main thread, and `displayToast` checks
 * `isSameMessageShowing` before building and showing the toast. `trackToast` records the toast and
 * its text in static fields and schedules `hideToastTask` to clear them after 2000 ms. A different
 * message cancels the tracked toast first. On API 25 the toast view's context is swapped for
 * `ToastContext`, whose window manager wrapper logs failures when the toast window is added.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.lang.reflect.Field;

public class ToastUtil {

    public static Toast currentToast;
    public static String currentMessage;

    /**
     * Only clears the tracked toast and message; it never cancels the toast itself.
     */
    public static final Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (getCurrentToast() != null) {
                setCurrentToast(null);
                setCurrentMessage(null);
            }
        }
    };

    public static void displayToast(final String msg, final boolean isNight, final boolean showLong) {
        if (isSameMessageShowing(msg)) {
            return;
        }
        try {
            Toast toast = buildToast(msg, isNight, showLong);
            toast.show();
            trackToast(toast, msg);
        } catch (Throwable e) {
            LogUtil.e(e.getMessage());
        }
    }

    public static void showLong(String msg,boolean isNight) {
        showOnUiThread(msg,isNight, true);
    }

    public static void showShort(String msg,boolean isNight) {
        showOnUiThread(msg, isNight,false);
    }

    public static void showOnUiThread(final String msg, final boolean isNight,final boolean showLong) {
        if (Util.isInMainThread()) {
            displayToast(msg,isNight, showLong);
        } else {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayToast(msg, isNight,showLong);
                }
            });
        }
    }

    /**
     * Off the main thread nothing is tracked, so it always reports false. On the main thread the
     * same text blocks a new toast. Different text cancels the current toast, clears tracking and
     * removes the pending clear task so it cannot wipe the next toast's record.
     */
    public static boolean isSameMessageShowing(String msg) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            return false;
        }
        if (getCurrentToast() != null) {
            if (TextUtils.equals(msg, currentMessage)) {
                return true;
            } else {
                getCurrentToast().cancel();
                hideToastTask.run();
                app.permission.ToastUtil.getHandler().removeCallbacks(hideToastTask);
            }
        }
        return false;
    }

    public static Toast buildToast(String msg, boolean isNight,boolean showLong) {
        Application application = app.permission.ToastUtil.getContext();
        int duration = showLong ? Toast.LENGTH_LONG: Toast.LENGTH_SHORT;
        // Created with empty text because the visible text comes from the custom view set below.
        Toast toast = Toast.makeText(application, "", duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        FrameLayout layout = new FrameLayout(application);
        layout.setBackgroundResource(isNight ? R.drawable.shape_bg_floatimgcontentd_radius_16_night : R.drawable.shape_bg_floatimgcontentd_radius_16);
        TextView tv = new TextView(application);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        tv.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal1), 1f);
        tv.setTextColor(ResourceUtil.getColor(isNight?R.color.Text_FloatWhite_night:R.color.Text_FloatWhite));
        int padding = ResourceUtil.getDimen(R.dimen.dp_18);
        int paddingHorizontal = ResourceUtil.getDimen(R.dimen.dp_24);
        tv.setPadding(paddingHorizontal, padding, paddingHorizontal, padding);
        tv.setMinWidth(ResourceUtil.getDimen(R.dimen.dp_100));
        tv.setGravity(Gravity.CENTER);
        tv.setText(msg);
        layout.addView(tv);
        // Must run before `setView` so the view already carries the replacement context when the
        // toast window is added.
        fixViewContext(layout);
        toast.setView(layout);
        return toast;
    }

    // 修复 Android 7.1.1 对 Toast 的限制
    public static void fixViewContext(@NonNull View view) {
        if (Build.VERSION.SDK_INT == 25) {
            try {
                // Replaces the view's private `mContext` by reflection. Failures are logged and
                // the view keeps its original context.
                Field contextField = View.class.getDeclaredField("mContext");
                contextField.setAccessible(true);
                contextField.set(view, new ToastContext(app.permission.ToastUtil.getContext()));
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    public static void trackToast(Toast toast, String msg) {
        if (Util.isInMainThread() && toast != null) {
            currentToast = toast;
            currentMessage = msg;
            // After 2000 ms the same text is no longer treated as showing, whatever the toast's
            // display duration.
            app.permission.ToastUtil.getHandler().postDelayed(hideToastTask, 2000L);
        }
    }

    public static Toast getCurrentToast() {
        return currentToast;
    }

    public static Toast setCurrentToast(Toast toast) {
        currentToast = toast;
        return toast;
    }

    public static String setCurrentMessage(String message) {
        currentMessage = message;
        return message;
    }

    /**
     * Wraps the application context so `getApplicationContext` returns a `WindowContext`. That
     * context is created once per `ToastContext` and cached.
     */
    public static class ToastContext extends ContextWrapper {

        public Context appContext;

        public ToastContext(@NonNull Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            if (appContext == null) {
                appContext = new WindowContext(getBaseContext().getApplicationContext());
            }
            return appContext;
        }

        public static final class WindowContext extends ContextWrapper {

            public WindowManager windowManager;

            public WindowContext(@NonNull Context base) {
                super(base);
            }

            /**
             * Only `WINDOW_SERVICE` is intercepted and wrapped once. All other services come from
             * the base context.
             */
            @Override
            public Object getSystemService(@NonNull String name) {
                if (Context.WINDOW_SERVICE.equals(name)) {
                    if (windowManager == null) {
                        WindowManager manager = (WindowManager) getBaseContext().getSystemService(name);
                        windowManager = new SafeWindowManager(manager);
                    }
                    return windowManager;
                }
                return super.getSystemService(name);
            }
        }

        public static final class SafeWindowManager implements WindowManager {

            public static final String TAG = "WindowManagerWrapper";
            @NonNull
            public final WindowManager delegate;

            public SafeWindowManager(@NonNull WindowManager windowManager) {
                delegate = windowManager;
            }

            @Override
            public void addView(View view, ViewGroup.LayoutParams params) {
                // A `BadTokenException` is logged and dropped. An `IllegalStateException` is
                // logged and the view is removed immediately, with any failure during removal also
                // logged. The other window operations pass straight to the delegate.
                try {
                    delegate.addView(view, params);
                } catch (WindowManager.BadTokenException e) {
                    LogUtil.e(e.getMessage());
                } catch (IllegalStateException e) {
                    LogUtil.e(e.getMessage());
                    try {
                        removeViewImmediate(view);
                    } catch (Exception ex) {
                        LogUtil.e(ex.getMessage());
                    }
                }
            }

            @Override
            public Display getDefaultDisplay() {
                return delegate.getDefaultDisplay();
            }

            @Override
            public void removeView(View view) {
                delegate.removeView(view);
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
                delegate.updateViewLayout(view, params);
            }

            @Override
            public void removeViewImmediate(View view) {
                delegate.removeViewImmediate(view);
            }

            @Override
            public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
                delegate.requestAppKeyboardShortcuts(receiver, deviceId);
            }

            // Hidden in the public SDK (no @Override so it compiles against either); a toast
            // window has no IME region.
            public android.graphics.Region getCurrentImeTouchRegion() {
                return null;
            }
        }
    }
}
