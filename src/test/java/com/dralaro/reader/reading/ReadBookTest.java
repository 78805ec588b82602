package com.dralaro.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.read.readengine.view.ReadContentLayout;
import com.dralaro.reader.fee.ui.fragment.ChapterOrderFragment;
import com.dralaro.reader.fee.ui.fragment.ShortVIPFragment;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.world.ui.fragment.ReadTailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.bookshelf.sync.BookShelfManager;
import app.prefs.ConfigKeys;
import app.permission.AppRouter;
import app.reader.chapter.ChapterTailBean;
import app.reader.layout.TextPaginator;
import backend.Backend;
import config2.PageLayout;
import reader.ReadEngine;
import reader.ad.ReadConfig;
import reader.ad.ReadDrmInfoHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReadBookTest {

    // read a book: open at chapter 2, catalogue + chapter fetched, decrypted with its token, paginated, progress saved
    @Test
    public void opensAtChapterShowsDecryptedTextAndSavesProgress() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        BookShelfManager.deleteBook(1001);
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 2);
        ReadEngine engine = c.get().fragment.readEngine;

        assertTrue("chapter 2 shown", AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 2
                && engine.isChapterReady(2), 60000));
        assertEquals("catalogue of 3 chapters", 3, engine.getTotalChapterCount());
        assertEquals("第二章 渡口", engine.getChapterName());
        assertTrue(engine.getChapterPageCount() >= 1);
        String page = TextPaginator.getPageTextAt(engine.engine, 2000);
        assertTrue("page shows the chapter text: " + page, page.contains("渡口的船家是个独眼老人"));
        assertEquals("a long-pressed paragraph takes the translucent highlight", ReadConfig.HIGHLIGHT_BG_COLOR, PageLayout.highlightPaint.getColor());

        File file = new File(ReadEngine.getChapterFilePath(1001, 2));
        assertTrue("chapter file kept", file.isFile());
        assertFalse("kept encrypted", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("独眼老人"));
        assertNotNull("token kept in ReadDrmInfo", ReadDrmInfoHelper.getDrmData(1001, 2));

        c.pause().stop();
        AppTestSupport.idleUntil(() -> progress().get(1001) != null, 8000);
        assertEquals("backend keeps the position", "1001#2#0#0", progress().get(1001));
        assertEquals("shelf row keeps the position", "1001#2#0#0", BookShelfManager.queryByBookId(1001).readPosition);
        c.destroy();
    }

    // read a book: a chapter download cut off half way (its .tmp file left behind) goes on from there when the book
    // is opened again, and the chapter shows
    @Test
    public void aCutOffChapterDownloadGoesOnAndShows() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        BookShelfManager.deleteBook(1001);
        ActivityController<ReadingActivity> first = ReadBookTest.openReader(1001, 2);
        ReadEngine before = first.get().fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> before.isBookOpened() && before.isChapterReady(2), 60000));
        first.get().finish();
        AppTestSupport.close(first.get(), home);
        File file = new File(ReadEngine.getChapterFilePath(1001, 2));
        byte[] whole = Files.readAllBytes(file.toPath());
        Files.write(new File(file.getPath() + ".tmp").toPath(), Arrays.copyOf(whole, whole.length / 2));
        assertTrue(file.delete());

        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 2);
        ReadEngine engine = c.get().fragment.readEngine;
        assertTrue("chapter 2 shown", AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 2
                && engine.isChapterReady(2), 30000));
        assertTrue(TextPaginator.getPageTextAt(engine.engine, 2000).contains("渡口的船家是个独眼老人"));
        assertTrue("the whole file, once", Arrays.equals(whole, Files.readAllBytes(file.toPath())));
    }

    // turning pages: for a reader who has seen the guide, one tap on the right third of the head page, made while
    // chapter 1 still downloads in the background, reads chapter 1 (the tap's download was cancelled in place of the
    // background one); the volume-down key reads on into chapter 2, the left third and volume-up turn back (a tap on
    // chapter 1's end pill 点我或右划继续阅读 reads chapter 2 on the way), and
    // turning past chapter 2 opens the unpaid chapter 3's order sheet
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void turnsOnAndBackAcrossChaptersUpToTheOrderSheet() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        ConfigKeys.USER_STORE.putBoolean("READ_PAGE_NEW_USER_GUIDE", true);
        progress().remove(1001); // no cloud position to offer a jump to
        BookShelfManager.deleteBook(1001);
        ActivityController<ReadingActivity> c = openReader(1001, -1);
        ReadEngine engine = c.get().fragment.readEngine;
        assertTrue("head page", AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == -2, 30000));
        ReadContentLayout pages = ReadingTestSupport.pages(c.get());

        ReadingTestSupport.tapAt(pages, 0.85f, 0.75f);
        assertTrue("a tap on the right reads chapter 1", AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == 1, 30000));
        assertTrue("chapter 1 laid out with its end", AppTestSupport.idleUntil(() -> endLaidOut(c.get(), 1), 30000));
        ReadingTestSupport.key(c.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue("volume-down reads chapter 2", AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == 2, 30000));
        assertTrue("chapter 2 laid out with its end", AppTestSupport.idleUntil(() -> endLaidOut(c.get(), 2), 30000));
        ReadingTestSupport.tapAt(pages, 0.15f, 0.75f);
        assertTrue("a tap on the left goes back to chapter 1", AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == 1, 30000));
        assertTrue("its end shows the chapter-end block", AppTestSupport.idleUntil(() -> pages.getCenterPage().getPageData().highlight != null, 30000));
        float pill = pages.getCenterPage().getPageData().highlight.offsetY + 44 * pages.getResources().getDisplayMetrics().density;
        ReadingTestSupport.tapAt(pages, 0.5f, pill / pages.getHeight());
        assertTrue("a tap on 点我或右划继续阅读 reads chapter 2's first page", AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == 2 && engine.getPageIndex() == 0, 30000));
        ReadingTestSupport.tapAt(pages, 0.15f, 0.75f);
        ReadingTestSupport.key(c.get(), KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue("volume-up goes back to the head page", AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == -2, 30000));
        ReadingTestSupport.tapAt(pages, 0.85f, 0.75f);
        ReadingTestSupport.tapAt(pages, 0.85f, 0.75f);
        assertTrue(AppTestSupport.idleUntil(() -> engine.getCurrentChapterId() == 2, 30000));

        AppTestSupport.clearStarted();
        ReadingTestSupport.tapAt(pages, 0.85f, 0.75f);
        Intent sheet = AppTestSupport.nextStarted(30000);
        assertNotNull("turning on to the unpaid chapter 3 opens its order sheet", sheet);
        AbsBaseFragment order = AppTestSupport.topFragment(AppTestSupport.build(sheet));
        assertTrue(String.valueOf(order), order instanceof ShortVIPFragment || order instanceof ChapterOrderFragment);
        c.pause().stop().destroy();
    }

    // retention: leaving a book on the shelf shows the configured pop-up (猜你还喜欢) with its book; 继续退出 leaves,
    // and as its monthly count (1) has run out, leaving the book again shows none
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void leavingABookShowsTheRetentionPopupOnce() {
        HomeActivity home = AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        BookShelfManager.addBook(1001, "山海行记", "", 3, false, false, 1);
        for (int time = 0; time < 2; time++) {
            ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 1);
            ReadEngine engine = c.get().fragment.readEngine;
            assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1), 30000));
            AppTestSupport.settle(1000);
            c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AppTestSupport.settle(500);
            View root = c.get().getWindow().getDecorView();
            if (time == 0) {
                assertTrue(AppTestSupport.texts(root).toString(), AppTestSupport.texts(root).containsAll(Arrays.asList("猜你还喜欢", "锦书难托")));
                AppTestSupport.tap(AppTestSupport.findText(root, "继续退出"));
            } else {
                assertFalse(AppTestSupport.texts(root).contains("猜你还喜欢"));
            }
            assertTrue(AppTestSupport.idleUntil(() -> c.get().isFinishing(), 3000));
            AppTestSupport.close(c.get(), home);
        }
    }

    // leaving the reader: the back key asks 喜欢这本书就加入书架吧; 加入书架 leaves with the book on the shelf, 取消 leaves
    // without it; a book put on the shelf while reading (book detail's 加入书架) is not asked about and stays there
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void leavingAsksForTheShelfAndDoesAsAnswered() throws Exception {
        for (String answer : new String[]{"取消", "加入书架", "书详"}) {
            AppTestSupport.startHome();
            AppTestSupport.loginTestUser();
            BookShelfManager.deleteBook(1001);
            ActivityController<ReadingActivity> c = openReader(1001, 1);
            ReadEngine engine = c.get().fragment.readEngine;
            assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1), 30000));
            ReadingTestSupport.pages(c.get());
            if (answer.equals("书详")) {
                assertEquals(1, BookShelfManager.addBook(1001, "山海行记", "", 3, false, true, 1));
            }
            ReadingTestSupport.key(c.get(), KeyEvent.KEYCODE_BACK);
            if (!answer.equals("书详")) {
                assertNotNull("the shelf question", ReadingTestSupport.findText(c.get(), "喜欢这本书就加入书架吧"));
                AppTestSupport.tap(ReadingTestSupport.findText(c.get(), answer));
            }
            assertTrue(answer + " leaves the reader", AppTestSupport.idleUntil(c.get()::isFinishing, 4000));
            assertEquals(answer, !answer.equals("取消"), BookShelfManager.isOnShelf(1001));
            c.pause().stop().destroy();
        }
    }

    // end of book: a tap on the right of the last chapter's last page opens the read-tail page with the backend's
    // end-of-book recommendations, and for a finished book no 更新提醒 switch
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void turningPastTheLastPageOpensTheReadTail() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        ActivityController<ReadingActivity> c = openReader(1002, 2);
        ReadEngine engine = c.get().fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(2), 30000));
        ReadingTestSupport.tapAt(ReadingTestSupport.pages(c.get()), 0.85f, 0.75f);
        Intent next = AppTestSupport.nextStarted(4000);
        assertNotNull("turning past the last page opens a page", next);
        ActivityController<? extends Activity> tail = AppTestSupport.start(next);
        assertTrue(String.valueOf(AppTestSupport.topFragment(tail.get())), AppTestSupport.topFragment(tail.get()) instanceof ReadTailFragment);
        AppTestSupport.settle(1500);
        View root = tail.get().getWindow().getDecorView();
        assertTrue(AppTestSupport.texts(root).toString(), AppTestSupport.texts(root).contains("山海行记"));
        assertFalse("a finished book offers no update reminder", AppTestSupport.texts(root).contains("更新提醒"));
        tail.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    /**
     * The reader shows the chapter and has laid out its end: the chapter-end answer, asked as the reader enters the
     * chapter, has come and the chapter laid out again for it (ReadingFragment's onDataChanged → refreshChapter, which
     * drops the neighbouring chapters from the cache) is shown. A page turn made before then races that re-lay and can
     * end on the dropped neighbour's empty placeholder, which nothing then loads.
     */
    private static boolean endLaidOut(ReadingActivity reader, int chapterId) {
        ChapterTailBean end = reader.fragment.chapterEndManager.items.get(chapterId);
        return reader.fragment.readEngine.getCurrentChapterId() == chapterId && end != null && end.expireTimestamp > 0
                && reader.fragment.readEngine.engine.chapterId == -1;
    }

    /** Opens the reader the way AppRouter does (from the current activity) and starts that intent. */
    @SuppressWarnings("unchecked")
    static ActivityController<ReadingActivity> openReader(int bookId, int chapterId) {
        ReadingTestSupport.clearStarted();
        assertTrue(AppRouter.startReadingChapter(bookId, chapterId));
        Intent intent = ReadingTestSupport.nextStarted(4000);
        // a page that Home opened on the last reader's result may come first (a new user's welfare popup, from
        // BaseActivity.onActivityResult → WelfareManager.showWelfarePopup, once its answers are in)
        while (intent != null && !ReadingActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = ReadingTestSupport.nextStarted(4000);
        }
        assertNotNull(intent);
        return (ActivityController<ReadingActivity>) AppTestSupport.start(intent);
    }

    @SuppressWarnings("unchecked")
    static Map<Integer, String> progress() {
        try {
            Backend.User u = AppTestSupport.backend().getTestUser();
            Field f = Backend.User.class.getDeclaredField("progress");
            f.setAccessible(true);
            return (Map<Integer, String>) f.get(u);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
