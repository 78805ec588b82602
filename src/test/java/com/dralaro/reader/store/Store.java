package com.dralaro.reader.store;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.utils.ClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import app.login.LoginChecker;
import app.privacy.PrivacyDialog;

/** The home screen as the store tests start from it: privacy agreed, a guest session, HomeActivity on a tab. */
final class Store {
    private Store() {
    }

    static HomeActivity home(int tab) {
        // a click throttle whose reset stayed queued on an earlier test's main looper
        ClickUtil.OnAvoidQuickClickListener.setClickEnabled(true);
        if (!PrivacyDialog.isAgreed()) {
            PrivacyDialog.finish(true);
        }
        if (!VipUtil.isVerified()) {
            LoginChecker.guestLogin(null);
            AppTestSupport.idleUntil(VipUtil::isVerified, 8000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_TAB_POSITION, tab);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        AppTestSupport.settle(1500);
        return home;
    }

    static boolean has(List<String> texts, String... wanted) {
        return texts.containsAll(java.util.Arrays.asList(wanted));
    }

    /** Waits until the texts under the view hold all the given strings; returns the texts. */
    static List<String> waitTexts(View root, String... wanted) {
        AppTestSupport.idleUntil(() -> AppTestSupport.texts(root).containsAll(java.util.Arrays.asList(wanted)), 8000);
        return AppTestSupport.texts(root);
    }

    /** The texts of the shown TextViews under v that are on the screen (not those of a pager's other pages). */
    static List<String> onScreen(View v, List<String> out) {
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new Rect())) {
            out.add(((TextView) v).getText().toString().trim());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            onScreen(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** A finger's pull down from near the view's top, dispatched from its window's root: down, 15 moves of 125 px, up. */
    static void pull(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 16; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 16 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, at[0] + v.getWidth() / 2f, at[1] + 40 + 125 * Math.min(i, 15), 0));
        }
    }
}
