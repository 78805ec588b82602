package com.dralaro.reader.reading;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import android.widget.TextView;

import com.brinotro.reader.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.download3.TaskHelper;
import app.prefs.ConfigKeys;
import reader.ReadEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class ReaderCatalogueTest {

    // catalogue: the reader opens its catalogue page, which lists the book's chapters from the backend; a tap reads that chapter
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

    // the reading menu's 目录: the panel lists the chapters above the tab bar, whose 下载 stays in sight and works
    // while it is open; a tap on 第二章 reads that chapter, and 目录 opened again marks 第二章; 下载 with 目录 closed at once
    // runs on without the closed bar
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void menuCatalogueListsChaptersAboveTheTabBar() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        ConfigKeys.USER_STORE.putBoolean("READ_PAGE_NEW_USER_GUIDE", true);
        ActivityController<ReadingActivity> c = ReadBookTest.openReader(1001, 1);
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        assertTrue(AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.isChapterReady(1), 30000));
        ReadingTestSupport.tapAt(ReadingTestSupport.pages(reading), 0.5f, 0.5f);
        AppTestSupport.frames(() -> true, 0); // the panel's loader is an endless Lottie loop: frames only as the clock moves
        AppTestSupport.tap(reading.findViewById(R.id.menu_main_tab_catalogue_item));
        View root = reading.getWindow().getDecorView();
        assertTrue("chapters listed", AppTestSupport.frames(() -> AppTestSupport.findText(root, "第二章 渡口") != null, 15000));
        TextView download = (TextView) reading.findViewById(R.id.menu_main_tab_download_desc);
        AppTestSupport.tap(download);
        assertTrue("下载 fetches the chapters", AppTestSupport.frames(() -> "已下载".equals(download.getText().toString()), 10000));
        AppTestSupport.frames(() -> false, 1000);
        AppTestSupport.tap(row(root, "第二章 渡口"));
        assertTrue("the reader goes to chapter 2", AppTestSupport.frames(() -> engine.getCurrentChapterId() == 2, 15000));
        ReadingTestSupport.tapAt(ReadingTestSupport.pages(reading), 0.5f, 0.5f);
        View catalogue = reading.findViewById(R.id.menu_main_tab_catalogue_item);
        int[] at = new int[2];
        assertTrue("the menu slides in", AppTestSupport.frames(() -> {
            catalogue.getLocationInWindow(at);
            return catalogue.isShown() && at[1] + catalogue.getHeight() <= root.getHeight();
        }, 5000));
        AppTestSupport.tap(catalogue);
        int green = ((MenuCatalogueView) row(root, "第二章 渡口")).currentColor;
        assertTrue("目录 marks the chapter being read", AppTestSupport.frames(()
                -> ((TextView) AppTestSupport.findText(root, "第二章 渡口")).getCurrentTextColor() == green, 5000));
        reading.findViewById(R.id.menu_main_tab_download_item).performClick();
        for (int i = 0; i < 500 && TaskHelper.getBatchTask(1001) == null; i++) {
            Thread.sleep(10); // a worker adds the task; its answers wait for the main looper
        }
        reading.fragment.mainMenu.bottomTabLayout.onCatalogueClick();
        assertNull("the closed bar no longer takes the download's progress", TaskHelper.getBatchTask(1001).listener);
        AppTestSupport.frames(() -> TaskHelper.getBatchTask(1001) == null, 5000);
        c.pause().stop().destroy();
    }

    private static void readCatalogue(ActivityController<ReadingActivity> reader) {
        ReadingTestSupport.clearStarted();
        reader.get().fragment.mPresenter.openCatalogue();
        Activity page = open(ReadingTestSupport.nextStarted(4000));
        assertTrue(((AbsBaseActivity) page).getFragmentManagerWrapper().getTopFragment() instanceof ReadCatalogueFragment);
        assertNotNull("the catalogue slides in from the bottom",
                ((AbsBaseActivity) page).getFragmentManagerWrapper().getTopFragment().getView().getAnimation());
        assertTrue("chapters listed", frames(() -> ReadingTestSupport.shows(page, "第三章 城门"), 15000));
        List<String> texts = AppTestSupport.texts(page.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.indexOf("第一章 出山") < texts.indexOf("第二章 渡口")
                && texts.indexOf("第二章 渡口") < texts.indexOf("第三章 城门") && texts.indexOf("第一章 出山") >= 0);

        View row = row(page.getWindow().getDecorView(), "第二章 渡口");
        ReadingTestSupport.clearStarted();
        AppTestSupport.tap(row);
        Intent next = ReadingTestSupport.nextStarted(4000);
        assertNotNull("the tap opens the reader", next);
        assertEquals(ReadingActivity.class.getName(), next.getComponent().getClassName());
        ReadEngine opened = ((ReadingActivity) open(next)).fragment.readEngine;
        assertTrue("the reader goes to chapter 2", frames(() -> opened.isBookOpened() && opened.getCurrentChapterId() == 2, 30000));
    }

    /** The chapter row (a sized MenuCatalogueView) that shows this title. */
    private static View row(View root, String title) {
        View row = AppTestSupport.findText(root, title);
        while (!(row instanceof MenuCatalogueView)) {
            row = (View) row.getParent();
        }
        assertTrue("a sized row: " + row.getHeight(), row.getHeight() > 0 && row.isShown());
        return row;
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
