package com.dralaro.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import backend.Backend;
import reader.ReadEngine;
import reader.ad.BookMarkHelper;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReaderCatalogueBookmarkTest {

    // J11 bookmarks: a bookmark set in the reader is stored locally and backed up to the backend when the reader closes
    @Test
    public void bookmarkIsStoredAndBackedUpOnExit() throws Exception {
        ReadingTestSupport.startHome();
        ReadingTestSupport.loginTestUser();
        BookShelfManager.addBookQuick(1001, "山海行记", "", false, 1);
        marks().remove(1001);
        BookMarkHelper.deleteMarksOfBook(1001);
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 2);
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 2, 10000));

        assertTrue(reading.fragment.mPresenter.toggleBookmark());
        List<ReadBookMarkInfo> local = BookMarkHelper.queryActiveMarks(1001);
        assertEquals(1, local.size());
        assertEquals(2, local.get(0).mChapterId);
        assertEquals("第二章 渡口", local.get(0).mChapterName);
        assertTrue(engine.isBookmarked());

        reading.onBackPressed();
        assertTrue("backend keeps the bookmark", AppTestSupport.idleUntil(() -> marks().get(1001) != null && !marks().get(1001).isEmpty(), 8000));
        assertEquals("1001#2#0#0", String.valueOf(marks().get(1001).get(0).get("markPosition")));
        c.pause().stop().destroy();
    }

    // J11 catalogue: the reader's catalogue lists the backend's chapters and a tap reopens the reader at that chapter
    @Test
    public void catalogueListsChaptersAndOpensTheTappedOne() throws Exception {
        ReadingTestSupport.startHome();
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 2);
        ReadEngine engine = c.get().fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened(), 10000));

        ReadingTestSupport.clearStarted();
        System.out.println("[t3] cur=" + com.dralaro.framework.model.AbsAppHelper.getCurActivity());
        assertTrue(AppRouter.openReadCatalogue(1001));
        Intent open = ReadingTestSupport.nextStarted(1000);
        // the reader hosts the catalogue on its own fragment stack unless the router opens a container
        Activity catalogue = open == null ? c.get() : Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
        AppTestSupport.settle(1000);
        System.out.println("[t3] texts=" + AppTestSupport.texts(catalogue.getWindow().getDecorView()));
        assertTrue("chapters listed", AppTestSupport.idleUntil(() -> ReadingTestSupport.shows(catalogue, "第一章 出山")
                && ReadingTestSupport.shows(catalogue, "第三章 城门"), 8000));

        ReadingTestSupport.clearStarted();
        View first = ReadingTestSupport.findText(catalogue, "第一章 出山");
        clickUp(first);
        Intent reopen = ReadingTestSupport.nextStarted(4000);
        assertNotNull("tapping a chapter opens the reader", reopen);
        assertEquals(ReadingActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1, ReadEngine.getChapterIdFromPosition(reopen.getStringExtra("BUNDLE_READ_POSITION")));
        c.pause().stop().destroy();
    }

    /** Clicks the view or the nearest clickable parent (the list row). */
    private static void clickUp(View v) {
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        assertNotNull("a clickable row", v);
        v.performClick();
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
