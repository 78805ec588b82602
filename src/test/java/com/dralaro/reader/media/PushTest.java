/*
 * Robolectric tests of push handling: one turns the main push switch off on the reminder screen
 * and checks both the server's stored value and a local time stamp; the other hands two payloads
 * to the push manager and checks that only the one carrying a data object opens the audio play
 * page. serverMainSwitch turns the asynchronous switch fetch into a plain value by waiting for its
 * callback.
 */
package com.dralaro.reader.media;

import android.view.View;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.user.ui.fragment.UpdateNotifyFragment;
import com.dralaro.reader.user.ui.holder.UpdateNotifySwitchItemView;
import com.dralaro.reader.widget.widget.SwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import push.PushManager;
import push.PushSwitchHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PushTest {

    /**
     * Returns the main switch the server reports, or null if neither answer nor failure came
     * within 5 s, so a comparison with TRUE or FALSE then fails instead of hanging.
     */
    private static Boolean serverMainSwitch() {
        // A one-element array lets the anonymous listener hand its value back to this method.
        Boolean[] main = {null};
        PushSwitchHelper.fetchPushSwitches(new PushSwitchHelper.OnPushSwitchListener() {
            @Override
            public void onSwitches(boolean m, boolean update, boolean recommend, boolean activity) {
                main[0] = m;
            }

            @Override
            public void onFail(int code) {
            }
        });
        AppTestSupport.idleUntil(() -> main[0] != null, 5000);
        return main[0];
    }

    // push switches: turning the main push switch off on the reminder screen is kept by the server and stamps the bind time
    @Test
    public void mainSwitchTurnedOffIsKeptByServer() {
        HomeActivity home = MediaSupport.homeAsUser();
        // Binding the switch on first makes the screen open with it checked, whatever an earlier
        // test left.
        PushSwitchHelper.bindMainSwitch("1", null);
        AppTestSupport.settle(500);
        assertEquals(Boolean.TRUE, serverMainSwitch());
        // Zeroing the stamp means the final check, above zero, can only pass if turning the switch
        // off wrote it.
        ConfigKeys.SYSTEM_NORMAL_STORE.putLong("PUSH_LAST_LONG_TIME", 0L);

        AppRouter.openUpdateNotify();
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof UpdateNotifyFragment
                && AppTestSupport.findText(AppTestSupport.topFragment(home).getView(), "接收推送通知") != null, 5000);
        View label = AppTestSupport.findText(AppTestSupport.topFragment(home).getView(), "接收推送通知");
        assertNotNull(label);
        View row = label;
        // The switch is a field of the row view, so the walk climbs from the found label to that
        // row.
        while (!(row instanceof UpdateNotifySwitchItemView)) {
            row = (View) row.getParent();
        }
        SwitchView main = ((UpdateNotifySwitchItemView) row).switchView;
        assertTrue(main.isChecked());
        MediaSupport.click(main);
        AppTestSupport.idleUntil(() -> !main.isChecked(), 5000);

        assertFalse(main.isChecked());
        assertEquals(Boolean.FALSE, serverMainSwitch());
        assertTrue(ConfigKeys.SYSTEM_NORMAL_STORE.getLong("PUSH_LAST_LONG_TIME", 0L) > 0);
    }

    // push message: a payload with a data object opens its link in the running app; one without data opens nothing
    @Test
    public void pushPayloadOpensLinkOnlyWithData() throws Exception {
        HomeActivity home = MediaSupport.home();
        // This payload has neither a data object nor an id, so no page should open.
        PushManager.handlePushPayload(new JSONObject().put("url", "dralaro://native/audio/play?bookId=1004").put("title", "新集").put("msg", "更新了"));
        AppTestSupport.settle(500);
        assertFalse(AppTestSupport.topFragment(home) instanceof AudioPlayFragment);

        PushManager.handlePushPayload(new JSONObject().put("url", "dralaro://native/audio/play?bookId=1004").put("title", "新集")
                .put("msg", "更新了").put("id", "p1").put("data", new JSONObject().put("type", PushManager.MSG_TYPE_1)));
        AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) instanceof AudioPlayFragment, 5000);
        assertTrue(AppTestSupport.topFragment(home) instanceof AudioPlayFragment);
    }
}
