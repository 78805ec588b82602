package com.dralaro.reader.reading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.dralaro.read.readengine.view.ReadContentLayout;
import com.dralaro.reader.AppTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.prefs.ConfigKeys;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the reading/shelf tests share: starting the app to Home, signing in the test user, finding views. */
final class ReadingTestSupport {
    private ReadingTestSupport() {
    }

    static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Tells the system (ActivityManager's running task) which activity is on top, as a device would. */
    static void setTopActivity(Intent intent) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = intent.getComponent();
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(java.util.Collections.singletonList(task));
    }

    /** Drops activities started so far, so that nextStarted sees only new ones. */
    static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drain
        }
    }

    /** The first shown view with this text, in the activity or the latest dialog. */
    static View findText(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View v = AppTestSupport.findText(dialog.getWindow().getDecorView(), text);
            if (v != null) {
                return v;
            }
        }
        return AppTestSupport.findText(activity.getWindow().getDecorView(), text);
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(v, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** A finger's tap at a point of the view given as fractions of its size (as AppTestSupport.tap at the centre). */
    static void tapAt(View view, float fx, float fy) {
        assertTrue("shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        AppTestSupport.touch(view.getRootView(), at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestSupport.settle(600);
    }

    /** A finger held on the view's centre past the long-press time, then lifted. */
    static void longPress(View view) {
        assertTrue("shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(down);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 3));
        MotionEvent up = MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The reader's page area, after a first tap that closes the new reader's guide (it covers the page). */
    static ReadContentLayout pages(Activity reader) {
        ReadContentLayout pages = views(reader.getWindow().getDecorView(), ReadContentLayout.class).get(0);
        if (!ConfigKeys.USER_STORE.getBoolean("READ_PAGE_NEW_USER_GUIDE", false)) {
            tapAt(pages, 0.5f, 0.75f);
        }
        return pages;
    }

    static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static boolean shows(Activity activity, String text) {
        return AppTestSupport.texts(activity.getWindow().getDecorView()).contains(text);
    }
}
