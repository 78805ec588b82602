/*
 * A Robolectric test of the unread-message dot on Mine. It resets the stored last-read time to 0
 * and signs in. It leaves the Mine tab and comes back, then expects the dot to be visible. It then
 * opens the messages page from the dot's parent and checks that the reply and its context are
 * listed and drawn visibly. Finally it goes back and waits for the dot to be gone.
 */
package com.dralaro.reader.mine;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.user.ui.fragment.MineFragment;
import com.dralaro.reader.user.ui.fragment.NotifyReplyFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import account.VipUtil;
import app.prefs.ConfigKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MessagesTest {

    // message centre: Mine's envelope shows an unread dot for a reply to the user's reply; 消息 lists it, and once read the dot goes
    @Test
    public void replyToMeListedInMessagesAndDotClearedOnceRead() {
        HomeActivity home = Mine.home();
        ConfigKeys.USER_STORE.putLong(Mine.USER + "_nofity_create_time", 0L); // nothing read yet, as on a new install
        Mine.mineTab(home);
        // The dot depends on the signed-in account, so the test first waits up to 8 seconds for
        // login.
        assertTrue("the account names a reply newer than the last read", AppTestSupport.idleUntil(VipUtil::isLoggedIn, 8000));
        // Switching to another tab and back shows Mine again after login, so the dot is read from
        // the current state.
        home.selectTab(1, "");
        MineFragment mine = Mine.mineTab(home);
        assertEquals("unread dot", View.VISIBLE, mine.redDotView.getVisibility());

        // The dot's parent is the tapped item, since the dot alone is a marker.
        NotifyReplyFragment messages = (NotifyReplyFragment) AppTestSupport.open(() -> Mine.tap((View) mine.redDotView.getParent()));
        assertTrue("titled 消息: " + AppTestSupport.texts(messages.titleBar), AppTestSupport.findText(messages.titleBar, "消息") != null);
        Mine.shows(messages.replyRecyclerView, "他在第三章还会出现，别错过。");
        // An alpha of 0 would mean transparent text that is laid out but not seen, so the alpha
        // must be nonzero.
        assertNotEquals("the reply's text is drawn, not transparent", 0, Color.alpha(((TextView) AppTestSupport.findTextContaining(messages.replyRecyclerView, "他在第三章还会出现，别错过。")).getCurrentTextColor()));
        Mine.shows(messages.replyRecyclerView, "回复了你的回复");
        Mine.shows(messages.replyRecyclerView, "船家那段我也很喜欢。");

        home.onBackPressed();
        // Both conditions must hold together: the messages page is no longer on top and the dot is
        // GONE, not merely invisible.
        assertTrue("back on Mine, dot gone once read", AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) != messages
                && mine.redDotView.getVisibility() == View.GONE, 5000));
    }
}
