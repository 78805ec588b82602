package com.dralaro.reader.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import app.login.LoginManager;
import app.privacy.PrivacyDialog;
import app.share.ShareData;
import app.startup.AppInitializer;

import static org.robolectric.Shadows.shadowOf;

/** What the pay-area tests share: signing the test user in and opening screens the way the app opens them. */
final class PayPages {
    static final String USER = "u10001";

    private PayPages() {
    }

    /** Agrees to the privacy dialog, starts the app's modules and signs in u10001 with its password. */
    static void loginTestUser() {
        PrivacyDialog.finish(true);
        AppInitializer.initBusinessModules();
        AbsAppHelper.setCurActivity(null);
        if (USER.equals(VipUtil.getUserName()) && VipUtil.isLoggedIn()) {
            return;
        }
        LoginManager.doLogin(true, "13800000000", "reader123", new LoginManager.LoginListener() {
            @Override
            public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError("login failed: " + code + " " + msg);
            }
        });
        if (!AppTestSupport.idleUntil(() -> USER.equals(VipUtil.getUserName()) && VipUtil.isLoggedIn(), 10000)) {
            throw new AssertionError("the test user did not get signed in");
        }
        AppTestSupport.settle(300);
    }

    /** Runs the opener, then builds the activity it started (null if it started none) and lets its requests come back. */
    static Activity open(Runnable opener, long settleMillis) throws Exception {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop intents left over from earlier steps
        }
        opener.run();
        Intent[] next = new Intent[1];
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 3000);
        if (next[0] == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, next[0]).setup().get();
        AppTestSupport.settle(settleMillis);
        return activity;
    }

    static List<String> texts(Activity activity) {
        return AppTestSupport.texts(activity.getWindow().getDecorView());
    }

    /** The first shown view whose text contains the given text. */
    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
