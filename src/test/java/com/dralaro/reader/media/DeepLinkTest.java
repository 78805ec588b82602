package com.dralaro.reader.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import analytics.SchemeHandler;
import app.prefs.ConfigKeys;
import app.startup.AppInitializer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    // J33 deep links: Home handed a bknengreader:// link carrying an encrypted dralaro:// route opens that book in a new page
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

    // J33 deep links: Home handed an intent carrying PUSH_NATIVE_URL opens the routed audio page on its stack
    @Test
    public void pushUrlExtraOpensRoutedAudioPage() {
        HomeActivity home = MediaSupport.home();
        MediaSupport.homeController.newIntent(new Intent().putExtra("PUSH_NATIVE_URL", "dralaro://native/audio/play?bookId=1004&chapterId=2"));
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof AudioPlayFragment
                && MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第2集 第二通电话"), 8000);
        assertTrue(MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第2集 第二通电话"));
    }

    // J33 shortcut: the launcher shortcut to the splash screen is requested once only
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
