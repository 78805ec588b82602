/*
 * Robolectric tests of the reader's comments and its end-of-book page. The first test publishes a
 * chapter comment and a paragraph comment through their publish sheets before it opens the reader
 * at chapter 2 of book 1002. The chapter end can only show the comment row if that comment already
 * exists. It then checks the chapter end's layout, taps the comment row, adds two more comments
 * from the list, and checks the count after each. Last, it turns on paragraph comments and taps
 * the paragraph's count bubble. The second test opens the read-tail page of book 1001 and checks
 * the intent of its review composer, its listed books, its mark's alpha and its book-detail tap.
 */
package com.dralaro.reader.pay;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brinotro.reader.R;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.read.readengine.view.PageView;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.reader.world.ui.fragment.BookDetailFragment;
import com.dralaro.reader.world.ui.fragment.ReadTailFragment;
import com.dralaro.reader.ugc.model.bean.BookTalkPublishBean;
import com.dralaro.reader.ugc.ugcout.UGCFrament;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import app.permission.AppRouter;
import app.prefs.ConfigKeys;
import app.reply.ChapterTopicListPresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The class sets no qualifiers; each test sets its own.
 */
@RunWith(AppTestRunner.class)
public class ReaderUgcTailTest {

    // chapter comments: a chapter comment written in the reader's publish sheet shows as a row at the chapter's end
    // (城南旧事录 is out of the ad channel) under the continue bar, whose words show whole, and a finger's tap on the row
    // opens the chapter's comment list with it
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chapterCommentIsPublishedAndListed() throws Exception {
        // Here home is started first and the user signs in through AppTestSupport directly, not
        // through PayPages.loginTestUser.
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        // Sets a current activity for the publish sheet to open from.
        Activity host = PayPages.host();
        Activity publish = PayPages.open(() -> AppRouter.publishChapterUgc(1002, "城南旧事录", 2, "第二章 面馆", null), 800);
        assertNotNull("no publish sheet", publish);
        assertEquals("发表你的评论…", ((EditText) publish.findViewById(R.id.read_publish_content_et)).getHint().toString());
        ((EditText) publish.findViewById(R.id.read_publish_content_et)).setText("面馆这一章写得真好");
        AppTestSupport.tap(publish.findViewById(R.id.read_publish_submit_tv));
        PayPages.settle(1500);
        assertTrue(AppTestSupport.lastToast(), AppTestSupport.lastToast().contains("发布成功"));
        AppTestSupport.close(publish, host);
        // the app shows a text once while it is up (2 s): the next 发布成功 comes after this one has gone
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        Activity para = PayPages.open(() -> AppRouter.publishParagraphUgc(1002, "城南旧事录", 2, "第二章 面馆", 2, "面馆", null), 800);
        ((EditText) para.findViewById(R.id.read_publish_content_et)).setText("这一段也好");
        // Counts toasts before the submit and waits for the count to rise, so any new toast counts
        // as the send.
        int toasts = ShadowToast.shownToastCount();
        AppTestSupport.tap(para.findViewById(R.id.read_publish_submit_tv));
        assertTrue("the paragraph comment is sent", AppTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 10000));
        para.finish();

        ConfigKeys.USER_STORE.putBoolean("READ_PAGE_NEW_USER_GUIDE", true);
        AppTestSupport.clearStarted();
        // Started intents were cleared just before this, so the next started intent can only be
        // the reader's.
        assertTrue(AppRouter.startReadingChapter(1002, 2));
        ActivityController<? extends Activity> reader = AppTestSupport.start(AppTestSupport.nextStarted(4000));
        ReadingFragment fragment = ((ReadingActivity) reader.get()).fragment;
        // Waits up to 30 s for chapter 2 to be ready and its tail items to be loaded; the items
        // stay null until the tail info arrives.
        assertTrue("the chapter end shows the comment", AppTestSupport.idleUntil(() -> fragment.readEngine.isChapterReady(2)
                && fragment.chapterEndManager.getItem(2).tailInfo.items != null, 30000));
        AppTestSupport.settle(500);
        assertEquals(0, ReadingFragment.adMode);
        PageView page = fragment.readEngine.engine.pageHelper.getReaderView();
        AppTestSupport.draw(reader.get().getWindow().getDecorView()); // the chapter end sets the bar's words as it draws
        android.widget.TextView bar = fragment.chapterEndManager.controller.contentViews.header.titleText;
        assertEquals("点我或右划继续阅读", bar.getText().toString());
        // A text layout no taller than the view means no line of the bar is clipped.
        assertTrue("the continue bar's words show whole", bar.getLayout().getHeight() <= bar.getHeight());
        com.dralaro.reader.read.ui.view.ChapterUgcRewardLayout tail = fragment.chapterEndManager.controller.contentViews.rewardOwn;
        // The title's bottom at or above the description's top means the two do not overlap.
        assertTrue("催更 stands clear above its count", tail.authorTitle.getBottom() <= tail.authorDesc.getTop());
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // The highlight's offset in the page, moved into window coordinates by the page's top,
        // plus 70 dp; at xxhdpi (density 3) that adds 210 px.
        float y = at[1] + page.getPageData().highlight.offsetY + 70 * page.getResources().getDisplayMetrics().density;
        AppTestSupport.clearStarted();
        AppTestSupport.touch(page.getRootView(), page.getWidth() / 2f, y);
        Intent next = AppTestSupport.nextStarted(3000);
        assertNotNull("a tap on the comment row opens a page", next);
        Activity list = AppTestSupport.build(next);
        PayPages.settle(1500);
        UGCFrament<?> comments = (UGCFrament<?>) ChapterOrderTest.topFragment(list);
        assertTrue(PayPages.texts(list).toString(), PayPages.texts(list).contains("面馆这一章写得真好"));
        // topicTotal is read from the list's presenter; its later values should rise by one with
        // each publish.
        assertEquals("the header counts the one comment once", 1, ((ChapterTopicListPresenter) comments.mPresenter).topicTotal);
        assertFalse("no see-through title bar under the sheet's header", comments.ugcTitleBar.isShown());
        // total starts at 2 because the list already counts the first comment.
        for (int total = 2; total <= 3; total++) { // 发表你的观点 twice: each sheet closes over the list as Android closes it
            AppTestSupport.clearStarted();
            // Lets the list settle before the tap, so the reply hint is laid out and takes it.
            PayPages.settle(1500);
            AppTestSupport.tap(comments.replyBottomView.hintView);
            Activity sheet = AppTestSupport.build(AppTestSupport.nextStarted(3000));
            ((EditText) sheet.findViewById(R.id.read_publish_content_et)).setText("面馆第" + total + "条");
            AppTestSupport.tap(sheet.findViewById(R.id.read_publish_submit_tv));
            // Waits up to 8 s for the sheet to finish itself after its submit.
            assertTrue("published", AppTestSupport.idleUntil(sheet::isFinishing, 8000));
            AppTestSupport.close(sheet, list);
            assertEquals("the list counts the comment", total, ((ChapterTopicListPresenter) comments.mPresenter).topicTotal);
        }

        // paragraph comments: with the more panel's 段评 switch on, the paragraph's count bubble shows; a tap on it opens its comments
        fragment.readEngine.setParagraphCommentEnabled(true);
        // A Supplier, so each call looks up the cached chapter again after paragraph comments are
        // turned on; it gives null until the head line is found.
        java.util.function.Supplier<android.util.Pair<?, com.dralaro.read.readengine.bean.TextLine>> head = () -> app.reader.layout.TextPaginator.findParagraphHead(fragment.readEngine.engine.chapterCacheHelper.getCachedChapter(2), 2);
        assertTrue("the paragraph's count bubble is laid out", AppTestSupport.idleUntil(() -> head.get() != null && head.get().second.hasNoteRect(), 10000));
        // The note rect is in page coordinates; adding the page's window position from the earlier
        // lookup gives the window point to touch.
        android.graphics.Rect bubble = head.get().second.getNoteRect();
        AppTestSupport.clearStarted();
        AppTestSupport.touch(page.getRootView(), at[0] + bubble.centerX(), at[1] + bubble.centerY());
        Intent paragraph = AppTestSupport.nextStarted(3000);
        assertNotNull("a tap on the paragraph's bubble opens its comments", paragraph);
        Activity quoted = AppTestSupport.build(paragraph);
        // Waits up to 5 s for the paragraph's text to show in the new sheet.
        assertTrue("its sheet quotes the paragraph's words", AppTestSupport.idleUntil(() -> PayPages.texts(quoted).contains("下雨的午后，面馆里只坐着一个穿灰衣的客人。"), 5000));
    }

    // end of book: the read-tail page shows its (serial) mark, the end-of-book recommendations under 猜你喜欢 and the
    // author's other works from the backend, its 去评价 opens the review composer for the book's 书友圈, and its 书籍详情
    // takes a tap
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void readTailShowsRecommendedBooks() throws Exception {
        PayPages.loginTestUser();
        AppTestSupport.startHome();
        ReadTailFragment page = (ReadTailFragment) AppTestSupport.open(() -> AppRouter.openReadTail(1001, "山海行记", false));
        Activity tail = page.getActivity();
        AppTestSupport.settle(1500);
        AppTestSupport.clearStarted();
        // Started intents are cleared first, so the intent read next is the one this tap started.
        AppTestSupport.tap(page.binding.textView15);
        Intent composer = AppTestSupport.nextStarted(3000);
        // The composer's talk name is the book title followed by 书友圈.
        assertEquals("山海行记书友圈", ((BookTalkPublishBean) composer.getSerializableExtra("bundle_key_book_comment")).talkName);
        assertTrue(PayPages.texts(tail).toString(), PayPages.texts(tail).toString().contains("城南旧事录"));
        assertTrue("the author's other works", PayPages.texts(tail).containsAll(java.util.Arrays.asList("TA的作品", "锦书难托")));
        assertTrue("the recommendations' heading", PayPages.texts(tail).contains("猜你喜欢"));
        assertTrue("the hot books' row", PayPages.texts(tail).contains("热门推荐"));
        // An image alpha of 255 is fully opaque.
        assertEquals("the serial book's mark is drawn opaque", 255, ((android.widget.ImageView) tail.findViewById(R.id.iv_text)).getImageAlpha());
        AppTestSupport.tap(AppTestSupport.findText(tail.getWindow().getDecorView(), "书籍详情"));
        AppTestSupport.settle(1000);
        // The book detail opens as a fragment in the current activity; the failure message shows
        // which fragment is on top.
        assertTrue(String.valueOf(AppTestSupport.topFragment(AbsAppHelper.getCurActivity())), AppTestSupport.topFragment(AbsAppHelper.getCurActivity()) instanceof BookDetailFragment);
    }
}
