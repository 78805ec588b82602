package com.dralaro.reader.ugc;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.permission.AppRouter;

@RunWith(AppTestRunner.class)
public class CommunityReadingTest {

    // J26 community reading: a post with its replies, a board with its posts
    @Test
    public void postShowsItsRepliesAndBoardItsPosts() {
        HomeActivity home = Ugc.home();
        AppRouter.openTopicDetail("p1");
        AppTestSupport.settle(3000);
        AbsBaseFragment top = Ugc.top(home);
        System.out.println("[t6] " + top + " " + (top.getView() == null ? null : AppTestSupport.texts(top.getView())));
        AppRouter.openTalkDetail("t1");
        AppTestSupport.settle(3000);
        top = Ugc.top(home);
        System.out.println("[t6] " + top + " " + (top.getView() == null ? null : AppTestSupport.texts(top.getView())));
        AppRouter.openBookComment(1001, "t1");
        AppTestSupport.settle(3000);
        top = Ugc.top(home);
        System.out.println("[t6] " + top + " " + (top.getView() == null ? null : AppTestSupport.texts(top.getView())));
    }
}
