/*
 * Drives the app from launcher to home in a single test method, building each activity the app
 * starts itself. After every step it waits for requests and the looper to quiet down, then logs
 * the screen's texts and a PNG. A counter shared across steps numbers the files so they sort in
 * the order the screens appeared. The test fails when a step opens no screen within 8 s.
 */
package com.dralaro.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.homeframe.ui.widget.MainTabItemView;
import com.dralaro.reader.splash.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app from its launcher intent, as a user goes: it agrees to the privacy dialog,
 * follows each screen the app opens, then taps the four home tabs. It prints each screen's texts and writes a PNG
 * of it under target/screens/. Run on its own: mvn -B test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    /**
     * Relative to the working directory; AppTestSupport.screenshot creates the folder on its first
     * write.
     */
    private final File dir = new File("target/screens");
    /**
     * Incremented before each use, so the first PNG is 01-splash.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity current = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Waits 500 ms, then until OkHttp has no calls and the main looper is idle on two checks
        // in a row.
        AppTestSupport.settle(500);
        show("splash", current);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog is tapped; with none, the flow goes straight to following started
        // screens.
        if (dialog != null && dialog.isShowing()) {
            View root = dialog.getWindow().getDecorView();
            print("privacy dialog", AppTestSupport.texts(root));
            View agree = findAgree(root);
            System.out.println("[start] tap: " + ((TextView) agree).getText());
            agree.performClick();
        }

        // At most six hops. The loop stops early once a HomeActivity is built; otherwise the tabs
        // are read from the last screen.
        for (int step = 0; step < 6 && !(current instanceof HomeActivity); step++) {
            // Reading a recorded start also removes it, so each hop sees only newer starts.
            Intent next = nextStarted();
            if (next == null) {
                throw new AssertionError("the app opened no next screen after " + current.getClass().getName());
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            // Built without AppTestSupport.kept, so these controllers are not stored for
            // AppTestSupport.close.
            current = Robolectric.buildActivity(cls, next).setup().get();
            AppTestSupport.settle(1500);
            show(cls.getSimpleName(), current);
        }

        List<MainTabItemView> tabs = new ArrayList<>();
        // Tabs are collected in layout order from the whole window.
        collectTabs(current.getWindow().getDecorView(), tabs);
        for (int i = 0; i < tabs.size(); i++) {
            // Moves the looper clock 2 s on so the quick-click guard, which reopens after 500 ms,
            // lets this click through.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // performClick runs the click directly, with no touch dispatch as in
            // AppTestSupport.tap.
            tabs.get(i).performClick();
            AppTestSupport.settle(2500);
            // Named by position (tab0, tab1, and so on); the activity stays the same while its
            // tabs switch.
            show("tab" + i, current);
        }
    }

    private Intent nextStarted() {
        Intent[] next = new Intent[1];
        // The result of idleUntil is ignored because next[0] already holds null when nothing
        // started within 8 s.
        AppTestSupport.idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 8000);
        return next[0];
    }

    private void show(String name, Activity activity) throws Exception {
        // %02d pads the counter, so shot 3 named splash gives 03-splash.png.
        File png = AppTestSupport.screenshot(activity, new File(dir, String.format("%02d-%s.png", ++shot, name)));
        print(name + " (" + activity.getClass().getSimpleName() + ", " + png + ")", AppTestSupport.texts(activity.getWindow().getDecorView()));
    }

    private static void print(String title, List<String> texts) {
        System.out.println("[start] == " + title);
        for (String t : texts) {
            // Newlines become spaces so each text stays on one log line.
            System.out.println("[start]    " + t.replace('\n', ' '));
        }
    }

    private static View findAgree(View v) {
        // Only clickable TextViews are matched, and by prefix rather than by the exact text that
        // AppTestSupport.findText needs.
        if (v instanceof TextView && v.isClickable()) {
            String t = ((TextView) v).getText().toString();
            if (t.startsWith("同意")) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findAgree(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTabs(View v, List<MainTabItemView> out) {
        // A matched tab is not searched inside; any other view recurses only when it is a
        // ViewGroup.
        if (v instanceof MainTabItemView) {
            out.add((MainTabItemView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTabs(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
