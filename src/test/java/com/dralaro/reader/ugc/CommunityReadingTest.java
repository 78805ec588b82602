package com.dralaro.reader.ugc;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.world.ui.fragment.BookCommentFragment;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.permission.AppRouter;
import app.ugc.UgcBeanParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CommunityReadingTest {

    // J26 community reading: a post with its reply, a board with its posts, a book's discussion
    @Test
    public void postShowsItsReplyBoardAndBookShowTheirPosts() {
        HomeActivity home = Ugc.home();
        AppRouter.openTopicDetail("p1");
        TopicDetailFragment post = (TopicDetailFragment) Ugc.shows(home, "独眼船家这个人物很有意思");
        RecyclerView list = post.recyclerView.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ugc.shows(home, "谢谢喜欢，他后面还有戏份。");

        AppRouter.openTalkDetail("t1");
        assertTrue(Ugc.shows(home, "山海行记书友圈") instanceof TalkDetailFragment);
        Ugc.shows(home, "渡口那一章写得真好");

        AppRouter.openBookComment(1001, "t1");
        assertTrue(Ugc.shows(home, "渡口那一章写得真好") instanceof BookCommentFragment);
    }

    // J26 likes and board follows: a tap on the like bar and on a board's follow button is kept and shown again
    @Test
    public void likeAndBoardFollowAreKeptOnReopen() {
        HomeActivity home = Ugc.home();
        AppRouter.openTopicDetail("p2");
        TopicDetailFragment post = (TopicDetailFragment) Ugc.shows(home, "欢迎大家来看看");
        TextView count = post.replyBottomView.likeCountView;
        String before = count.getText().toString();
        boolean liked = UgcBeanParser.isTopicLiked("p2");
        Ugc.tap(post.replyBottomView.countContainer);
        AppTestSupport.settle(1500);
        assertEquals(!liked, UgcBeanParser.isTopicLiked("p2"));
        String after = count.getText().toString();
        assertNotEquals(before, after);
        AppRouter.openTopicDetail("p2");
        TopicDetailFragment again = (TopicDetailFragment) Ugc.shows(home, "欢迎大家来看看");
        assertTrue(AppTestSupport.idleUntil(() -> after.equals(again.replyBottomView.likeCountView.getText().toString()), 5000));

        AppRouter.openTalkDetail("t2");
        TalkDetailFragment board = (TalkDetailFragment) Ugc.shows(home, "读书日常");
        Ugc.tap((View) board.followLayout.getParent());
        AppTestSupport.settle(1500);
        assertTrue(board.topic.followed);
        AppRouter.openTalkDetail("t2");
        Ugc.shows(home, "读书日常");
        Ugc.shows(home, "已关注");
    }
}
