package com.dralaro.reader.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.utils.ClickUtil;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.login.LoginChecker;
import app.login.LoginManager;
import app.privacy.PrivacyDialog;
import app.startup.AppInitializer;
import share.model.ShareData;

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
        if (!"u10001".equals(VipUtil.getUserName())) {
            boolean[] sent = {false};
            LoginManager.sendSmsCode(ApiEndpoints.loginSendSmsUrl, "13800000000", listener(sent));
            AppTestSupport.idleUntil(() -> sent[0], 8000);
            boolean[] done = {false};
            LoginManager.loginWithSms("13800000000", "123456", listener(done));
            AppTestSupport.idleUntil(() -> done[0] && "u10001".equals(VipUtil.getUserName()), 8000);
        }
        return home(null);
    }

    private static LoginManager.LoginListener listener(boolean[] done) {
        return new LoginManager.LoginListener() {
            @Override
            public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        };
    }

    /** What the system does to Home around a sheet activity: pause when it opens, resume when it closes. */
    static void pauseAndResumeHome() {
        homeController.pause().resume();
        AppTestSupport.settle(300);
    }

    /** Drops the activity starts recorded so far. */
    static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Builds the activity the app started last (e.g. a bottom sheet host) and lets it settle. */
    static Activity startNext() {
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        if (next[0] == null) {
            throw new AssertionError("no activity started");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, next[0]).setup().get();
            AppTestSupport.settle(500);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown TextView under root whose text is the given one. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()).trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view (after the app's quick-click guard has passed). */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the guard's reset is posted to the looper of the test that clicked last; a new test has a new looper
        ClickUtil.OnAvoidQuickClickListener.setClickEnabled(true);
        v.performClick();
        AppTestSupport.settle(300);
    }

    /** The text of the last toast shown (plain or with its own view). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() != null) {
            return String.join(" ", AppTestSupport.texts(toast.getView()));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static AbsBaseFragment top(Activity activity) {
        return ((AbsBaseActivity) activity).getFragmentManagerWrapper().getTopFragment();
    }

    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    static List<String> texts(View v) {
        return AppTestSupport.texts(v);
    }
}
