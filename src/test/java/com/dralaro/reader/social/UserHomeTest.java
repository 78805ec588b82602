package com.dralaro.reader.social;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.text.Spanned;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.ugc.ui.weight.TopicUserView;
import com.dralaro.reader.user.ui.fragment.EditProfileFragment;
import com.dralaro.reader.user.ui.fragment.FansFragment;
import com.dralaro.reader.user.ui.fragment.FollowFragment;
import com.dralaro.reader.user.ui.fragment.UserHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.brinotro.reader.R;

import account.VipUtil;
import app.items.ProfileBean;
import app.permission.AppRouter;
import app.reward.ReaderRewardHelper;
import span.IdentitySpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class UserHomeTest {

    // user home: a tap on a post's author opens their home (nickname, an empty 章评 tab says so); follow -> I am among their
    // fans, they among my follows, still followed on reopening; unfollow takes me off their fans
    @Test
    public void followFromUserHomeShowsInFansAndFollows() {
        Social.home();
        TopicDetailFragment post = Social.shows(Social.open(() -> AppRouter.openTopicDetail("p1")), "独眼船家");
        UserHomeFragment other = Social.shows(Social.open(() -> AppTestSupport.tap(post.getView().findViewById(R.id.view_topic_user))), "夜读人");
        assertEquals("u20002", other.mPresenter.userName);
        assertNotNull("the page covers the one it opens over", other.rootView.getBackground());
        Social.shows(other, "渡口那一章写得真好");
        assertTrue("empty 章评 tab", Social.waitFor(() -> AppTestSupport.findText(other.tabPagingLayout.getPageView(0), "暂无数据") != null, 5000));
        assertEquals("关注", other.headView.fixHeadView.followButton.getText().toString());
        assertTrue("name and 关注 white on the picture", other.headView.fixHeadView.nameView.getCurrentTextColor() == Color.WHITE
                && other.headView.fixHeadView.followButton.getCurrentTextColor() == Color.WHITE);
        Social.afterTapGuard(); // the head settles (the follow pill moves beside the avatar), the guard runs out
        AppTestSupport.tap(other.headView.fixHeadView.followButton);
        Social.shows(other, "已关注");
        FansFragment fans = Social.shows(Social.open(() -> Social.tap(other.headView.fixHeadView.fansInclude)), VipUtil.getDisplayName());
        assertNull("a fan I don't follow is offered a follow, not shown as mutual", AppTestSupport.findTextContaining(fans.getView(), "相互关注"));
        Social.shows(Social.shows(Social.<FollowFragment>open(() -> AppRouter.openFollow(Social.USER)), "夜读人"), "已关注");

        UserHomeFragment again = Social.shows(Social.open(() -> AppRouter.openUserHome("u20002")), "已关注");
        Social.afterTapGuard();
        AppTestSupport.tap(again.headView.fixHeadView.followButton);
        assertTrue("confirm shown", Social.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog confirm = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(AppTestSupport.findText(confirm.getWindow().getDecorView(), "确定"));
        assertTrue("unfollowed", Social.waitFor(() -> "关注".equals(again.headView.fixHeadView.followButton.getText().toString())
                && !again.mPresenter.userInfo.isFollowed(), 5000));
        FansFragment after = Social.open(() -> Social.tap(again.headView.fixHeadView.fansInclude));
        AppTestSupport.settle(300); // the fans list's answer has come, then frames lay it out
        Social.waitFor(() -> false, 2000);
        assertNull("off their fans", AppTestSupport.findText(after.getView(), VipUtil.getDisplayName()));
    }

    // my follows: a tap on 关注 on my home opens the list on its first tab, the users I follow
    @Test
    public void myFollowsOpenOnUsersTab() {
        Social.home();
        UserHomeFragment mine = Social.shows(Social.open(() -> AppRouter.openUserHome(Social.USER)), VipUtil.getDisplayName());
        Social.afterTapGuard();
        FollowFragment follows = Social.open(() -> AppTestSupport.tap(mine.headView.fixHeadView.followInclude));
        assertEquals("opens on the 用户 tab", 0, follows.tabPageView.getViewPager().getCurrentItem());
    }

    // edit profile: my own home offers the editor; a new introduction is saved and shown on my home
    @Test
    public void editedIntroductionShowsOnMyHome() {
        Social.home();
        UserHomeFragment mine = Social.shows(Social.open(() -> AppRouter.openUserHome(Social.USER)), VipUtil.getDisplayName());
        EditProfileFragment edit = Social.open(() -> Social.tap(mine.headView.fixHeadView.editButton));
        assertEquals("the tip under my nickname gives the monthly rule", "昵称每月可修改一次", edit.nickTip.getText().toString());
        String intro = "爱读游记" + System.nanoTime() % 1000;
        edit.descEdit.setText(intro);
        Social.tap(edit.saveButton);
        assertTrue("saved", Social.waitFor(() -> intro.equals(VipUtil.getPhoneKey()), 5000));
        assertEquals(intro, AppTestSupport.backend().user(Social.USER).introduction);
        Social.shows(Social.<UserHomeFragment>open(() -> AppRouter.openUserHome(Social.USER)), intro);
    }

    // user home: the title bar's rounded mask, shown again on a second collapse of the head, holds one outline, not one
    // more per showing
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleMaskKeepsOneOutlineOverCollapses() {
        Social.home();
        UserHomeFragment mine = Social.shows(Social.open(() -> AppRouter.openUserHome(Social.USER)), VipUtil.getDisplayName());
        for (int i = 0; i < 2; i++) {
            mine.tabPagingLayout.appBarLayout.setExpanded(true, false);
            Social.waitFor(() -> !mine.titleMaskView.isShown(), 3000);
            mine.tabPagingLayout.appBarLayout.setExpanded(false, false);
            Social.waitFor(() -> mine.titleMaskView.isShown() && !mine.titleMaskView.isLayoutRequested(), 3000);
        }
        PathMeasure outlines = new PathMeasure(mine.titleMaskView.path, false);
        assertTrue("shown with its outline", mine.titleMaskView.isShown() && outlines.getLength() > 0);
        assertTrue("one outline", !outlines.nextContour());
    }

    // a post's author row bound again to another user shows that user's badge: a fan's level badge after an author's
    @Test
    public void authorRowBoundAgainShowsTheNewUsersBadge() {
        Social.home();
        TopicDetailFragment post = Social.shows(Social.open(() -> AppRouter.openTopicDetail("p1")), "独眼船家");
        TopicUserView row = post.getView().findViewById(R.id.view_topic_user);
        TopicBean author = new TopicBean(), fan = new TopicBean();
        author.profileBean = new ProfileBean("u20001", "青木", "");
        author.profileBean.userType = 2;
        fan.profileBean = new ProfileBean("u20002", "夜读人", "");
        fan.mFansGrade = 5;
        row.bindData(author);
        row.bindData(fan);
        IdentitySpan badge = ((Spanned) row.nickText.getText()).getSpans(0, row.nickText.length(), IdentitySpan.class)[0];
        int[] icon = ReaderRewardHelper.getFansIconInfo(5, false, false, false);
        assertEquals(new Rect(0, 0, icon[1], icon[2]), badge.drawable.getBounds());
    }
}
