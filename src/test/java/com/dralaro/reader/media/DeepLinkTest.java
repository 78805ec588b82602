package com.dralaro.reader.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import analytics.SchemeHandler;
import app.prefs.ConfigKeys;
import app.startup.AppInitializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    // deep links: Home handed a bknengreader:// link carrying an encrypted dralaro:// route opens that book in a new page
    @Test
    public void schemeLinkOpensLinkedBookDetail() {
        String link = SchemeHandler.buildJumpUri("dralaro://native/book/detail?bookId=1001");
        MediaSupport.home();
        AppTestSupport.clearStarted();
        MediaSupport.homeController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Activity page = MediaSupport.startNext();
        AppTestSupport.idleUntil(() -> MediaSupport.texts(page).contains("山海行记"), 8000);
        assertTrue(MediaSupport.texts(page).contains("山海行记"));
    }

    // deep links: after Home was handed a reading link (which opens the reader), a book whose tap opens its detail
    // (星河电台, an audio book on the World tab's 女生 channel) opens it on Home's own page stack, not in a new page
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: the channel strip finds the tapped name from its measured titles
    public void bookTappedAfterReadingLinkOpensOnHomeStack() {
        HomeActivity home = MediaSupport.home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.EXTRA_TAB_POSITION, 0));
        AppTestSupport.clearStarted();
        MediaSupport.homeController.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse(SchemeHandler.buildJumpUri("dralaro://native/book/reading?bookId=1001"))));
        assertEquals(ReadingActivity.class.getName(), AppTestSupport.nextStarted(8000).getComponent().getClassName());
        View root = home.getWindow().getDecorView();
        assertTrue(AppTestSupport.idleUntil(() -> onScreen(root, "女生") != null, 8000));
        AppTestSupport.tap(onScreen(root, "女生"));
        AppTestSupport.settle(500);
        AppTestSupport.draw(root); // a frame ends the pager's move to the channel
        assertTrue(AppTestSupport.idleUntil(() -> onScreen(root, "星河电台") != null, 8000));
        AppTestSupport.tap(onScreen(root, "星河电台"));
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof BookDetailFragment, 5000));
        assertNull(AppTestSupport.nextStarted(500));
    }

    /** The shown text view with that text whose centre lies on the screen, or null. */
    private static View onScreen(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View root = v.getRootView();
            if (at[0] + v.getWidth() / 2 < root.getWidth() && at[1] + v.getHeight() / 2 < root.getHeight()
                    && at[0] + v.getWidth() / 2 > 0) {
                return v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // deep links: Home handed an intent carrying PUSH_NATIVE_URL opens the routed audio page on its stack
    @Test
    public void pushUrlExtraOpensRoutedAudioPage() {
        HomeActivity home = MediaSupport.home();
        MediaSupport.homeController.newIntent(new Intent().putExtra("PUSH_NATIVE_URL", "dralaro://native/audio/play?bookId=1004&chapterId=2"));
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof AudioPlayFragment
                && MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第2集 第二通电话"), 8000);
        assertTrue(MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第2集 第二通电话"));
    }

    // shortcut: the launcher shortcut to the splash screen is requested once only
    @Test
    public void launcherShortcutIsRequestedOnce() {
        ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("SHORTCUT_HAS_ADD", false);
        AppInitializer.addShortcut(RuntimeEnvironment.getApplication());
        AppInitializer.addShortcut(RuntimeEnvironment.getApplication());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        long n = sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
        assertEquals(1, n);
        Intent target = sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()))
                .findFirst().get().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplashActivity.class.getName(), target.getComponent().getClassName());
    }
}
