package com.dralaro.reader.reading;


import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.bookshelf.sync.BookShelfManager;
import backend.Backend;
import reader.ReadEngine;
import reader.ad.BookMarkHelper;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReaderCatalogueBookmarkTest {

    // J11 bookmarks: a bookmark set in the reader is stored locally and backed up to the backend when the reader closes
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
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 2
                && engine.isChapterReady(2) && engine.canAddBookmark(), 20000));

        assertTrue(reading.fragment.mPresenter.toggleBookmark());
        List<ReadBookMarkInfo> local = BookMarkHelper.queryActiveMarks(1001);
        assertEquals(1, local.size());
        assertEquals(2, local.get(0).mChapterId);
        assertEquals("第二章 渡口", local.get(0).mChapterName);
        assertTrue(engine.hasBookmark());

        reading.onBackPressed();
        // leaving a shelf book shows the retention pop-up the first time: leave through it
        assertTrue(AppTestSupport.idleUntil(() -> AppTestSupport.findText(reading.getWindow().getDecorView(), "继续退出") != null, 5000));
        AppTestSupport.tap(AppTestSupport.findText(reading.getWindow().getDecorView(), "继续退出"));
        assertTrue("backend keeps the bookmark", AppTestSupport.idleUntil(() -> marks().get(1001) != null && !marks().get(1001).isEmpty(), 8000));
        assertEquals("1001#2#0#0", String.valueOf(marks().get(1001).get(0).get("markPosition")));
        c.pause().stop().destroy();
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
