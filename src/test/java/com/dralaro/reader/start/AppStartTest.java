/*
 * Drives the app from its start in Robolectric. It launches from the launcher intent through the
 * privacy dialog and each screen the app starts until HomeActivity. It then checks that pages
 * pushed on home show and take taps, and that a tab added to the already shown bottom strip is
 * sized and tappable. Robolectric only records started activities, so each started intent is
 * fetched and built by hand, and idleUntil runs the loopers until a condition holds or the time
 * runs out.
 */
package com.dralaro.reader.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.homeframe.ui.widget.MainTabFrameLayout;
import com.dralaro.reader.homeframe.ui.widget.MainTabItemView;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.brinotro.reader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import account.VipUtil;
import app.privacy.PrivacyDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStartTest {

    // open the app: splash, privacy, guest login, home with the World tab's channels from the backend
    @Test
    public void launcherReachesHomeWithBackendChannels() throws Exception {
        // The intent matches what a launcher sends, so SplashActivity sees an ordinary launch.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        // setup() takes the activity through create, start and resume, so a dialog it shows on
        // start is already up for the check below.
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy dialog is tapped through only when one is actually showing.
        if (dialog != null && dialog.isShowing()) {
            View agree = AppTestSupport.findText(dialog.getWindow().getDecorView(), "同意并继续");
            assertNotNull("privacy dialog has an agree button", agree);
            agree.performClick();
        }
        // At most four started screens are followed after the splash; the loop stops early once
        // HomeActivity is built, and the assertion after it catches a chain that never gets there.
        for (int step = 0; step < 4 && !(current instanceof HomeActivity); step++) {
            Intent[] next = new Intent[1];
            // The lambda stores the fetched intent in a one-element array, because a local it
            // captures must be effectively final.
            assertTrue("the app opens its next screen after " + current.getClass().getSimpleName(),
                    AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000));
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            current = Robolectric.buildActivity(cls, next[0]).setup().get();
        }
        assertTrue(current instanceof HomeActivity);
        assertTrue(PrivacyDialog.isAgreed());
        assertTrue("guest account signed in", VipUtil.isVerified());
        View root = current.getWindow().getDecorView();
        // The channel name only appears after the backend's answer has been applied, so the wait
        // covers that load as well as layout.
        assertTrue("World tab shows the backend's channels",
                AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).contains("男生"), 8000));
    }

    // Pages pushed on Home show and take a finger's taps: Mine -> 设置 -> 关于
    @Test
    public void pagesOpenedOnHomeShowAndTakeTaps() {
        HomeActivity home = AppTestSupport.startHome();
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.tab(root, "我的"));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(root, "设置") != null, 5000));
        AppTestSupport.tap(AppTestSupport.findText(root, "设置"));
        assertTrue("the settings page shows", AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home).getView().isShown()
                && AppTestSupport.findText(root, "关于布诺阅读") != null, 5000));
        // The settings page is kept by identity so the next wait can tell that a different page
        // has replaced it.
        Object settings = AppTestSupport.topFragment(home);
        AppTestSupport.tap(AppTestSupport.findText(root, "关于布诺阅读"));
        assertTrue("a tap on it opens the next page", AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) != settings
                && AppTestSupport.topFragment(home).getView().isShown(), 5000));
    }

    // A tab added to the shown home strip takes its share of the strip, the others make room, and it takes a tap
    @Test
    public void tabAddedToShownStripIsSizedAndTakesTaps() {
        HomeActivity home = AppTestSupport.startHome();
        MainTabFrameLayout strip = home.mainTabLayout;
        MainTabItemView added = new MainTabItemView(home);
        added.setContent(R.drawable.ic_home_maintab_shijie, R.string.home_tab_world);
        // A one-element array lets the click lambda record that the tap arrived.
        boolean[] tapped = new boolean[1];
        added.setOnClickListener(v -> tapped[0] = true);
        // The tab joins a strip that is already laid out; settle then lets the new layout pass run
        // before any size is read.
        strip.addTabView(added);
        AppTestSupport.settle(300);
        // The added tab is last, at getTabCount() - 1, so this is the tab just before it; with a
        // count of 5 after adding, index 3 is compared with index 4.
        View before = strip.getTabView(strip.getTabCount() - 2);
        assertEquals("the tabs share the strip", before.getWidth(), added.getWidth());
        assertEquals("the new tab follows the last one", before.getRight(), added.getLeft());
        AppTestSupport.tap(added);
        assertTrue("a tap on the new tab reaches it", tapped[0]);
    }
}
