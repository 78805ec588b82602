package com.dralaro.reader.media;

import android.app.Activity;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.fragment.AudioCatalogueFragment;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.audio.ui.fragment.AudioSpeedFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;

import account.VipUtil;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import reader.audio.control.PlayerController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AudioPlayTest {

    private AudioPlayFragment openPlayer(HomeActivity home) {
        AppRouter.playAudio(1004);
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof AudioPlayFragment
                && MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第1集 凌晨来电"), 8000);
        return (AudioPlayFragment) AppTestSupport.topFragment(home);
    }

    // J23 audio book: the play page shows the book and its first episode; the catalogue lists the episodes
    @Test
    public void playPageShowsBookAndCatalogueListsEpisodes() {
        HomeActivity home = MediaSupport.home();
        AudioPlayFragment player = openPlayer(home);
        assertTrue(MediaSupport.texts(player.getView()).contains("星河电台"));

        MediaSupport.click(player.catalogLayout);
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof AudioCatalogueFragment
                && MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第2集 第二通电话"), 8000);
        assertTrue(AppTestSupport.topFragment(home) instanceof AudioCatalogueFragment);
        assertTrue(MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第2集 第二通电话"));
    }

    // J23 audio book: the speed sheet sets the play speed and keeps it
    @Test
    public void speedSheetSetsAndStoresSpeed() {
        HomeActivity home = MediaSupport.home();
        AudioPlayFragment player = openPlayer(home);
        MediaSupport.click(player.speedLayout);
        Activity sheet = MediaSupport.startNext();
        AudioSpeedFragment speed = (AudioSpeedFragment) AppTestSupport.topFragment(sheet);
        speed.progressView.listener.onProgressChanged(5, true);
        speed.progressView.listener.onStopTrackingTouch(5);
        AppTestSupport.settle(300);
        assertEquals(1.5f, PlayerController.getSpeed(), 0.001f);
        assertEquals(1.5f, ConfigKeys.READ_CONFIG_STORE.getFloat("READ_CONFIG_AUDIO_SPEED_LEVEL", 1.0f), 0.001f);
    }

    // J23 audio book: a sleep timer chosen on the timer sheet counts down on the play page
    @Test
    public void sleepTimerCountsDownOnPlayPage() {
        HomeActivity home = MediaSupport.home();
        AudioPlayFragment player = openPlayer(home);
        MediaSupport.click(player.timingLayout);
        Activity sheet = MediaSupport.startNext();
        android.view.View option = AppTestSupport.findText(sheet.getWindow().getDecorView(), "15分钟");
        MediaSupport.click((android.view.View) option.getParent());
        MediaSupport.pauseAndResumeHome();
        assertTrue(player.ttsTimingText.getText().toString().matches("1[45]:\\d\\d"));
        PlayerController.setSleepTimer(0);
    }

    // J23 audio book: on mobile data (the sandbox's network) playing asks first and nothing plays until the user answers
    @Test
    public void mobileDataAsksBeforePlaying() {
        MediaSupport.home();
        ConfigKeys.USER_STORE.putBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), false);
        app.audio.AudioPlayer2.wifiAllowed = false;
        PlayerController.resetPlayer();
        AppRouter.playAudio(1004);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(MediaSupport.texts(dialog).containsAll(java.util.Arrays.asList("流量提醒", "仅本次允许", "始终允许")));
        assertFalse(PlayerController.isBookValid(1004));
    }
}
