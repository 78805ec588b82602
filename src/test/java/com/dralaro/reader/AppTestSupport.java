package com.dralaro.reader;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.utils.ClickUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.startup.AppLifecycleTracker;
import backend.Backend;
import backend.TestBackend;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the backend stand-in, waiting on the main looper, reading screens. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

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

    /** Lets background requests come back and the main looper run their results. */
    public static void settle(long millis) {
        idleUntil(() -> false, millis);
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

    /** Draws the activity's window into a PNG (real pixels under the native graphics mode). */
    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 1080;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 2340;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
