package com.dralaro.reader.media;

import android.app.Activity;
import android.app.Notification;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.AudioService;
import com.dralaro.reader.audio.ui.fragment.AudioCatalogueFragment;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.audio.ui.fragment.AudioSpeedFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.utils.ClickUtil;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brinotro.reader.R;
import com.dralaro.reader.fee.ui.fragment.RechargeFragment;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import account.VipUtil;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import reader.audio.control.PlayerController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AudioPlayTest {

    /** The activity the app started last, built as the system brings it up, with its controller to close it. */
    private static ActivityController<? extends Activity> startNext() {
        Intent next = AppTestSupport.nextStarted(8000);
        assertTrue("an activity starts", next != null);
        ActivityController<? extends Activity> c = AppTestSupport.start(next);
        AppTestSupport.settle(500);
        return c;
    }

    /** The play page opened as the 听书播放页 link opens it, without autoplay: nothing plays before a test's own tap. */
    private AudioPlayFragment openPlayer(HomeActivity home) {
        AppRouter.playAudio(1004, -1);
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof AudioPlayFragment
                && MediaSupport.texts(AppTestSupport.topFragment(home).getView()).contains("第1集 凌晨来电"), 8000);
        return (AudioPlayFragment) AppTestSupport.topFragment(home);
    }

    /**
     * Waits until the player plays, so that its playing cannot slip by between two looks: the stand-in's one-second
     * episode plays out in the second turn of the player's own work loop after it starts (Robolectric's audio track
     * takes the whole of it at once), each turn 10 ms of the clock after the last. With frames of 16 ms, looked at while
     * that thread is still at work, both turns and their reports could pass between two looks. Here the clock moves
     * 8 ms, that thread does what came due and the main looper takes its reports, then the look; the choreographer is
     * paused as in AppTestSupport.frames. Once it plays, the clock stands until the test moves it. The play control is
     * touched just before (touch, not AppTestSupport.tap, whose 600 ms idle could see the episode start and end).
     */
    private static boolean plays(long millis) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        return AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
            ExoPlayer exo = app.audio.AudioPlayer2.getInstance().mediaPlayer.player.player;
            if (exo != null) {
                shadowOf(exo.getPlaybackLooper()).idle();
                shadowOf(Looper.getMainLooper()).idle();
            }
            return app.audio.AudioPlayer2.getInstance().mediaPlayer.isPlaying();
        }, millis);
    }

    /**
     * The player is one static for the sandbox: a test that played releases it, pass or fail, so that the next
     * test's page does not open on the episode it left (a failed wait for playing left 第2集, whose page has no next).
     */
    @After
    public void releasePlayer() {
        app.audio.AudioPlayer2.wifiAllowed = false;
        PlayerController.resetPlayer();
    }

    // audio book: the play page shows the book and its first episode; the catalogue lists the episodes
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

    // audio book: back on the play page while an episode plays, the buffer bar shows the share buffered (the whole
    // of the stand-in's one-second episode), not the episode's length in seconds taken for a percentage
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bufferBarShowsBufferedShareOnResume() {
        HomeActivity home = MediaSupport.homeAsUser();
        app.audio.AudioPlayer2.wifiAllowed = true;
        AudioPlayFragment player = openPlayer(home);
        touch(player.playContainer);
        assertTrue("the episode plays", plays(15000));
        MediaSupport.homeController.pause().resume();
        assertEquals(100, player.progressView.bufferPercent);
    }

    // audio book: an episode paused on the play page shows its play button when the page comes back, not the
    // loading mark
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pausedEpisodeShowsPlayButtonOnResume() {
        HomeActivity home = MediaSupport.homeAsUser();
        app.audio.AudioPlayer2.wifiAllowed = true;
        AudioPlayFragment player = openPlayer(home);
        touch(player.playContainer);
        assertTrue("the episode plays", plays(15000));
        AppTestSupport.tap(player.playContainer);
        assertTrue("paused, not ended", app.audio.AudioPlayer2.getInstance().mediaPlayer.isPaused());
        MediaSupport.homeController.pause().resume();
        assertEquals(View.VISIBLE, player.playIcon.getVisibility());
        assertEquals(View.INVISIBLE, player.loadingPagView.getVisibility());
    }

    /** A finger's down and up at the middle of the view, from the window's root. */
    private static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        AppTestSupport.touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** Moves the clock 8 ms at a time, the player's thread and the main looper doing what came due, until the player is ready and the condition holds. */
    private static boolean ready(ExoPlayer exo, BooleanSupplier condition) {
        return AppTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8));
            shadowOf(exo.getPlaybackLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            return exo.getPlaybackState() == Player.STATE_READY && condition.getAsBoolean();
        }, 5000);
    }

    // audio book: a place picked on the bar while paused is sought once; after the -15 s label (back to the start)
    // play goes on, and a second -15 s tap keeps the episode at its start when the player is ready, not back at the
    // bar's place (play and that tap come together, before the stand-in's one-second episode could play out)
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backLabelAfterPausedBarSeekStays() {
        HomeActivity home = MediaSupport.homeAsUser();
        app.audio.AudioPlayer2.wifiAllowed = true;
        AudioPlayFragment player = openPlayer(home);
        touch(player.playContainer);
        assertTrue("the episode plays", plays(15000));
        AppTestSupport.tap(player.playContainer);
        AppTestSupport.tap(player.progressView); // the bar's middle: half of the episode
        AppTestSupport.tap(player.preText);
        ExoPlayer exo = app.audio.AudioPlayer2.getInstance().mediaPlayer.player.player;
        assertTrue("paused at the start", ready(exo, () -> exo.getCurrentPosition() == 0) && !exo.getPlayWhenReady());
        List<Long> seeks = new ArrayList<>();
        exo.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                if (reason == Player.DISCONTINUITY_REASON_SEEK) {
                    seeks.add(newPosition.positionMs);
                }
            }
        });
        ClickUtil.OnAvoidQuickClickListener.setClickEnabled(true);
        touch(player.playContainer);
        touch(player.preText);
        assertTrue("sought and ready", ready(exo, () -> !seeks.isEmpty()) && exo.getPlayWhenReady());
        assertEquals(Arrays.asList(0L), seeks);
    }

    // audio book: the speed sheet sets the play speed and keeps it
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

    // audio book: a sleep timer chosen on the timer sheet counts down on the play page
    @Test
    public void sleepTimerCountsDownOnPlayPage() {
        HomeActivity home = MediaSupport.home();
        AudioPlayFragment player = openPlayer(home);
        MediaSupport.click(player.timingLayout);
        Activity sheet = MediaSupport.startNext();
        assertEquals("无", MediaSupport.texts(sheet.getWindow().getDecorView()).get(1)); // the first option, under 定时关闭
        android.view.View option = AppTestSupport.findText(sheet.getWindow().getDecorView(), "15分钟");
        MediaSupport.click((android.view.View) option.getParent());
        MediaSupport.pauseAndResumeHome();
        assertTrue(player.ttsTimingText.getText().toString().matches("1[45]:\\d\\d"));
        PlayerController.setSleepTimer(0);
    }

    // audio book: on mobile data (the sandbox's network) playing asks first and nothing plays until the user answers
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

    // paid episode: with no coins its order sheet sends the user to recharge; after coins come and the sheet is
    // closed, playing the episode again opens its sheet (the fee guide that played meanwhile is no episode) and buys it;
    // back on the player the bought episode (the stand-in's one second) plays to its end and shows its time
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paidEpisodeIsBoughtAfterRecharge() {
        HomeActivity home = MediaSupport.homeAsUser();
        AppTestSupport.backend().setBalance("u10001", 0);
        app.audio.AudioPlayer2.wifiAllowed = true;
        AudioPlayFragment player = openPlayer(home);
        AppTestSupport.clearStarted();
        AppTestSupport.tap(player.nextButton);
        ActivityController<? extends Activity> sheet = startNext();
        assertTrue(MediaSupport.texts(sheet.get()).contains("第2集 第二通电话"));
        AppTestSupport.tap(sheet.get().findViewById(R.id.order_submit_layout));
        ActivityController<? extends Activity> recharge = startNext();
        assertTrue(AppTestSupport.topFragment(recharge.get()) instanceof RechargeFragment);
        recharge.get().finish();
        recharge.pause().stop().destroy();
        AppTestSupport.onTop(sheet.get().getComponentName());

        AppTestSupport.backend().setBalance("u10001", 100);
        AppTestSupport.tap(sheet.get().findViewById(R.id.order_close));
        sheet.pause();
        AppTestSupport.onTop(home.getComponentName());
        shadowOf(home).receiveResult(sheet.getIntent(), shadowOf(sheet.get()).getResultCode(), shadowOf(sheet.get()).getResultIntent());
        sheet.stop().destroy();
        MediaSupport.pauseAndResumeHome();
        AppTestSupport.tap(player.playContainer);
        ActivityController<? extends Activity> again = startNext();
        AppTestSupport.tap(again.get().findViewById(R.id.order_submit_layout));
        AppTestSupport.settle(1500);
        assertEquals(90, AppTestSupport.backend().getTestUser().balance);
        again.pause();
        AppTestSupport.onTop(home.getComponentName());
        shadowOf(home).receiveResult(again.getIntent(), shadowOf(again.get()).getResultCode(), shadowOf(again.get()).getResultIntent());
        again.stop().destroy();
        assertTrue("the episode plays to its end", AppTestSupport.frames(() -> "00:01".equals(player.totalTimeText.getText().toString())
                && "00:01".equals(player.currentTimeText.getText().toString()), 8000));
        AppTestSupport.frames(() -> false, 1500); // its end reports the episode's whole time
        assertEquals("00:01", player.totalTimeText.getText().toString());
    }

    /**
     * What the system does with the app's startService calls for the notification service: each one, in order, reaches
     * the service's onStartCommand (the service created at the first).
     */
    private static ServiceController<AudioService> runServiceStarts(ServiceController<AudioService> service) {
        Intent start;
        int id = 1;
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!AudioService.class.getName().equals(start.getComponent().getClassName())) {
                continue;
            }
            service = service == null ? Robolectric.buildService(AudioService.class, start).create() : service.withIntent(start);
            service.startCommand(0, id++);
        }
        return service;
    }

    /** The notification the service shows now, laid out as the status bar lays it out. */
    private static View shownNotification(ServiceController<AudioService> service) {
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), parent);
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v;
    }

    // audio book: the playing notification keeps the cover background when the next episode of the book is shown
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void notificationKeepsCoverBackgroundOnNextEpisode() {
        HomeActivity home = MediaSupport.home();
        AppTestSupport.signInByPhone("13900000052"); // a new account: the episode marked bought below stays unpaid for u10001
        AppTestSupport.settle(1000);
        AppTestSupport.backend().setPaid(VipUtil.getUserName(), 1004, 2);
        app.audio.AudioPlayer2.wifiAllowed = true;
        AudioPlayFragment player = openPlayer(home);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // only the starts that come from this test's taps
        }
        AppTestSupport.tap(player.playContainer);
        ServiceController<AudioService>[] service = new ServiceController[1];
        assertTrue("the cover background shows", AppTestSupport.frames(() -> (service[0] = runServiceStarts(service[0])) != null
                && ((ImageView) shownNotification(service[0]).findViewById(R.id.notification_bg)).getDrawable() != null, 8000));

        AppTestSupport.tap(player.nextButton);
        AppTestSupport.frames(() -> MediaSupport.texts(player.getView()).contains("第2集 第二通电话"), 8000);
        runServiceStarts(service[0]);
        AppTestSupport.settle(500);
        runServiceStarts(service[0]);
        View shown = shownNotification(service[0]);
        assertTrue(AppTestSupport.texts(shown).toString(), AppTestSupport.texts(shown).contains("第2集 第二通电话"));
        assertNotNull("the cover background is kept", ((ImageView) shown.findViewById(R.id.notification_bg)).getDrawable());
        service[0].destroy();
    }
}
