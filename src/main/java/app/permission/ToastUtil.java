package app.permission;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.bumptech.glide.Glide;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import app.dialog.DialogManager;
import app.dialog.LoadingDialog;
import app.fee.FeeHelper;
import app.privacy.PrivacyDialog;
import app.startup.AppLifecycleTracker;
import ui.dialog.DialogCallback;
import ui.dialog.DismissListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's static helper the code calls under the name ToastUtil: toasts (shown through
 * {@link app.ui.ToastUtil}), the application context and main handler, the loading and confirm
 * dialogs of the current activity, the current activity and fragment, and app-wide messages
 * delivered to the top page's handleMessage.
 */
public class ToastUtil {

    /** Button result a dialog reports for its confirm (right) button. */
    public static final int RESULT_CONFIRM = 11;

    /** The activity that the next screen finishes once it is shown (the splash). */
    public static Activity curActivity;

    /** While false, toasts are dropped (switched off during a drag of the reading progress bar). */
    public static boolean enabled = true;
    public static boolean touchReleased = true;
    public static boolean pageScrollOnTouch = true;

    public static DialogManager dialogManager;

    // ===================== application =====================

    public static void init() {
        enabled = true;
    }

    public static void initModule() {
        dialogManager = null;
    }

    public static Application getContext() {
        return Util.getApp();
    }

    public static String getPackageName() {
        return Util.getApp().getPackageName();
    }

    public static Resources getResources() {
        return Util.getApp().getResources();
    }

    public static String getStatusText() {
        return "";
    }

    public static boolean isPrivacyAccepted() {
        return PrivacyDialog.isAgreed();
    }

    public static void onPrivacyAgreed() {
        PrivacyDialog.initialized = true;
        PrivacyDialog.agreed = true;
    }

    public static void onSplashFinished() {
        curActivity = null;
    }

    public static boolean isLeavingApp() {
        return !AppLifecycleTracker.isForeground;
    }

    public static void onLogin(boolean isChanged) {
        postEvent(isChanged ? 1001 : 1000);
    }

    public static void onLogout() {
        postEvent(1002);
    }

    public static void onActivityDestroyed() {
        Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            dialogManager = null;
        }
    }

    public static void release() {
        if (dialogManager != null) {
            dialogManager.dismissDialog();
        }
        hideLoading();
    }

    public static void exitApp() {
        // AppInitializer.exitApp finishes Home (or sends exit_app to it) and then kills the process.
        app.startup.AppInitializer.exitApp(false);
    }

    public static void restartApp() {
        Context context = getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        exitApp();
    }

    public static void clearImageCache() {
        execute(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearDiskCache();
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.get(getContext()).clearMemory();
            }
        });
    }

    public static void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    // ===================== threads =====================

    public static Handler getHandler() {
        return Util.getMainHandler();
    }

    /**
     * One worker thread, so the tasks run in the order they were posted (TaskManager posts a
     * task's add and then its start, and keeps its maps on this thread).
     */
    public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        serialExecutor.execute(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        Util.runOnUiThread(runnable);
    }

    public static void postToMain(Runnable runnable) {
        Util.getMainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delay) {
        Util.runOnUiThreadDelayed(runnable, delay);
    }

    // ===================== current page =====================

    public static Activity getCurrentActivity() {
        // The activity in front as the lifecycle tracker saw it (TopActivityUtil compares against
        // it), else the one the framework registered unless it is closing: the page beneath then
        // registers as it gets its result and resumes.
        Activity top = app.startup.AppLifecycleTracker.getCurrentActivity();
        Activity registered = AbsAppHelper.getCurActivity();
        return top != null ? top : registered != null && registered.isFinishing() ? null : registered;
    }

    /** The top fragment of the current activity, or null. */
    public static <T extends BaseFragment> T getTopFragment() {
        Activity activity = getCurrentActivity();
        if (activity instanceof AbsBaseActivity && ((AbsBaseActivity) activity).getFragmentManagerWrapper() != null) {
            AbsBaseFragment fragment = ((AbsBaseActivity) activity).getFragmentManagerWrapper().getTopFragment();
            if (fragment instanceof BaseFragment) {
                return (T) fragment;
            }
        }
        return null;
    }

    public static boolean isOrderFragmentShown() {
        return FeeHelper.isInOrderPage();
    }

    // ===================== messages to the top page =====================

    /**
     * Sends what (and obj) to the current activity's handler, which passes it to the top
     * fragment's handleMessage (then its presenter and the activity).
     */
    public static void postEvent(int what, Object obj) {
        Activity activity = getCurrentActivity();
        if (activity instanceof AbsBaseActivity) {
            Handler handler = ((AbsBaseActivity) activity).getHandler();
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    public static void postEvent(int what) {
        postEvent(what, null);
    }

    // ===================== toasts =====================

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static void setTouchReleased(boolean released) {
        touchReleased = released;
    }

    public static void setPageScrollOnTouch(boolean enable) {
        pageScrollOnTouch = enable;
    }

    public static void showToast(String msg, boolean isNight) {
        if (!enabled || msg == null || msg.length() == 0) {
            return;
        }
        app.ui.ToastUtil.showShort(msg, isNight);
    }

    public static void showToast(String msg) {
        showToast(msg, false);
    }

    public static void showToast(int resId) {
        showToast(ResourceUtil.getString(resId), false);
    }

    public static void showToastWithDuration(String msg, boolean isLong) {
        if (!enabled || msg == null || msg.length() == 0) {
            return;
        }
        if (isLong) {
            app.ui.ToastUtil.showLong(msg, false);
        } else {
            app.ui.ToastUtil.showShort(msg, false);
        }
    }

    /** A toast whose action (when given) runs once the toast has been shown. */
    public static void showActionToast(String msg, Runnable action, Object actionData, boolean isNight) {
        // The action is what the toast's button does when tapped (callers pass "cancel loading");
        // it is not run when the toast shows.
        showToast(msg, isNight);
    }

    // ===================== loading =====================

    public static LoadingDialog getLoadingDialog() {
        Activity activity = getCurrentActivity();
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            return ((BaseActivity) activity).getTaskHelper();
        }
        return null;
    }

    public static void showProgressDialog(final String message, final Runnable cancelRunnable, boolean canTouchOutside) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog loading = getLoadingDialog();
                if (loading != null) {
                    loading.setCancelAndTag(cancelRunnable, null);
                    loading.showProgress(message);
                }
            }
        });
    }

    public static void showProgress(String message, Runnable cancelRunnable) {
        showProgressDialog(message, cancelRunnable, false);
    }

    public static void showLoading() {
        showProgressDialog(ResourceUtil.getString(R.string.common_handing), null, false);
    }

    public static void showLoading(boolean isNight) {
        showLoading();
    }

    public static void showLoading(String message) {
        showProgressDialog(message, null, false);
    }

    public static void showLoading(String message, Runnable cancelRunnable, boolean isNight) {
        showProgressDialog(message, cancelRunnable, false);
    }

    public static void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog loading = getLoadingDialog();
                if (loading != null) {
                    loading.dismissDialog();
                }
            }
        });
    }

    // ===================== dialogs =====================

    public static DialogManager createDialogManager() {
        return new DialogManager();
    }

    /** The current activity's dialog manager, or a shared one when no BaseActivity is in front. */
    public static DialogManager getDialogManager() {
        Activity activity = getCurrentActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getReaderHelper();
        }
        if (dialogManager == null) {
            dialogManager = new DialogManager();
        }
        return dialogManager;
    }

    public static void showDialog(String title, String message, String left, String right, DialogCallback callback,
                                  DismissListener dismissListener, boolean isNight) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        DialogManager manager = getDialogManager();
        manager.setCallback(callback);
        manager.setDismissListener(dismissListener);
        manager.setNightMode(isNight);
        manager.showButtons(activity, title, message, left, right, true);
    }

    /** Buttons come from buttonArrayRes (right first, see DialogManager.showOptionsFromArray). */
    public static void showDialog(String title, String message, int buttonArrayRes, DialogCallback callback,
                                  DismissListener dismissListener, boolean isNight) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        DialogManager manager = getDialogManager();
        manager.setCallback(callback);
        manager.setDismissListener(dismissListener);
        manager.setNightMode(isNight);
        manager.showItemsWithCancel(activity, title, message, buttonArrayRes, false);
    }

    public static void showDialog(String message, int buttonArrayRes, DialogCallback callback) {
        showDialog("", message, buttonArrayRes, callback, null, false);
    }

    public static void dismissDialog(boolean isNight) {
        getDialogManager().dismissDialog();
    }

    public static void showConfirmDialog(String title, String message, String left, String right, DialogCallback callback) {
        showDialog(title, message, left, right, callback, null, false);
    }

    public static void showConfirmDialog(String title, String message, DialogCallback callback) {
        showDialog(title, message, ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.btn_ok),
                callback, null, false);
    }

    public static void showConfirmDialog(String message, DialogCallback callback) {
        showConfirmDialog("", message, callback);
    }

    public static void showConfirmDialog(String message, DialogCallback callback, DismissListener dismissListener) {
        showDialog("", message, ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.btn_ok),
                callback, dismissListener, false);
    }

    public static void showConfirmDialog(String title, String message, DialogCallback callback, DismissListener dismissListener) {
        showDialog(title, message, ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.btn_ok),
                callback, dismissListener, false);
    }

    /** A confirm dialog with message and the given cancel (left) and confirm (right) buttons. */
    public static void showConfirmDialog(String message, String left, String right, DialogCallback callback) {
        showDialog("", message, left, right, callback, null, false);
    }

    public static void showRetryDialog(String message, DialogCallback callback) {
        showDialog("", message, ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.common_error_page_retry),
                callback, null, false);
    }
}
