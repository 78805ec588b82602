package com.dralaro.reader.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.AudioService;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.permission.AppRouter;

import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class NotifProbeTest {
    @Test
    public void probe() {
        HomeActivity home = MediaSupport.home();
        AppRouter.playAudio(1004);
        AppTestSupport.idleUntil(() -> MediaSupport.top(home) instanceof AudioPlayFragment, 8000);
        AppTestSupport.idleUntil(() -> MediaSupport.texts(MediaSupport.top(home).getView()).contains("第1集 凌晨来电"), 8000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        AppTestSupport.settle(2000);
        System.out.println("ENTERED " + ((AudioPlayFragment) MediaSupport.top(home)).hasEntered + " anim=" + MediaSupport.top(home).onCreateAnimation(true) + " animating=" + MediaSupport.top(home).getView().getAnimation());
        AppTestSupport.settle(3000);
        Intent svc = null, x;
        while ((x = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("SVC " + x + " " + x.getExtras());
            svc = x;
        }
        System.out.println("PLAYING " + reader.audio.control.PlayerController.isBookValid(1004) + " " + app.audio.AudioPlayer2.getInstance().hasChapter());
        if (svc != null) {
            AudioService s = Robolectric.buildService(AudioService.class, svc).create().startCommand(0, 1).get();
            AppTestSupport.settle(500);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                System.out.println("NOTIF " + n.extras + " ci=" + n.contentIntent + " " + (n.contentIntent == null ? "" : shadowOf(n.contentIntent).getSavedIntent() + " " + shadowOf(n.contentIntent).getSavedIntent().getExtras()));
            }
            System.out.println("FG " + shadowOf(s).getLastForegroundNotification());
        }
    }
}
