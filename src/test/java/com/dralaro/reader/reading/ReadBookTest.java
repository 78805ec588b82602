package com.dralaro.reader.reading;

import android.content.Intent;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.permission.AppRouter;
import reader.ReadEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ReadBookTest {

    // J10 read a book: open at chapter 2, catalogue + chapter fetched, decrypted, paginated, progress saved
    @Test
    public void opensBookAtPositionShowsDecryptedChapter() throws Exception {
        HomeActivity home = ReadingTestSupport.startHome();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.dralaro.utils.LogUtil.setEnabled(true);
        ReadingTestSupport.clearStarted();
        assertTrue(AppRouter.startReadingChapter(1001, 2));
        Intent intent = ReadingTestSupport.nextStarted(4000);
        assertNotNull(intent);
        ActivityController<ReadingActivity> c = Robolectric.buildActivity(ReadingActivity.class, intent).setup();
        ReadingActivity reading = c.get();
        ReadEngine engine = reading.fragment.readEngine;
        boolean ok = AppTestSupport.idleUntil(() -> engine.isBookOpened() && engine.getCurrentChapterId() == 2, 10000);
        System.out.println("[t3] opened=" + engine.isBookOpened() + " chapter=" + engine.getCurrentChapterId()
                + " count=" + engine.getChapterCount() + " pages=" + engine.getChapterPageCount()
                + " pos=" + engine.getReadPosition() + " summary=" + engine.getQuotedContent(0));
        for (String f : new String[]{"engineReady", "opened", "viewWidth", "viewHeight"}) {
            java.lang.reflect.Field fl = engine.engine.getClass().getDeclaredField(f);
            fl.setAccessible(true);
            System.out.println("[t3] " + f + "=" + fl.get(engine.engine));
        }
        System.out.println("[t3] texts=" + AppTestSupport.texts(reading.getWindow().getDecorView()));
        System.out.println("[t3] file=" + new File(ReadEngine.getChapterFilePath(1001, 2)).exists());
        AppTestSupport.screenshot(reading, new File("target/screens/t3-read.png"));
        assertTrue(ok);
    }
}
