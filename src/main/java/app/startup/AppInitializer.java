/*
 * Drives app startup and shutdown through static state shared by every caller. init takes the
 * Application and sets up storage, lifecycle tracking and the default pull-to-refresh header.
 * startAppIfReady and startAppLight later run business setup, but only once the privacy state
 * reports it is initialized, guarded by the starting and mainStarted flags; the full start also
 * runs one-time work such as receiver registration and a launcher shortcut. AppLifecycleTracker
 * registers and unregisters the connectivity receiver as the app enters and leaves the foreground.
 * exitApp stops tasks and playback, then either ends the process or routes back to HomeActivity
 * with an exit flag.
 */
package app.startup;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewConfiguration;

import account.VipUtil;
import analytics.SwitchConfig;
import analytics.UserEventTracker;
import app.api.AppPaths;
import app.config.TestConfig;
import app.database.DbHelper;
import app.home.helper.HomeTabHelper;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.privacy.PrivacyDialog;
import app.sdk.AppInfo;
import app.splash.SplashHelper;
import player.ui.PlayerViewHelper;
import reader.audio.control.PlayerController;
import reader.persist.AppLeaveTimer;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.application.GlobalReceiver;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.reader.widget.refresh.RefreshLottieHeader;
import com.dralaro.utils.DiffShapeScreenUtil;
import com.brinotro.reader.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import app.login.LoginChecker;

import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;

import app.reading.helper.ReadingUiHelper;

public class AppInitializer {

    /**
     * Set by the first initOnce call and not reset in this class, so that work runs once per
     * process.
     */
    public static boolean initialized;
    /**
     * True only while a start method is running, so a nested start call during setup returns at
     * once.
     */
    public static boolean starting;
    /**
     * Marks business setup as done; exitApp clears it, which lets a later start method pass its
     * guard again.
     */
    public static boolean mainStarted;
    public static DefaultRefreshHeaderCreator refreshHeaderFactory;

    public static void init(Application app) {
        MMKV.initialize(app);
        TestConfig.onTestConfigInit();
        VipUtil.clearUserInfo();
        PrivacyDialog.loadState();
        ToastUtil.init();
        // Registering the lifecycle callbacks here is what later triggers registerReceiver and
        // unregisterReceiver on foreground and background changes.
        AppLifecycleTracker.registerLifecycle(app);
        // The creator styles each refresh layout before returning a Lottie header, and it is kept
        // in a field as well as installed as the default.
        refreshHeaderFactory = (context, layout) -> {
            PlayerViewHelper.applyDefaultStyle(layout);
            // 加载 lottie header
            return new RefreshLottieHeader(context);
        };
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(refreshHeaderFactory);
        try {
            // The returned value is discarded, so this call is made only for its side effect.
            ViewConfiguration.get(app);
        } catch (Throwable e) {
            // 预先初始化失败时忽略
        }
    }

    public static GlobalReceiver globalReceiver;
    // 每次进入前台注册，退出前台注销
    public static void registerReceiver() {
        // Returns early while a receiver instance is held, so repeated foreground events do not
        // register twice.
        if (globalReceiver != null) {
            return;
        }
        try {
            globalReceiver = new GlobalReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Only CONNECTIVITY_ACTION broadcasts reach the receiver, through the context that
            // ToastUtil provides.
            ToastUtil.getContext().registerReceiver(globalReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public static void unregisterReceiver() {
        try {
            // If unregistering throws, the exception is swallowed and the field is left as it was.
            ToastUtil.getContext().unregisterReceiver(globalReceiver);
            globalReceiver = null;
        } catch (Exception e) {
        }
    }

    public static final void exitApp(boolean finishCurrentActivity) {
        // Home tasks, the receiver and the player are stopped on every exit path, before the
        // branch below.
        HomeTabHelper.pauseHomeTasks();
        unregisterReceiver();
        PlayerController.resetPlayer();
        if (AbsAppHelper.getCurActivity() != null && !finishCurrentActivity) {
            // HomeActivity, or SplashActivity before startup has finished, is finished directly;
            // the kill is posted to the handler, so it runs after the current message rather than
            // inside this call.
            if (AbsAppHelper.getCurActivity() instanceof HomeActivity
                    || (AbsAppHelper.getCurActivity() instanceof SplashActivity && !isStarted())) {
                try {
                    AbsAppHelper.getCurActivity().finish();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                ToastUtil.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        killApp();
                    }
                });
            } else {
                // Any other screen is not finished here; HomeActivity is started with an exit_app
                // extra instead, and this is skipped while LoginChecker reports a check in
                // progress.
                if (!LoginChecker.isChecking()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("exit_app", true);
                    Intent intent = new Intent(AbsAppHelper.getCurActivity(), HomeActivity.class);
                    // CLEAR_TOP removes the activities above an existing HomeActivity in the task
                    // instead of stacking a new one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    AbsAppHelper.getCurActivity().startActivity(intent);
                }
            }
            // initialized stays true, so a later full start reruns initBusinessModules but not
            // initOnce.
            mainStarted = false;
            starting = false;
        } else {
            // Reached when there is no current activity or the caller asks for it to be finished;
            // the process is killed without routing through any screen.
            mainStarted = false;
            starting = false;
            killApp();
        }
    }

    public static boolean isStarted() {
        return mainStarted;
    }

    public static void startAppIfReady() {
        // Does nothing until PrivacyDialog reports it is initialized, or while a start is running
        // or already done.
        if (!mainStarted && !starting && PrivacyDialog.isInitialized()) {
            starting = true;
            initBusinessModules();
            initOnce();
            starting = false;
            mainStarted = true;
        }
    }

    public static void startAppLight() {
        // Same guard as startAppIfReady but without initOnce; because mainStarted becomes true, a
        // later startAppIfReady returns early and the one-time work is not reached that way.
        if (!mainStarted && !starting && PrivacyDialog.isInitialized()) {
            starting = true;
            initBusinessModules();
            starting = false;
            mainStarted = true;
        }
    }

    public static void initBusinessModules() {
        // Runs every time a start method passes its guard, unlike the one-time steps in initOnce.
        ConfigKeys.resetTestFlag();
        AppInfo.resetNetState();
        AppPaths.createDirs();
        DbHelper.init();
        ToastUtil.initModule();
        AppLeaveTimer.checkLeaveTimeout();
    }

    public static void initOnce() {
        if (initialized) {
            return;
        }
        // The flag is set before the work, so a step that throws is not retried on a later call.
        initialized = true;
        registerReceiver();
        addShortcut(ToastUtil.getContext());
        VipUtil.refreshAccount();
        ReadingUiHelper.requestServerTimeWithSource(null, false, "init");
        SwitchConfig.fetchConfigIfNeeded();
        DiffShapeScreenUtil.init();
        SplashHelper.resetSplash();
        UserEventTracker.reportLastChannel();
    }

    public static void addShortcut(Context context) {
        if (ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("SHORTCUT_HAS_ADD", false)) {
            return;
        }

        // Legacy launcher broadcast; whether a shortcut appears depends on the launcher handling
        // this action.
        Intent shortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        String title = context.getResources().getString(R.string.app_name);
        // 快捷方式的名称
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortCutIntent.putExtra("duplicate", false); // 不允许重复创建

        ComponentName comp = new ComponentName(context.getPackageName(), SplashActivity.class.getName());
        // The shortcut opens SplashActivity as a MAIN and LAUNCHER entry in a new task, like a tap
        // on the app icon.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN).setComponent(comp);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 快捷方式的动作
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);

        // 快捷方式的图标
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, com.brinotro.reader.R.mipmap.ic_launcher);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        context.sendBroadcast(shortCutIntent);
        ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("SHORTCUT_HAS_ADD", true);
    }

    public static final void killApp() {
        // With no context the process is killed at once; otherwise the kill runs 100 ms later
        // through ToastUtil.postDelayed.
        if (ToastUtil.getContext() == null) {
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            ToastUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 100L);
        }
    }

    /**
     * Foreground and background hooks that AppLifecycleTracker calls; they only forward to
     * registerReceiver and unregisterReceiver.
     */
    public static void resumeReceiver() {
        registerReceiver();
    }

    public static void pauseReceiver() {
        unregisterReceiver();
    }
}
