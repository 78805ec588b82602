package com.dralaro.reader.ugc;

import android.app.Activity;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.permission.AppRouter;

import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PublishUgcTest {

    // J27 publish a post: the composer opened for a board, title and text, publish -> the post's page, and the board lists it
    @Test
    public void postPublishedToBoardOpensAndIsListed() {
        HomeActivity home = Ugc.home();
        AppRouter.publishPost("discussion", "t2", "读书日常");
        Activity composer = Ugc.next();
        PublishFragment publish = (PublishFragment) Ugc.top(composer);
        publish.contentLayout.titleEditText.setText("周末读完了山海行记");
        publish.contentLayout.contentEditText.setText("一口气读完，渡口和山路两段最好看。");
        Ugc.tap(publish.titleView);
        Activity detail = Ugc.next();
        assertTrue(Ugc.shows(detail, "渡口和山路两段最好看") instanceof TopicDetailFragment);

        AppRouter.openTalkDetail("t2");
        Ugc.shows(home, "周末读完了山海行记");
    }

    // J27 reply to a post: the reply bar opens the composer, the sent reply shows under the post and stays there
    @Test
    public void replySentFromPostShowsUnderIt() {
        HomeActivity home = Ugc.home();
        AppRouter.openTopicDetail("p2");
        TopicDetailFragment post = (TopicDetailFragment) Ugc.shows(home, "欢迎大家来看看");
        Ugc.tap(post.replyBottomView.hintView);
        ReplyPublishFragment reply = (ReplyPublishFragment) Ugc.top(home);
        reply.contentEdit.setText("已经加入书架，慢慢看。");
        Ugc.tap(reply.submitView);
        assertTrue(AppTestSupport.idleUntil(() -> Ugc.top(home) == post, 5000));
        Ugc.shows(home, "已经加入书架，慢慢看。");

        AppRouter.openTopicDetail("p2");
        TopicDetailFragment again = (TopicDetailFragment) Ugc.shows(home, "欢迎大家来看看");
        again.recyclerView.getRecyclerView().scrollToPosition(again.recyclerView.getAdapter().getItemCount() - 1);
        Ugc.shows(home, "已经加入书架，慢慢看。");
    }
}
