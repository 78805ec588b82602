package com.dralaro.reader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.libs.net.http.OkHttpHelper;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.homeframe.ui.widget.MainTabItemView;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.utils.ClickUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.login.LoginChecker;
import app.login.LoginManager;
import app.startup.AppLifecycleTracker;
import backend.Backend;
import backend.TestBackend;
import okhttp3.OkHttpClient;
import share.model.ShareData;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command share: the backend stand-in, waiting on the main looper, reading screens,
 * the app started to Home and the test user signed in.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** The controllers of the activities started here (startHome, start, build), to take them through their lifecycle. */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    public static Backend backend() {
        return TestBackend.get();
    }

    /**
     * Run by AppTestRunner before each test: the lifecycle tracker as a new process starts it, with no current
     * activity and registered (once) on this test's Application, and the quick-click guard open. The sandbox
     * keeps the statics of earlier tests: their tracker still hangs on their Application and reports their
     * activities, and the guard's reset after their last click is a delayed post that Robolectric drops with
     * their main looper.
     */
    static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        app.unregisterActivityLifecycleCallbacks(AppLifecycleTracker.lifecycleCallbacks);
        AppLifecycleTracker.setCurrentActivity(null);
        AppLifecycleTracker.lifecycleCallbacks = null;
        AppLifecycleTracker.registerLifecycle(app);
        ClickUtil.OnAvoidQuickClickListener.setClickEnabled(true);
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * As idleUntil, on a screen that plays an endless loader (a Lottie spinner): Robolectric's own choreographer moves
     * the clock on with each frame and posts the next at once, so idle() never ends while one plays. The choreographer
     * stays paused for the rest of the test (frames come only as the clock moves, as a device's vsync) and each round
     * moves the clock one 16 ms frame on.
     */
    public static boolean frames(BooleanSupplier condition, long millis) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.getAsBoolean();
        }, millis);
    }

    /**
     * Lets background requests come back and the main looper run their results: after the given time, until the app's
     * OkHttp client has no call left and the main looper is idle, twice in a row (20 s at most, for a page that polls).
     * A call counts as running until its callback, which posts the parsed answer to the main looper, has returned.
     */
    public static void settle(long millis) {
        idleUntil(() -> false, millis);
        int[] calm = {0};
        idleUntil(() -> (calm[0] = noCalls() && shadowOf(Looper.getMainLooper()).isIdle() ? calm[0] + 1 : 0) >= 2, 20000);
    }

    private static boolean noCalls() {
        OkHttpClient client = OkHttpHelper.client;
        return client == null || client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The first shown TextView under root whose text (trimmed) is the given one, or null. */
    public static View findText(View root, String text) {
        return find(root, text, true);
    }

    /** The first shown TextView under root whose text contains the given one, or null. */
    public static View findTextContaining(View root, String text) {
        return find(root, text, false);
    }

    private static View find(View v, String text, boolean whole) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        String shown = v instanceof TextView ? String.valueOf(((TextView) v).getText()).trim() : null;
        if (shown != null && (whole ? shown.equals(text) : shown.contains(text))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A finger's tap on the view: a down and an up at its centre, dispatched from its window's root as a touch
     * comes (the view's centre must be on the screen), then the main looper's clock moved on as a user's next tap comes later (the app's quick-click guard
     * reopens after 500 ms); fails if the view is not shown or has no size.
     */
    public static void tap(View view) {
        assertTrue("shown: " + view, view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        assertTrue("on the screen: " + view, x < root.getWidth() && y < root.getHeight());
        touch(root, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A finger's down and up, 50 ms apart, at a point of the window, dispatched from its root as a touch comes. */
    public static void touch(View root, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The home tab (a drawn MainTabItemView, no TextView) with the given label, or null. */
    public static View tab(View v, String label) {
        if (v instanceof MainTabItemView && label.equals(((MainTabItemView) v).label)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = tab(((ViewGroup) v).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The page on top of the activity's own page stack. */
    public static AbsBaseFragment topFragment(Activity activity) {
        return ((AbsBaseActivity) activity).getFragmentManagerWrapper().getTopFragment();
    }

    /** Waits for the next activity the app starts; null if it starts none in that time. */
    public static Intent nextStarted(long millis) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Drops the activity starts recorded so far, so that nextStarted sees only new ones. */
    public static void clearStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
    }

    /** The text of the last toast ("" if none; the app's toasts carry their text in a view of their own). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return String.join(" ", texts(toast.getView()));
    }

    /** Signs in the backend's test user u10001 with its password, as the password form does (if not signed in). */
    public static void loginTestUser() {
        if (LoginChecker.isLoggedIn() && "u10001".equals(VipUtil.getUserName())) {
            return;
        }
        boolean[] done = {false};
        LoginManager.doLogin(true, "13800000000", "reader123", new LoginManager.LoginListener() {
            @Override
            public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
                throw new AssertionError("login failed: " + code + " " + msg);
            }
        });
        assertTrue("test user signed in", idleUntil(() -> done[0] && LoginChecker.isLoggedIn()
                && "u10001".equals(VipUtil.getUserName()), 10000));
    }

    /** The login form's SMS sign-in (code 123456) with a phone: a new account where the backend has none for it. */
    public static void signInByPhone(String phone) {
        String[] result = {null};
        LoginManager.LoginListener listener = new LoginManager.LoginListener() {
            @Override
            public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String msg) {
                result[0] = msg;
            }
        };
        LoginManager.sendSmsCode(ApiEndpoints.loginSendSmsUrl, phone, listener);
        idleUntil(() -> result[0] != null, 5000);
        result[0] = null;
        LoginManager.doLogin(false, phone, "123456", listener);
        assertTrue(idleUntil(() -> "ok".equals(result[0]) && !VipUtil.isGuest(), 8000));
    }

    /** The app from its launcher intent to HomeActivity: privacy agreed, then each screen it opens (guest login). */
    public static HomeActivity startHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View agree = findText(dialog.getWindow().getDecorView(), "同意并继续");
            if (agree != null) {
                agree.performClick();
            }
        }
        for (int step = 0; step < 4 && !(current instanceof HomeActivity); step++) {
            Intent next = nextStarted(8000);
            assertTrue("the app opens its next screen after " + current.getClass().getSimpleName(), next != null);
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                current = kept(Robolectric.buildActivity(cls, next).setup()).get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(current instanceof HomeActivity);
        settle(300);
        return (HomeActivity) current;
    }

    /** Builds a started activity as the system would bring it up: on top of the task (Robolectric reports no tasks). */
    public static Activity build(Intent intent) {
        return start(intent).get();
    }

    /** Has the system report the activity as the top of the task (as when the ones above it have closed). */
    public static void onTop(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** As build, with the activity's controller (to take it down as the system does when it closes). */
    public static ActivityController<? extends Activity> start(Intent intent) {
        onTop(intent.getComponent());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return kept(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps the controller of a built activity for close. */
    public static <T extends ActivityController<? extends Activity>> T kept(T controller) {
        controllers.put(controller.get(), controller);
        return controller;
    }

    /**
     * Closes page b (finishing) over page a in Android's order: b paused, a gets b's result (when b was started for
     * one: the code b set, RESULT_CANCELED if none, and b's data or null), a restarted, started and resumed, b stopped
     * and destroyed. The running-task list names a from b's pause on.
     */
    public static void close(Activity b, Activity a) {
        ActivityController<? extends Activity> over = controllers.get(b);
        over.pause();
        onTop(a.getComponentName());
        // the request code b was started with, as Robolectric records it for receiveResult (-1: no result asked)
        Object request = ((Map<?, ?>) ReflectionHelpers.getField(shadowOf(ShadowInstrumentation.getInstrumentation()),
                "intentRequestCodeMap")).get(new Intent.FilterComparison(b.getIntent()));
        if (request != null && ReflectionHelpers.<Integer>getField(request, "requestCode") >= 0) {
            shadowOf(a).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        }
        controllers.get(a).restart().resume();
        over.stop().destroy();
    }

    /** Runs what opens a page and returns that page: pushed on the current activity's stack or in a new activity. */
    public static AbsBaseFragment open(Runnable opener) {
        Activity cur = AbsAppHelper.getCurActivity();
        AbsBaseFragment before = cur == null ? null : topFragment(cur);
        opener.run();
        Intent[] next = new Intent[1];
        assertTrue("a page opens", idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || cur != null && topFragment(cur) != before, 8000));
        return next[0] != null ? topFragment(build(next[0])) : topFragment(cur);
    }

    /** Draws the activity's window into a PNG (real pixels under the native graphics mode). */
    public static File screenshot(Activity activity, File file) throws Exception {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Draws the window once, as a device's next frame does (Robolectric draws none): what ends on the next frame, such
     * as a list's scroll to its item, ends, so a touch lands on the item and does not only stop the scroll.
     */
    public static Bitmap draw(View decor) {
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 2340;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The fill colour of a view's shape background. */
    public static int fillColor(View view) {
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }
}
