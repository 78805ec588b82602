package com.dralaro.reader.reading;


import android.view.View;
import android.widget.TextView;

import com.brinotro.reader.R;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.holder.MenuBookMarkView;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.bookshelf.sync.BookShelfManager;
import app.prefs.ConfigKeys;
import backend.Backend;
import reader.ReadEngine;
import reader.ad.BookMarkHelper;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderCatalogueBookmarkTest {

    // bookmarks: a bookmark set in the reader is stored locally, stays on its page when the chapter is laid out again,
    // and is backed up to the backend when the reader closes
    @Test
    public void bookmarkIsStoredAndBackedUpOnExit() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        BookShelfManager.addBookQuick(1001, "山海行记", "", false, 1);
        marks().remove(1001);
        BookMarkHelper.deleteMarksOfBook(1001);
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 2);
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        // the page index turns to 2 before the chapter's text is laid out; a mark needs the shown page
        // the retention pop-up's books come in their own request, which may come back after the chapter
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 2
                && engine.isChapterReady(2) && engine.canAddBookmark() && reading.fragment.exitRecommendHelper.popMap != null, 20000));

        assertTrue(reading.fragment.mPresenter.toggleBookmark());
        List<ReadBookMarkInfo> local = BookMarkHelper.queryActiveMarks(1001);
        assertEquals(1, local.size());
        assertEquals(2, local.get(0).mChapterId);
        assertEquals("第二章 渡口", local.get(0).mChapterName);
        assertTrue(engine.hasBookmark());
        engine.refreshChapter(2); // as 段评 off or on: the page laid out again keeps its mark, and a toggle removes it
        assertTrue("marked after a re-lay", AppTestSupport.idleUntil(() -> engine.isChapterReady(2) && engine.hasBookmark(), 5000));
        assertTrue(reading.fragment.mPresenter.toggleBookmark());
        assertEquals("书签已删除", AppTestSupport.lastToast());
        assertTrue(reading.fragment.mPresenter.toggleBookmark()); // marked again for the backup

        reading.onBackPressed();
        // leaving a shelf book shows the retention pop-up the first time: leave through it
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(reading.getWindow().getDecorView(), "继续退出") != null, 5000));
        AppTestSupport.tap(AppTestSupport.findText(reading.getWindow().getDecorView(), "继续退出"));
        assertTrue("backend keeps the bookmark", AppTestSupport.idleUntil(() -> marks().get(1001) != null && !marks().get(1001).isEmpty(), 8000));
        assertEquals("1001#2#0#0", String.valueOf(marks().get(1001).get(0).get("markPosition")));
        c.pause().stop().destroy();
    }

    // the menu's 书签 tab: the bookmarks of chapters 1 and 2 are listed as rows; a long press, 删除 and 确定 leave one,
    // and a tap on it reads its chapter
    @Test
    public void menuBookmarkTabListsDeletesAndOpensMarks() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        ConfigKeys.USER_STORE.putBoolean("READ_PAGE_NEW_USER_GUIDE", true);
        marks().remove(1001);
        BookMarkHelper.deleteMarksOfBook(1001);
        ActivityController<ReadingActivity> c = null;
        for (int chapter = 1; chapter <= 2; chapter++) { // a bookmark on chapter 1, then one on chapter 2
            if (c != null) {
                c.get().finish();
                AppTestSupport.close(c.get(), home);
            }
            int id = chapter;
            c = ReadBookTest.openReader(1001, id);
            ReadEngine engine = c.get().fragment.readEngine;
            assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == id
                    && engine.isChapterReady(id) && engine.canAddBookmark(), 20000));
            assertTrue(c.get().fragment.mPresenter.toggleBookmark());
        }
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        ReadingTestSupport.tapAt(ReadingTestSupport.pages(reading), 0.5f, 0.5f);
        AppTestSupport.frames(() -> true, 0); // the catalogue's loader is an endless Lottie loop: frames only as the clock moves
        AppTestSupport.tap(reading.findViewById(R.id.menu_main_tab_catalogue_item));
        View panel = reading.findViewById(R.id.menu_main_catalogue_set);
        assertTrue("the catalogue slides in", AppTestSupport.frames(() -> panel.getTranslationY() == 0, 5000));
        AppTestSupport.tap(reading.findViewById(R.id.read_menu_set_header_title_bookmark));
        View root = reading.getWindow().getDecorView();
        assertTrue("two bookmark rows", AppTestSupport.frames(() -> rows(root).size() == 2, 10000));

        AppTestSupport.frames(() -> false, 1500); // the reader's own requests come back before the finger goes down
        ReadingTestSupport.longPress(rows(root).get(1));
        TextView delete = (TextView) AppTestSupport.findText(root, "删除");
        assertNotEquals("删除 stands out from its bubble", delete.getCurrentTextColor(), AppTestSupport.fillColor(delete));
        AppTestSupport.tap(delete);
        AppTestSupport.tap(ReadingTestSupport.findText(reading, "确定"));
        assertTrue("one row left", AppTestSupport.frames(() -> rows(root).size() == 1, 5000));
        assertEquals(1, BookMarkHelper.queryActiveMarks(1001).size());
        assertEquals(1, BookMarkHelper.queryActiveMarks(1001).get(0).mChapterId);
        AppTestSupport.tap(rows(root).get(0));
        assertTrue("the mark of chapter 1 opens", AppTestSupport.frames(() -> engine.getCurrentChapterId() == 1
                && reading.fragment.mainMenu.getVisibility() != View.VISIBLE, 10000));
        c.pause().stop().destroy();
    }

    /** The shown bookmark rows, each with a size. */
    private static List<MenuBookMarkView> rows(View root) {
        List<MenuBookMarkView> rows = ReadingTestSupport.views(root, MenuBookMarkView.class);
        rows.removeIf(row -> !row.isShown() || row.getHeight() == 0);
        return rows;
    }

    @SuppressWarnings("unchecked")
    static Map<Integer, List<Map<String, Object>>> marks() {
        try {
            Field f = Backend.User.class.getDeclaredField("marks");
            f.setAccessible(true);
            return (Map<Integer, List<Map<String, Object>>>) f.get(AppTestSupport.backend().getTestUser());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
