package com.dralaro.reader.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralaro.reader.AppTestSupport;
import com.dralaro.utils.ClickUtil;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import account.VipUtil;
import app.login.LoginChecker;
import app.privacy.PrivacyDialog;
import app.startup.AppInitializer;

import static org.robolectric.Shadows.shadowOf;

/** What the media tests share: the app agreed and logged in (guest) with HomeActivity on top. */
final class MediaSupport {
    static ActivityController<HomeActivity> homeController;

    private MediaSupport() {
    }

    static HomeActivity home() {
        return home(null);
    }

    /** Home opened with the given intent (scheme data, push extras), after privacy and guest login. */
    static HomeActivity home(Intent intent) {
        PrivacyDialog.finish(true);
        AppInitializer.startAppLight();
        if (!VipUtil.isVerified()) {
            LoginChecker.guestLogin(null);
            AppTestSupport.idleUntil(VipUtil::isVerified, 8000);
        }
        homeController = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AppTestSupport.settle(800);
        return homeController.get();
    }

    /** Home with the test user signed in (SMS code, as LoginActivity does it). */
    static HomeActivity homeAsUser() {
        PrivacyDialog.finish(true);
        AppInitializer.startAppLight();
        AppTestSupport.loginTestUser();
        return home(null);
    }

    /** What the system does to Home around a sheet activity: pause when it opens, resume when it closes. */
    static void pauseAndResumeHome() {
        homeController.pause().resume();
        AppTestSupport.settle(300);
    }

    /** Builds the activity the app started last (e.g. a bottom sheet host) and lets it settle. */
    static Activity startNext() {
        Intent next = AppTestSupport.nextStarted(8000);
        if (next == null) {
            throw new AssertionError("no activity started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            AppTestSupport.settle(500);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view (after the app's quick-click guard has passed). */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the guard's reset is posted to the looper of the test that clicked last; a new test has a new looper
        ClickUtil.OnAvoidQuickClickListener.setClickEnabled(true);
        v.performClick();
        AppTestSupport.settle(300);
    }

    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View v) {
        return AppTestSupport.texts(v);
    }
}
