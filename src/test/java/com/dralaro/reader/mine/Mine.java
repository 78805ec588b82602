package com.dralaro.reader.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.reader.user.ui.fragment.MineFragment;
import com.dralaro.reader.widget.scrollpaging.SimpleTabPageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tests' way in: launcher -> HomeActivity signed in as the test user, the Mine tab, pages opened as the app opens them. */
final class Mine {
    static final String USER = "u10001";

    private Mine() {
    }

    /** Launcher -> privacy (agree) -> guest login -> HomeActivity, then the test user's password login. */
    static HomeActivity home() {
        Activity current = AppTestSupport.build(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            AppTestSupport.findText(dialog.getWindow().getDecorView(), "同意并继续").performClick();
        }
        for (int step = 0; step < 4 && !(current instanceof HomeActivity); step++) {
            Intent[] next = new Intent[1];
            assertTrue("the app opens a next screen", AppTestSupport.idleUntil(
                    () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000));
            current = AppTestSupport.build(next[0]);
        }
        assertTrue(current instanceof HomeActivity);
        AppTestSupport.loginTestUser();
        AppTestSupport.settle(300);
        return (HomeActivity) current;
    }

    /** The Mine tab, switched to as a tap on the tab bar does. */
    static MineFragment mineTab(HomeActivity home) {
        home.selectTab(3, "");
        Object[] tab = new Object[1];
        assertTrue("Mine tab shown", AppTestSupport.idleUntil(() -> (tab[0] = home.mainTabFragment.tabSlots[3].fragment) instanceof MineFragment
                && ((MineFragment) tab[0]).getView() != null, 5000));
        return (MineFragment) tab[0];
    }

    /** Waits until the view shows the text (returns it). */
    static <T extends View> T shows(T view, String text) {
        assertTrue("shows " + text + ": " + AppTestSupport.texts(view), AppTestSupport.idleUntil(() -> AppTestSupport.findTextContaining(view, text) != null, 8000));
        return view;
    }

    /** A tap as a user makes it: after the app's double-tap guard (500 ms) has run out. */
    static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue("tap taken", v.performClick());
    }

    /** The tab bar's view of tab i of a tabbed page (as a tap on the tab selects it). */
    static View tab(SimpleTabPageView page, int i) {
        return page.tabLayout.getTabAt(i).view;
    }

    /** The list row (the nearest view taking taps) around the shown text. */
    static View row(View list, String text) {
        View v = AppTestSupport.findTextContaining(list, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
