package com.dralaro.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.read.ui.fragment.ReadCatalogueFragment;
import com.dralaro.reader.read.ui.holder.MenuCatalogueView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import reader.ReadEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ReaderCatalogueTest {

    // J11 catalogue: the reader opens its catalogue page, which lists the book's chapters from the backend; a tap reads that chapter
    @Test
    public void catalogueListsChaptersAndTapOpensThatChapter() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        ActivityController<ReadingActivity> reader = ReadBookTest.openReader(1001, 1);
        ReadEngine engine = reader.get().fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1)
                && engine.getTotalChapterCount() == 3, 30000));
        AppTestSupport.settle(600); // the reader takes no second tap within 500 ms (DeviceUtil2.isFastClick)

        // The catalogue's loading spinner is an endless Lottie loop: with Robolectric's default choreographer each
        // frame advances the clock and posts the next at once, so a looper idle never ends while it runs. Paused,
        // frames come only as the test moves the clock on (frames() below), as a device's 16 ms vsync would.
        ShadowChoreographer.setPaused(true);
        try {
            readCatalogue(reader);
        } finally {
            ShadowChoreographer.setPaused(false);
        }
    }

    private static void readCatalogue(ActivityController<ReadingActivity> reader) {
        ReadingTestSupport.clearStarted();
        reader.get().fragment.mPresenter.openCatalogue();
        Activity page = open(ReadingTestSupport.nextStarted(4000));
        assertTrue(((AbsBaseActivity) page).getFragmentManagerWrapper().getTopFragment() instanceof ReadCatalogueFragment);
        assertTrue("chapters listed", frames(() -> ReadingTestSupport.shows(page, "第三章 城门"), 15000));
        List<String> texts = AppTestSupport.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.indexOf("第一章 出山") < texts.indexOf("第二章 渡口")
                && texts.indexOf("第二章 渡口") < texts.indexOf("第三章 城门") && texts.indexOf("第一章 出山") >= 0);

        View row = AppTestSupport.findText(page.getWindow().getDecorView(), "第二章 渡口");
        while (!(row instanceof MenuCatalogueView)) {
            row = (View) row.getParent();
        }
        ReadingTestSupport.clearStarted();
        row.performClick();
        Intent next = ReadingTestSupport.nextStarted(4000);
        assertNotNull("the tap opens the reader", next);
        assertEquals(ReadingActivity.class.getName(), next.getComponent().getClassName());
        ReadEngine opened = ((ReadingActivity) open(next)).fragment.readEngine;
        assertTrue("the reader goes to chapter 2", frames(() -> opened.isBookOpened() && opened.getCurrentChapterId() == 2, 30000));
    }

    /** Builds the activity an intent starts, with it on top as a device's task list would say. */
    private static Activity open(Intent intent) {
        assertNotNull("a page opens", intent);
        ReadingTestSupport.setTopActivity(intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets requests come back and frames pass (16 ms each) until the condition holds. */
    private static boolean frames(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            AppTestSupport.settle(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return true;
    }
}
