package com.dralaro.reader.ugc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;



import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community tests' way in: the app from its launcher to HomeActivity, signed in as the test user. */
final class Ugc {
    static final String USER = "u10001";

    private Ugc() {
    }

    /** Launcher -> privacy (agree) -> guest login -> HomeActivity, then the test user's password login. */
    static HomeActivity home() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity current = AppTestSupport.build(launcher);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            AppTestSupport.findText(dialog.getWindow().getDecorView(), "同意并继续").performClick();
        }
        for (int step = 0; step < 4 && !(current instanceof HomeActivity); step++) {
            current = next();
        }
        assertTrue(current instanceof HomeActivity);
        AppTestSupport.loginTestUser();
        AppTestSupport.settle(300);
        return (HomeActivity) current;
    }

    /** Builds the activity the app started last (waits for it). */
    static Activity next() {
        Intent[] next = new Intent[1];
        assertTrue("the app opens a next screen",
                AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000));
        return AppTestSupport.build(next[0]);
    }

    /** Waits until the page shows the text (returns the page). */
    static <T extends AbsBaseFragment> T shows(T page, String text) {
        assertTrue("shows " + text + ": " + page + " " + (page.getView() == null ? null : AppTestSupport.texts(page.getView())),
                AppTestSupport.idleUntil(() -> page.getView() != null && has(page.getView(), text), 8000));
        return page;
    }

    /** The page on top of an activity's own page stack. */

    /** A tap as a user makes it: after the app's double-tap guard (500 ms) has run out. */
    static void tap(View v) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue("tap taken", v.performClick());
    }

    static boolean has(View root, String text) {
        for (String t : AppTestSupport.texts(root)) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
