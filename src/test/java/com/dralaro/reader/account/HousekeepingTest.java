package com.dralaro.reader.account;

import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.login.ui.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import analytics.HostManager;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;
import app.startup.AppInitializer;
import app.startup.AppLifecycleTracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HousekeepingTest {

    @Before
    public void clean() {
        Steps.fresh();
        Steps.logInGuest();
        ShadowProcess.clearKilledProcesses();
    }

    // housekeeping: host fail-over - with the backup host in use, home checks the main host and goes back to it
    @Test
    public void aBackupHostInUseIsDroppedWhenTheMainHostAnswers() {
        HostManager.verifying = false; // the check runs once per process; this test is a new start
        ConfigKeys.hostPrefs.putBoolean("HOST_USE_BACKUP", true);
        Steps.startHome();
        assertTrue(AppTestSupport.idleUntil(() -> !ConfigKeys.hostPrefs.getBoolean("HOST_USE_BACKUP", true), 8000));
    }

    // housekeeping: server time comes back encrypted and decodes to the server's clock
    @Test
    public void serverTimeIsFetchedAndDecoded() {
        long[] time = {-1};
        boolean[] ok = {false};
        ReadingUiHelper.requestServerTime((result, serverTime) -> {
            ok[0] = result;
            time[0] = serverTime;
        });
        assertTrue(AppTestSupport.idleUntil(() -> time[0] >= 0, 8000));
        assertTrue(ok[0]);
        assertTrue("server time " + time[0], Math.abs(time[0] - System.currentTimeMillis()) < 60_000);
    }

    // housekeeping: the network receiver is registered in the foreground and dropped in the background
    @Test
    public void theNetworkReceiverFollowsForegroundAndBackground() {
        // A new process: no receiver yet (the sandbox keeps it from earlier tests)
        AppInitializer.globalReceiver = null;
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppTestSupport.settle(500);
        assertTrue(AppLifecycleTracker.isForeground);
        assertNotNull(AppInitializer.globalReceiver);
        assertTrue(shadowOf(ToastUtil.getContext()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == AppInitializer.globalReceiver));

        home.pause().stop();
        assertFalse(AppLifecycleTracker.isForeground);
        assertNull(AppInitializer.globalReceiver);
    }

    // housekeeping: exit app - back twice on a page sends exit_app to home, which ends the process
    @Test
    public void backTwiceExitsThroughHome() {
        LoginActivity login = Steps.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        AppTestSupport.clearStarted();
        login.onBackPressed();
        login.onBackPressed();
        Intent exit = Steps.nextStarted(HomeActivity.class);
        assertNotNull("home asked to exit", exit);
        assertTrue(exit.getBooleanExtra(HomeActivity.EXTRA_EXIT_APP, false));
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, exit).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(home.isFinishing());
        assertTrue("process killed", ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(false, AppInitializer.isStarted());
    }
}
