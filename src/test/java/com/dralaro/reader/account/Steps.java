package com.dralaro.reader.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.utils.Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import account.VipUtil;
import app.login.LoginChecker;
import app.permission.ToastUtil;
import app.privacy.PrivacyDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the account, settings and housekeeping tests share: sign-in states, taps, toasts and dialogs. */
final class Steps {
    static final String PHONE = "13800000000";
    static final String SMS = "123456";
    static final String PASSWORD = "reader123";

    private Steps() {
    }

    /** Agrees to the privacy dialog and signs the test user in. */
    static void logInTestUser() {
        PrivacyDialog.finish(true);
        AppTestSupport.loginTestUser();
    }

    /** Signs in as a guest (user/out/login/qs/guest), as the splash start does. */
    static void logInGuest() {
        PrivacyDialog.finish(true);
        VipUtil.clearCache();
        boolean[] done = {false};
        LoginChecker.guestLogin(new LoginChecker.GuestLoginCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
            }
        });
        assertTrue("guest signed in", AppTestSupport.idleUntil(() -> done[0] && VipUtil.isVerified() && VipUtil.isGuest(), 8000));
    }

    /**
     * Starts an activity with it on top of the task list, as a device reports it (BaseActivity asks
     * getRunningTasks whether it is on top before it becomes the app's current activity).
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppTestSupport.settle(500);
        return activity;
    }

    static HomeActivity startHome() {
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppTestSupport.settle(1000);
        return home;
    }

    /** From home, as a finger goes: the Mine tab, 设置, then 账号与安全. */
    static void tapToAccountSafety(HomeActivity home) {
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.tab(root, "我的"));
        for (String entry : new String[]{"设置", "账号与安全"}) {
            assertTrue(entry, AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, entry) != null
                    && AppTestSupport.findText(root, entry).isShown(), 5000));
            AppTestSupport.tap(AppTestSupport.findText(root, entry));
        }
    }

    /**
     * Each test starts as a new process would (the test runner resets the lifecycle tracker and the quick-click
     * guard): this test's Application in the app's statics, no current activity, nothing in the started-activity
     * list.
     */
    static void fresh() {
        Util.application = RuntimeEnvironment.getApplication();
        AbsAppHelper.setCurActivity(null);
        AppTestSupport.clearStarted();
    }

    /** Waits until a page of that class is on top of the current activity's stack. */
    static <T> T top(Class<T> cls) {
        Object[] found = new Object[1];
        assertTrue(cls.getSimpleName() + " on top", AppTestSupport.idleUntil(() -> cls.isInstance(found[0] = ToastUtil.getTopFragment()), 5000));
        AppTestSupport.settle(300);
        return cls.cast(found[0]);
    }

    /** Taps a view after the app's quick-click guard (500 ms) has passed. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("tap " + v, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap (AppTestSupport.tap) after the quick-click guard (500 ms) has passed. */
    static void touch(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestSupport.tap(v);
    }

    /** The nearest view with a click listener around the shown text. */
    static View clickable(View root, String text) {
        View v = AppTestSupport.findText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows \"" + text + "\" in " + AppTestSupport.texts(root));
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        return v;
    }

    static boolean toastShown(String text) {
        return AppTestSupport.idleUntil(() -> text.equals(AppTestSupport.lastToast()), 5000);
    }

    /** Taps a button of the showing dialog. */
    static void answerDialog(String button) {
        assertTrue("dialog shown", AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(clickable(dialog.getWindow().getDecorView(), button));
    }

    /** The next activity the app started, of that class (others started before it are skipped). */
    static Intent nextStarted(Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        }, 8000);
        return next[0];
    }
}
