/*
 * Robolectric tests of Mine's 我的发布 page. Each adds a short suffix built from nanoTime to the
 * written text, so that rows from earlier content cannot satisfy the checks. The first test sends
 * a reply to post p1 and publishes a post on board t2, then finds them in the page's 帖子 and 回复
 * tabs. The second test writes chapter comments on two books and finds the second book's row in
 * the first tab. It checks that book's cover, that its row opens only its comments, the width of
 * the comment detail, and that chapter comments stay out of 帖子.
 */
package com.dralaro.reader.mine;

import android.view.View;
import android.widget.EditText;

import com.brinotro.reader.R;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.ugc.ui.fragment.PublishFragment;
import com.dralaro.reader.ugc.ui.fragment.ReplyPublishFragment;
import com.dralaro.reader.ugc.ui.fragment.TopicDetailFragment;
import com.dralaro.reader.ugc.ui.holder.ReplyDetailsItemView;
import com.dralaro.reader.user.ui.fragment.MineFragment;
import com.dralaro.reader.user.ui.fragment.MineChapterTopicFragment;
import com.dralaro.reader.user.ui.fragment.MinePublishFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.permission.AppRouter;
import bean.ChapterRelationBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class MyContentTest {

    // my content: a post and a reply the user sent are listed under Mine -> 我的发布, in its 帖子 and 回复 tabs
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn: a row's text is cut to fit its width
    public void sentPostAndReplyListedInMyPublish() {
        HomeActivity home = Mine.home();
        // nanoTime modulo 100000 gives a suffix from 0 to 99999; for example, 4271 makes the reply
        // read 同感，船家那段回味很久4271.
        String mark = String.valueOf(System.nanoTime() % 100000);
        TopicDetailFragment post = (TopicDetailFragment) AppTestSupport.open(() -> AppRouter.openTopicDetail("p1"));
        Mine.shows(post.getView(), "独眼船家这个人物很有意思");
        // A tap on the hint of the post's reply bar opens the reply page.
        ReplyPublishFragment reply = (ReplyPublishFragment) AppTestSupport.open(() -> Mine.tap(post.replyBottomView.hintView));
        reply.contentEdit.setText("同感，船家那段回味很久" + mark);
        Mine.tap(reply.submitView);
        // A successful submit returns to the post, which is awaited as the sign that the reply was
        // sent.
        assertTrue("reply sent, back on the post", AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) == post, 8000));

        // Opens the publish page for a discussion on board t2, named 读书日常.
        PublishFragment publish = (PublishFragment) AppTestSupport.open(() -> AppRouter.publishPost("discussion", "t2", "读书日常"));
        publish.contentLayout.titleEditText.setText("我的书单" + mark);
        publish.contentLayout.contentEditText.setText("这个月读了三本游记。");
        // The tap on the title bar of the publish page must open a page whose view shows the new
        // post's content.
        Mine.shows(AppTestSupport.open(() -> Mine.tap(publish.titleView)).getView(), "这个月读了三本游记");
        MineFragment mine = Mine.mineTab(home);
        // The first menu entry opens 我的发布; tab 1 holds posts and tab 2 holds replies.
        MinePublishFragment mineContent = (MinePublishFragment) AppTestSupport.open(() -> Mine.tap(mine.menuList.get(0)));
        Mine.tap(Mine.tab(mineContent.tabPageView, 1));
        Mine.shows(mineContent.tabPageView.getPage(1), "我的书单" + mark);
        Mine.shows(mineContent.tabPageView.getPage(1), "这个月读了三本游记。");
        Mine.tap(Mine.tab(mineContent.tabPageView, 2));
        Mine.shows(mineContent.tabPageView.getPage(2), "同感，船家那段回味很久" + mark);
        Mine.shows(mineContent.titleBar, "我的发布");
        AppTestSupport.tap(mineContent.titleBar.leftView);
        assertTrue("the back arrow leaves 我的发布", AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) != mineContent, 3000));
    }

    // chapter comments: 章评 lists each book the user commented on; a book's row opens only that book's comments
    @Test
    public void chapterCommentsGroupedByBook() {
        HomeActivity home = Mine.home();
        String mark = String.valueOf(System.nanoTime() % 100000);
        commentChapter(1001, "山海行记", "第一章", "山路那段很美" + mark);
        commentChapter(1002, "城南旧事录", "第二章 面馆", "面馆老板真有意思" + mark);

        MineFragment mine = Mine.mineTab(home);
        MinePublishFragment mineContent = (MinePublishFragment) AppTestSupport.open(() -> Mine.tap(mine.menuList.get(0)));
        BasePageRecyclerView books = Mine.shows(mineContent.tabPageView.getPage(0), "城南旧事录");
        ChapterRelationBean book = null;
        // Keeps the last item whose bookId is 1002; when none matches, book stays null and the
        // next assertion fails with an exception.
        for (Object item : books.getItems()) {
            if (item instanceof ChapterRelationBean && ((ChapterRelationBean) item).bookId == 1002) {
                book = (ChapterRelationBean) item;
            }
        }
        // The cover address must end in the cover path for book 1002.
        assertTrue("the row shows the book's cover: " + book.extraInfo, book.extraInfo.endsWith("res/cover/1002.png"));
        View row = Mine.row(books, "城南旧事录");
        // The book's row must show a comment count (条章评).
        Mine.shows(row, "条章评");
        MineChapterTopicFragment comments = (MineChapterTopicFragment) AppTestSupport.open(() -> Mine.tap(row));
        Mine.shows(comments.recyclerView, "面馆老板真有意思" + mark);
        assertNull("another book's comment is not listed", AppTestSupport.findTextContaining(comments.recyclerView, "山路那段很美" + mark));
        // Tapping the comment's row opens its detail page.
        AbsBaseFragment detail = AppTestSupport.open(() -> Mine.tap(Mine.row(comments.recyclerView, "面馆老板真有意思" + mark)));
        View head = AppTestSupport.findTextContaining(Mine.shows(detail.getView(), "面馆老板真有意思" + mark), "面馆老板真有意思" + mark);
        while (!(head instanceof ReplyDetailsItemView)) head = (View) head.getParent();
        // The comment's item must be as wide as its parent, so it spans the page.
        assertEquals("the comment spans the page", ((View) head.getParent()).getWidth(), head.getWidth());
        Mine.tap(Mine.tab(mineContent.tabPageView, 1));
        // This expects the wait to time out: the comment must not appear under 帖子 within the 3
        // seconds.
        assertFalse("chapter comments are not listed under 帖子", AppTestSupport.idleUntil(() -> AppTestSupport.findTextContaining(
                mineContent.tabPageView.getPage(1), "面馆老板真有意思" + mark) != null, 3000));
    }

    /** Writes a chapter comment in the reader's publish sheet, as the reader's comment button opens it. */
    private static void commentChapter(int bookId, String bookName, String chapterName, String text) {
        // Opens the reader's chapter comment sheet for the given book and chapter name through the
        // router.
        AbsBaseFragment sheet = AppTestSupport.open(() -> AppRouter.publishChapterUgc(bookId, bookName, 1, chapterName, null));
        ((EditText) sheet.getView().findViewById(R.id.read_publish_content_et)).setText(text);
        Mine.tap(sheet.getView().findViewById(R.id.read_publish_submit_tv));
        // The comment counts as sent when the sheet's activity is gone or finishing, or when the
        // sheet is no longer its activity's top fragment.
        assertTrue("comment sent", AppTestSupport.idleUntil(() -> sheet.getActivity() == null || sheet.getActivity().isFinishing()
                || AppTestSupport.topFragment(sheet.getActivity()) != sheet, 8000));
    }
}
