package com.dralaro.reader.social;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import account.VipUtil;
import app.login.LoginChecker;
import app.login.LoginManager;
import share.model.ShareData;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The J28 tests' way in: launcher -> HomeActivity signed in as the test user; pages opened as the app opens them.
 * The user home keeps looping loaders (empty tabs, list footers); a frame that moves the clock on by itself would make
 * every looper idle endless, so frames wait for the clock and the waits here let time pass as it does on a device.
 */
final class Social {
    static final String USER = "u10001";

    private Social() {
    }

    /** Launcher -> privacy (agree) -> guest login -> HomeActivity, then the test user's password login. */
    static void home() {
        Activity current = build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            find(dialog.getWindow().getDecorView(), "同意并继续", true).performClick();
        }
        for (int step = 0; step < 4 && !(current instanceof HomeActivity); step++) {
            Intent[] next = new Intent[1];
            assertTrue("the app opens a next screen", AppTestSupport.idleUntil(() -> (next[0] = nextStarted()) != null, 8000));
            current = build(next[0]);
        }
        assertTrue(current instanceof HomeActivity);
        if (!LoginChecker.isLoggedIn() || !USER.equals(VipUtil.getUserName())) {
            LoginManager.doLogin(true, "13800000000", "reader123", new LoginManager.LoginListener() {
                @Override
                public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                }

                @Override
                public void onFailed(int code, String msg) {
                }
            });
            assertTrue("test user signed in", AppTestSupport.idleUntil(() -> LoginChecker.isLoggedIn() && USER.equals(VipUtil.getUserName()), 8000));
        }
        AppTestSupport.settle(300);
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** Lets time pass on the main looper (a frame at a time) until the condition holds or the time is up. */
    static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Runs what opens a page and returns that page: pushed on the current activity's stack or in a new activity. */
    @SuppressWarnings("unchecked")
    static <T extends AbsBaseFragment> T open(Runnable opener) {
        Activity cur = AbsAppHelper.getCurActivity();
        AbsBaseFragment before = cur == null ? null : top(cur);
        opener.run();
        Intent[] next = new Intent[1];
        assertTrue("a page opens", waitFor(() -> (next[0] = nextStarted()) != null
                || cur != null && top(cur) != before, 8000));
        return (T) (next[0] != null ? top(build(next[0])) : top(cur));
    }

    /** Waits until the page shows the text (returns the page). */
    static <T extends AbsBaseFragment> T shows(T page, String text) {
        assertTrue("shows " + text + ": " + (page.getView() == null ? null : AppTestSupport.texts(page.getView())),
                waitFor(() -> page.getView() != null && find(page.getView(), text, false) != null, 8000));
        return page;
    }

    /** A tap as a user makes it: after the app's double-tap guard (500 ms) has run out. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("tap taken", v.performClick());
    }

    /** The shown TextView whose text is (whole) or contains the given text, or null. */
    static View find(View v, String text, boolean whole) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        String shown = v instanceof TextView ? ((TextView) v).getText().toString().trim() : null;
        if (shown != null && (whole ? shown.equals(text) : shown.contains(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static AbsBaseFragment top(Activity activity) {
        return ((AbsBaseActivity) activity).getFragmentManagerWrapper().getTopFragment();
    }

    /** Builds a started activity as the system brings it up: on top of the task (Robolectric reports no tasks). */
    private static Activity build(Intent intent) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
