package com.dralaro.reader.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import app.privacy.PrivacyDialog;
import app.startup.AppInitializer;

import static org.robolectric.Shadows.shadowOf;

/** What the pay-area tests share: signing the test user in and opening screens the way the app opens them. */
final class PayPages {
    static final String USER = "u10001";

    private PayPages() {
    }

    /** Agrees to the privacy dialog, starts the app's modules and signs in u10001 with its password. */
    static void loginTestUser() {
        // One Application per process on a device; Robolectric makes one per test while statics stay.
        com.dralaro.utils.Util.application = RuntimeEnvironment.getApplication();
        PrivacyDialog.finish(true);
        AppInitializer.initBusinessModules();
        AbsAppHelper.setCurActivity(null);
        AppTestSupport.loginTestUser();
        AppTestSupport.settle(300);
    }

    /** A plain activity in front (where the reader would be), so sheets that need a current activity can open. */
    static Activity host() {
        Activity activity = AppTestSupport.kept(Robolectric.buildActivity(Activity.class).setup()).get();
        AbsAppHelper.setCurActivity(activity);
        return activity;
    }

    /** Runs the opener, then builds the activity it started (null if it started none) and lets its requests come back. */
    static Activity open(Runnable opener, long settleMillis) throws Exception {
        AppTestSupport.clearStarted();
        opener.run();
        Intent[] next = new Intent[1];
        for (long end = System.currentTimeMillis() + 15000; next[0] == null && System.currentTimeMillis() < end; ) {
            AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 150);
            if (next[0] == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        }
        if (next[0] == null) {
            return null;
        }
        Activity activity = AppTestSupport.build(next[0]);
        settle(settleMillis);
        return activity;
    }

    /** Lets requests come back and the main looper's clock move on (frames, delayed posts). */
    static void settle(long millis) {
        for (long t = 0; t < millis; t += 200) {
            AppTestSupport.settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }
}
