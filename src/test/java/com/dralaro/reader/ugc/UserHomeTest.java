package com.dralaro.reader.ugc;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.user.ui.fragment.EditProfileFragment;
import com.dralaro.reader.user.ui.fragment.FansFragment;
import com.dralaro.reader.user.ui.fragment.FollowFragment;
import com.dralaro.reader.user.ui.fragment.UserHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import account.VipUtil;
import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class UserHomeTest {

    // J28 user home and social graph: another user's profile and posts, follow -> I am among their fans, they among my follows
    @Test
    public void followFromUserHomeShowsInFansAndFollows() {
        Ugc.home();
        UserHomeFragment other = Ugc.shows((UserHomeFragment) Ugc.open(() -> AppRouter.openUserHome("u20001")), "写字的人");
        Ugc.shows(other, "新书《锦书难托》上架了");
        if (!other.mPresenter.userInfo.isFollowed()) {
            Ugc.tap(other.headView.fixHeadView.followButton);
            assertTrue("followed", AppTestSupport.idleUntil(() -> other.mPresenter.userInfo.isFollowed(), 5000));
        }
        Ugc.shows((FansFragment) Ugc.open(() -> Ugc.tap(other.headView.fixHeadView.fansInclude)), VipUtil.getDisplayName());
        Ugc.shows((FollowFragment) Ugc.open(() -> AppRouter.openFollow(Ugc.USER)), "青木");

        UserHomeFragment again = Ugc.shows((UserHomeFragment) Ugc.open(() -> AppRouter.openUserHome("u20001")), "写字的人");
        assertTrue(AppTestSupport.idleUntil(() -> again.mPresenter.userInfo != null && again.mPresenter.userInfo.isFollowed(), 5000));
    }

    // J28 edit profile: my own home offers the editor; a new introduction is saved and shown on my home
    @Test
    public void editedIntroductionShowsOnMyHome() {
        Ugc.home();
        UserHomeFragment mine = Ugc.shows((UserHomeFragment) Ugc.open(() -> AppRouter.openUserHome(Ugc.USER)), VipUtil.getDisplayName());
        EditProfileFragment edit = (EditProfileFragment) Ugc.open(() -> Ugc.tap(mine.headView.fixHeadView.editButton));
        String intro = "爱读游记" + System.nanoTime() % 1000;
        edit.descEdit.setText(intro);
        Ugc.tap(edit.saveButton);
        assertTrue(AppTestSupport.idleUntil(() -> intro.equals(VipUtil.getPhoneKey()), 5000));
        assertEquals(intro, AppTestSupport.backend().user(Ugc.USER).introduction);
        Ugc.shows((UserHomeFragment) Ugc.open(() -> AppRouter.openUserHome(Ugc.USER)), intro);
    }
}
