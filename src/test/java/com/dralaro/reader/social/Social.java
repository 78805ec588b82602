package com.dralaro.reader.social;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social tests' way in: launcher -> HomeActivity signed in as the test user; pages opened as the app opens them.
 * The user home keeps looping loaders (empty tabs, list footers); a frame that moves the clock on by itself would make
 * every looper idle endless, so frames wait for the clock and the waits here let time pass as it does on a device.
 */
final class Social {
    static final String USER = "u10001";

    private Social() {
    }

    /**
     * Launcher -> privacy (agree) -> guest login -> HomeActivity, on top of the task (so the app's current activity),
     * then the test user's password login.
     */
    static void home() {
        onTop(new ComponentName(RuntimeEnvironment.getApplication(), HomeActivity.class));
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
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
        AbsBaseFragment before = cur == null ? null : AppTestSupport.topFragment(cur);
        opener.run();
        Intent[] next = new Intent[1];
        assertTrue("a page opens", waitFor(() -> (next[0] = nextStarted()) != null
                || cur != null && AppTestSupport.topFragment(cur) != before, 8000));
        return (T) AppTestSupport.topFragment(next[0] != null ? build(next[0]) : cur);
    }

    /** Waits until the page shows the text (returns the page). */
    static <T extends AbsBaseFragment> T shows(T page, String text) {
        assertTrue("shows " + text + ": " + (page.getView() == null ? null : AppTestSupport.texts(page.getView())),
                waitFor(() -> page.getView() != null && AppTestSupport.findTextContaining(page.getView(), text) != null, 8000));
        return page;
    }

    /** Runs the main looper's clock past the app's double-tap guard (500 ms), as a user's next tap comes. */
    static void afterTapGuard() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A tap as a user makes it: after the app's double-tap guard (500 ms) has run out. */
    static void tap(View v) {
        afterTapGuard();
        assertTrue("tap taken", v.performClick());
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds a started activity as the system brings it up: on top of the task (Robolectric reports no tasks). */
    private static Activity build(Intent intent) {
        onTop(intent.getComponent());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void onTop(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }
}
