package com.dralaro.reader.social;

import android.app.Dialog;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.user.ui.fragment.EditProfileFragment;
import com.dralaro.reader.user.ui.fragment.FansFragment;
import com.dralaro.reader.user.ui.fragment.FollowFragment;
import com.dralaro.reader.user.ui.fragment.UserHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import account.VipUtil;
import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class UserHomeTest {

    // J28 user home: follow another user -> I am among their fans, they among my follows, still followed on reopening; unfollow takes
    @Test
    public void followFromUserHomeShowsInFansAndFollows() {
        Social.home();
        UserHomeFragment other = Social.shows(Social.open(() -> AppRouter.openUserHome("u20002")), "渡口那一章写得真好");
        assertEquals("关注", other.headView.fixHeadView.followButton.getText().toString());
        Social.tap(other.headView.fixHeadView.followButton);
        Social.shows(other, "已关注");
        FansFragment fans = Social.shows(Social.open(() -> Social.tap(other.headView.fixHeadView.fansInclude)), VipUtil.getDisplayName());
        assertNull("a fan I don't follow is offered a follow, not shown as mutual", AppTestSupport.findTextContaining(fans.getView(), "相互关注"));
        Social.shows(Social.shows(Social.<FollowFragment>open(() -> AppRouter.openFollow(Social.USER)), "夜读人"), "已关注");

        UserHomeFragment again = Social.shows(Social.open(() -> AppRouter.openUserHome("u20002")), "已关注");
        Social.tap(again.headView.fixHeadView.followButton);
        assertTrue("confirm shown", Social.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Social.tap(AppTestSupport.findText(confirm.getWindow().getDecorView(), "确定"));
        assertTrue("unfollowed", Social.waitFor(() -> "关注".equals(again.headView.fixHeadView.followButton.getText().toString())
                && !again.mPresenter.userInfo.isFollowed(), 5000));
    }

    // J28 edit profile: my own home offers the editor; a new introduction is saved and shown on my home
    @Test
    public void editedIntroductionShowsOnMyHome() {
        Social.home();
        UserHomeFragment mine = Social.shows(Social.open(() -> AppRouter.openUserHome(Social.USER)), VipUtil.getDisplayName());
        EditProfileFragment edit = Social.open(() -> Social.tap(mine.headView.fixHeadView.editButton));
        String intro = "爱读游记" + System.nanoTime() % 1000;
        edit.descEdit.setText(intro);
        Social.tap(edit.saveButton);
        assertTrue("saved", Social.waitFor(() -> intro.equals(VipUtil.getPhoneKey()), 5000));
        assertEquals(intro, AppTestSupport.backend().user(Social.USER).introduction);
        Social.shows(Social.<UserHomeFragment>open(() -> AppRouter.openUserHome(Social.USER)), intro);
    }
}
