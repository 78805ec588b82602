/*
 * Covers the settings page as the backend test user sees it: the privacy switch, the reading
 * preference and audio switches, update-reminder switches, feedback from About, and logout. Each
 * test opens SetFragment through openSettingsAsTestUser, taps rows that it finds by their shown
 * text, and then checks both the page and the test backend's saved values. Waits use
 * AppTestSupport.idleUntil with timeouts, because server answers arrive on the main looper after
 * the tap. Values changed on the shared backend user are restored, in a finally block or by a
 * closing call, for the tests that follow.
 */
package com.dralaro.reader.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brinotro.reader.R;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.common.ui.fragment.ReportFragment;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.user.ui.fragment.AboutFragment;
import com.dralaro.reader.user.ui.fragment.PrivacySetFragment;
import com.dralaro.reader.user.ui.fragment.SetFragment;
import com.dralaro.reader.user.ui.fragment.UpdateNotifyFragment;
import com.dralaro.reader.user.ui.holder.UpdateNotifySwitchItemView;
import com.dralaro.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

import account.VipUtil;
import app.account.Account;
import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import push.PushSwitchHelper;
import backend.Backend;

import static com.dralaro.reader.account.Steps.clickable;
import static com.dralaro.reader.account.Steps.tap;
import static com.dralaro.reader.account.Steps.toastShown;
import static com.dralaro.reader.account.Steps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    @Before
    public void clean() {
        Steps.fresh();
    }

    /**
     * Signs in, starts home and returns the root view of the settings fragment once it is on top.
     */
    private static View openSettingsAsTestUser() {
        Steps.logInTestUser();
        Steps.startHome();
        AppRouter.openSettings();
        return top(SetFragment.class).getView();
    }

    // settings: privacy switch is saved on the server and shown again on the next visit
    @Test
    public void thePrivacySwitchIsSavedAndReadBack() {
        View settings = openSettingsAsTestUser();
        tap(clickable(settings, ResourceUtil.getString(R.string.setup_privacy)));
        PrivacySetFragment privacy = top(PrivacySetFragment.class);
        // A false result means the switch stayed unchecked through the whole 2 s poll.
        assertFalse("隐藏个人主页 is off until the user hides the page", AppTestSupport.idleUntil(() -> privacy.hideUserPageSwitch.isChecked(), 2000));
        boolean was = privacy.hideUserPageSwitch.isChecked();
        tap(privacy.hideUserPageSwitch);
        assertTrue(toastShown(ResourceUtil.getString(R.string.set_success)));
        assertEquals(!was, privacy.hideUserPageSwitch.isChecked());
        // The server keeps "1" for hidden: if was is false, the tap checks the switch and "1" is
        // saved.
        assertEquals(was ? "0" : "1", AppTestSupport.backend().getTestUser().savedSwitch("user_page_switch"));

        // Closes and reopens the page, so the checked state must come back from the server and not
        // from the old view.
        privacy.finish();
        AppRouter.openPrivacySettings();
        PrivacySetFragment again = top(PrivacySetFragment.class);
        assertTrue("the saved state is shown", AppTestSupport.idleUntil(() -> again.hideUserPageSwitch.isChecked() == !was, 5000));
    }

    // settings: the reading preference goes to the server, the audio switch to the user store; the preference
    // switch (a PAG view) is drawn and is drawn otherwise after a finger's tap
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void readingPreferenceAndAudioSwitchAreStored() {
        View settings = openSettingsAsTestUser();
        // The pag view is drawn in NATIVE graphics mode, which the pixel checks need to see real
        // paint.
        View pag = top(SetFragment.class).readPreferenceMenu.pagView;
        int shown = centrePixel(pag);
        assertTrue("the switch is drawn", Color.alpha(shown) > 0);
        Backend.User user = AppTestSupport.backend().getTestUser();
        String before = VipUtil.getPayType();
        // Toggles between the two values: "1" becomes "2", and anything else, "2" included,
        // becomes "1".
        String expected = "1".equals(before) ? "2" : "1";
        try {
            Steps.touch(clickable(settings, ResourceUtil.getString(R.string.read_preference)));
            assertTrue(AppTestSupport.idleUntil(() -> expected.equals(user.preference), 5000));
            assertTrue(AppTestSupport.idleUntil(() -> expected.equals(Account.getInstance().boyGirlStatus), 5000));
            // Allows up to 3 s for the animated switch to repaint its centre.
            assertTrue("the switch shows the other state", AppTestSupport.idleUntil(() -> centrePixel(pag) != shown, 3000));

            // The audio key carries the test user's name, so it is stored per user.
            String key = "USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_u10001";
            boolean audio = ConfigKeys.USER_STORE.getBoolean(key, false);
            tap(clickable(settings, ResourceUtil.getString(R.string.audio_wifi_menu_title)));
            assertEquals(!audio, ConfigKeys.USER_STORE.getBoolean(key, false));
        } finally {
            // Resets the backend preference to "1" even when an assertion fails.
            user.preference = "1";
        }
    }

    /**
     * Draws the view into a new ARGB bitmap and reads its centre: a 100×40 view gives pixel (50,
     * 20). The view needs a non-zero width and height, or createBitmap throws.
     */
    private static int centrePixel(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    // settings: update reminders - a push switch is saved on the server; a book whose update reminder is on is listed
    @Test
    public void aNotificationSwitchIsSaved() {
        View settings = openSettingsAsTestUser();
        PushSwitchHelper.setBookPushSwitch(true, 1001, null); // as the read-tail page's 更新提醒 switch turns it on
        AppTestSupport.settle(0); // saved before the page asks for its books
        tap(clickable(settings, ResourceUtil.getString(R.string.msg_notify_label)));
        View page = top(UpdateNotifyFragment.class).getView();
        String title = ResourceUtil.getString(R.string.notify_recommend_book_table);
        UpdateNotifySwitchItemView[] row = new UpdateNotifySwitchItemView[1];
        // Polls until the row exists and its checked state matches the server, where "0" means off
        // and any other value on.
        assertTrue("switch rows shown", AppTestSupport.idleUntil(() -> (row[0] = switchRow(page, title)) != null
                && row[0].switchView.isChecked() == !"0".equals(AppTestSupport.backend().getTestUser().savedSwitch("recommendSwitch")), 5000));
        assertTrue("山海行记 listed", AppTestSupport.idleUntil(() -> AppTestSupport.findText(page, "山海行记") != null, 5000));
        boolean was = row[0].switchView.isChecked();
        tap(row[0].switchView);
        assertTrue(AppTestSupport.idleUntil(() -> row[0].switchView.isChecked() == !was, 5000));
        // Unchecked to checked saves "1", and checked to unchecked saves "0".
        assertEquals(was ? "0" : "1", AppTestSupport.backend().getTestUser().savedSwitch("recommendSwitch"));
        PushSwitchHelper.setBookPushSwitch(false, 1001, null); // off again for the later tests
        // Turning the book switch off shows its own toast, which ends the test.
        assertTrue(toastShown(ResourceUtil.getString(R.string.push_book_switch_close)));
    }

    /**
     * Searches depth-first and returns the first switch row whose title matches, or null when the
     * tree has none.
     */
    private static UpdateNotifySwitchItemView switchRow(View v, String title) {
        if (v instanceof UpdateNotifySwitchItemView && title.equals(((UpdateNotifySwitchItemView) v).titleView.getText().toString())) {
            return (UpdateNotifySwitchItemView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                UpdateNotifySwitchItemView found = switchRow(((ViewGroup) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // settings: about -> feedback, sent with the account it comes from
    @Test
    public void feedbackFromAboutReachesTheServer() {
        View settings = openSettingsAsTestUser();
        Steps.touch(clickable(settings, ResourceUtil.getString(R.string.about_app)));
        AboutFragment about = top(AboutFragment.class);
        View copyright = about.getView().findViewById(R.id.about_copyright);
        int[] at = new int[2];
        copyright.getLocationInWindow(at);
        assertTrue("copyright line on the screen", copyright.isShown() && at[1] + copyright.getHeight() <= copyright.getRootView().getHeight());
        assertNotNull(AppTestSupport.findText(about.titleBar, ResourceUtil.getString(R.string.about_title)));
        tap(clickable(about.getView(), ResourceUtil.getString(R.string.problem_feedback)));
        ReportFragment report = top(ReportFragment.class);
        List<String> shown = AppTestSupport.texts(report.getView());
        // Lists all texts on failure so that a missing account line is easy to see.
        assertTrue(shown.toString(), shown.contains(ResourceUtil.getString(R.string.my_account_username, "u10001")));
        assertTrue(shown.toString(), shown.contains(ResourceUtil.getString(R.string.my_account_user_phone, Steps.PHONE)));
        // Submit stays disabled while the content field is empty.
        assertFalse("nothing to send yet", report.submitButton.isEnabled());

        // Counts the reports already held, so the check below passes even after earlier tests sent
        // some.
        int sent = AppTestSupport.backend().reports().size();
        ((EditText) report.contentInput).setText("章节加载太慢");
        tap(report.submitButton);
        assertTrue(toastShown(ResourceUtil.getString(R.string.submit_success)));
        List<Map<String, String>> reports = AppTestSupport.backend().reports();
        assertEquals(sent + 1, reports.size());
        // The newest report is the last entry, and its fields are checked one by one.
        Map<String, String> last = reports.get(reports.size() - 1);
        assertEquals("章节加载太慢", last.get("msg"));
        assertEquals("3", last.get("type"));
        assertEquals("feedback", last.get("origin"));
        assertEquals("u10001", last.get("username"));
        // The title bar's left view goes back through About to settings.
        Steps.touch(top(AboutFragment.class).titleBar.leftView);
        top(SetFragment.class);
    }

    // settings: log out after confirming; a guest has no logout button
    @Test
    public void logoutClearsTheAccountAndOpensLogin() {
        View settings = openSettingsAsTestUser();
        // Clears earlier starts, so nextStarted only sees the login opened by logout.
        AppTestSupport.clearStarted();
        tap(clickable(settings, ResourceUtil.getString(R.string.logout)));
        Steps.answerDialog(ResourceUtil.getString(R.string.btn_ok));
        assertFalse(VipUtil.isVerified());
        // Logout also empties the stored account name.
        assertEquals("", ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_NAME", ""));
        assertNotNull(Steps.nextStarted(LoginActivity.class));

        // Starts over as a guest to check the second rule on the same settings page.
        Steps.fresh();
        Steps.logInGuest();
        Steps.startHome();
        AppRouter.openSettings();
        assertNull("no logout for a guest", AppTestSupport.findText(top(SetFragment.class).getView(), ResourceUtil.getString(R.string.logout)));
    }
}
