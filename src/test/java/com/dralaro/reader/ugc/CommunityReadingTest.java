package com.dralaro.reader.ugc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.ugc.ui.holder.ReplyItemView;
import com.dralaro.reader.ugc.ui.weight.TalkLabelView;
import com.dralaro.reader.world.holder.BookTopicItemView;
import com.dralaro.reader.world.ui.fragment.BookCommentFragment;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.widget.view.VoteView;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import com.brinotro.reader.R;

import app.feed.TalkInfo;
import app.permission.AppRouter;
import app.ugc.UgcBeanParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CommunityReadingTest {

    // votes: a vote post shows its options; a finger's tap on the first option's 投票 casts it, and the backend's
    // counts come back to the post (one vote, the user's choice)
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void voteIsCastOnAVotePost() {
        Ugc.home();
        ShadowChoreographer.setPaused(true); // the page's endless loader: frames come only as the clock moves
        TopicDetailFragment post = (TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p3"));
        VoteView[] v = new VoteView[1];
        assertTrue("vote shown", AppTestSupport.frames(() -> (v[0] = post.getView().findViewById(R.id.view_vote)) != null
                && v[0].isShown() && v[0].getWidth() > 0 && v[0].getHeight() > 0, 8000));
        VoteView vote = v[0];
        int[] at = new int[2];
        vote.getLocationInWindow(at);
        float x = at[0] + (vote.tempRect.left + vote.tempRect.right) / 2, y = at[1] + vote.topMargin + vote.mItemHeight / 2f;
        AppTestSupport.touch(vote.getRootView(), x, y);
        assertTrue("vote counted", AppTestSupport.frames(() -> vote.mData.expanded, 5000));
        assertEquals(0, vote.mData.selectedIndex);
        assertEquals(1, vote.mData.items.get(0).kind);
        assertEquals(0, vote.mData.items.get(1).kind);
    }

    // community reading: a post with its reply, a board with its posts, a book's discussion whose 书评 lists a review
    // published from the book page (讨论 lists board posts only), whose 发帖 on 书评 writes a review for the book's board
    // and whose post row's board tag opens the board at a finger's tap, as does a board row of its 讨论 tab
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void postShowsItsReplyBoardAndBookShowTheirPosts() {
        Ugc.home();
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p1")), "独眼船家这个人物很有意思");
        assertNotEquals("no empty thanks bar on a plain post", View.VISIBLE, post.getView().findViewById(R.id.view_thank_user).getVisibility());
        RecyclerView list = post.recyclerView.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ugc.shows(post, "谢谢喜欢，他后面还有戏份。");

        TalkDetailFragment board = Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t1")), "山海行记书友圈");
        Ugc.shows(board, "渡口那一章写得真好");
        AppTestSupport.tap(AppTestSupport.findText(board.getView(), "讨论"));
        AppTestSupport.settle(1500);
        assertEquals("a tab switch lists the board once", 1, board.recyclerView.getItems().stream().filter(i -> i instanceof TalkInfo).count());

        // a review from the book page's 书评 block (a star, text, a star, 发帖), which 书评 lists and 讨论 does not
        BookDetailFragment detail = Ugc.shows((BookDetailFragment) AppTestSupport.open(() -> AppRouter.jump("dralaro://native/book/detail?bookId=1001")), "轻点星星评分");
        ViewGroup stars = (ViewGroup) ((ViewGroup) AppTestSupport.findText(detail.getView(), "轻点星星评分").getParent()).getChildAt(0);
        PublishFragment review = (PublishFragment) AppTestSupport.open(() -> AppTestSupport.tap(stars.getChildAt(3)));
        review.contentLayout.contentEditText.setText("山海之间一路读来，写得安静又好看。");
        AppTestSupport.tap(review.contentLayout.bookReview.starView.getChildAt(3));
        AppTestSupport.tap(review.titleView);
        assertTrue(AppTestSupport.idleUntil(() -> "发布成功".equals(AppTestSupport.lastToast()), 5000));
        AppTestSupport.close(review.getActivity(), detail.getActivity()); // the post page it starts is left unbuilt
        AppTestSupport.clearStarted();
        BookCommentFragment comments = Ugc.shows((BookCommentFragment) AppTestSupport.open(() -> AppRouter.openBookComment(1001, "t1")), "写得安静又好看");
        Ugc.shows(comments, "共2条评论"); // the count of the book's listed posts
        AppTestSupport.clearStarted();
        AppTestSupport.tap(comments.publishButton); // on the 书评 tab: a review, for the book's own board
        assertEquals("山海行记书友圈", ((BookTalkPublishBean) AppTestSupport.nextStarted(3000).getSerializableExtra("bundle_key_book_comment")).talkName);
        View card = AppTestSupport.findText(comments.getView(), "测试读者");
        while (!(card instanceof BookTopicItemView)) card = (View) card.getParent();
        assertEquals("the like count beside the reply count", ((BookTopicItemView) card).replyLayout.getTop(), ((BookTopicItemView) card).likeLayout.getTop());
        View tag = AppTestSupport.findText(comments.getView(), "山海行记书友圈");
        while (!(tag instanceof TalkLabelView)) {
            tag = (View) tag.getParent();
        }
        View label = tag;
        Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppTestSupport.tap(label)), "聊聊林远的旅途");

        // the 讨论 tab: the pager slides over only as the window is drawn (frame by frame); it heads with the book's own
        // board (no other book's), whose row opens the board
        BookCommentFragment again = Ugc.shows((BookCommentFragment) AppTestSupport.open(() -> AppRouter.openBookComment(1001, "t1")), "讨论");
        AppTestSupport.tap(AppTestSupport.findText(again.getView(), "讨论"));
        View talks = again.tabPagingLayout.getPageView(2);
        View[] row = new View[1];
        assertTrue("讨论 lists the book's board", AppTestSupport.frames(() -> AppTestSupport.draw(again.getView().getRootView()) != null
                && (row[0] = AppTestSupport.findText(talks, "山海行记书友圈")) != null && row[0].getGlobalVisibleRect(new Rect()), 5000));
        assertNull("no other book's board", AppTestSupport.findText(talks, "锦书难托书友圈"));
        assertNull("no review under 讨论", AppTestSupport.findTextContaining(talks, "写得安静又好看"));
        TalkDetailFragment own = (TalkDetailFragment) AppTestSupport.open(() -> AppTestSupport.tap(row[0]));
        assertTrue("board opens", AppTestSupport.frames(() -> Ugc.has(own.getView(), "聊聊林远的旅途"), 8000));
    }

    // sub-replies: under a reply with one sub-reply, 查看1条回复 brings that sub-reply in under it; a finger's tap on
    // 青木's reply and 发布 of a sub-reply to it counts that sub-reply under it at once
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void subReplyShowsWhenAskedFor() {
        Ugc.home();
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p1")), "独眼船家");
        RecyclerView list = post.recyclerView.getRecyclerView();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        View reply = AppTestSupport.findText(Ugc.shows(post, "查看1条回复").getView(), "查看1条回复");
        while (!(reply instanceof ReplyItemView)) {
            reply = (View) reply.getParent();
        }
        int rows = list.getAdapter().getItemCount();
        AppTestSupport.tap(((ReplyItemView) reply).loadMoreLayout);
        assertTrue("sub-reply row added", AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() > rows, 5000));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Ugc.shows(post, "他在第三章还会出现，别错过。");
        ReplyPublishFragment sheet = (ReplyPublishFragment) AppTestSupport.open(() -> AppTestSupport.tap(AppTestSupport.findText(post.getView(), "谢谢喜欢，他后面还有戏份。")));
        sheet.contentEdit.setText("他会在哪一章再出现？");
        AppTestSupport.tap(sheet.submitView);
        Ugc.shows(post, "查看1条回复");
    }

    // likes: a finger that likes a post and at once takes the like back, while the like animation still plays,
    // sees the like icon again
    @Test
    public void unlikeDuringTheLikeAnimationShowsTheIcon() {
        Ugc.home();
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        if (UgcBeanParser.isTopicLiked("p2")) {
            AppTestSupport.tap(post.replyBottomView.countContainer);
            AppTestSupport.settle(1500);
        }
        ShadowChoreographer.setPaused(true); // animation frames come only as the clock moves, as on a device
        AppTestSupport.tap(post.replyBottomView.countContainer);
        assertTrue("the like animation plays", post.replyBottomView.likeView.lottieView.isAnimating());
        AppTestSupport.tap(post.replyBottomView.countContainer);
        AppTestSupport.settle(1500);
        assertTrue("the like icon shows after the unlike", post.replyBottomView.likeView.iconView.isShown());
    }

    // likes and board follows: a finger's taps on the like bar like, unlike and like again, each kept by the server
    // (the unlike's value -1 takes the like away); a finger's tap on a board's follow button is kept and shown again,
    // 已关注 readable on its pill
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void likeAndBoardFollowAreKeptOnReopen() {
        Ugc.home();
        TopicDetailFragment post = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        TextView count = post.replyBottomView.likeCountView;
        String before = count.getText().toString();
        boolean liked = UgcBeanParser.isTopicLiked("p2");
        AppTestSupport.tap(post.replyBottomView.countContainer);
        AppTestSupport.settle(1500);
        assertEquals(!liked, UgcBeanParser.isTopicLiked("p2"));
        String after = count.getText().toString();
        assertNotEquals(before, after);
        AppTestSupport.tap(post.replyBottomView.countContainer);
        AppTestSupport.settle(1500);
        assertEquals(before, count.getText().toString());
        TopicDetailFragment again = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        assertTrue("unliked on the server", AppTestSupport.idleUntil(() -> before.equals(again.replyBottomView.likeCountView.getText().toString()), 5000));
        AppTestSupport.tap(again.replyBottomView.countContainer);
        AppTestSupport.settle(1500);
        TopicDetailFragment third = Ugc.shows((TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")), "欢迎大家来看看");
        assertTrue("liked again on the server", AppTestSupport.idleUntil(() -> after.equals(third.replyBottomView.likeCountView.getText().toString()), 5000));

        TalkDetailFragment board = Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t2")), "读书日常");
        AppTestSupport.tap((android.view.View) board.followLayout.getParent());
        AppTestSupport.settle(1500);
        assertTrue(board.topic.followed);
        TalkDetailFragment reopened = Ugc.shows(Ugc.shows((TalkDetailFragment) AppTestSupport.open(() -> AppRouter.openTalkDetail("t2")), "读书日常"), "已关注");
        View pill = reopened.followLayout;
        View root = pill.getRootView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        pill.getLocationInWindow(at);
        int behind = screen.getPixel(at[0] + pill.getPaddingLeft() / 2, at[1] + pill.getHeight() / 2);
        assertTrue("已关注 readable on its pill", ColorUtils.calculateContrast(reopened.followText.getCurrentTextColor(), behind) >= 3);
    }
}
