/*
 * Starts Home, logs in, then deletes book 1001's chapter files and stored tokens for chapters 1 to
 * 3, so only the download can bring them back. It runs TaskHelper.restartBatchTask and waits for
 * its Observer callback. Afterwards chapters 1 and 2 must exist as files with tokens, and chapter
 * 3 must not exist.
 */
package com.dralaro.reader.reading;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;

import app.download2.Observable;
import app.download2.Observer;
import app.download3.TaskHelper;
import reader.ReadEngine;
import reader.ad.ReadDrmInfoHelper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class PurchasedDownloadTest {

    // offline download: the reader's download task fetches the chapters the user may read (free or bought) with their tokens, not the unpaid one
    @Test
    public void downloadsFreeAndBoughtChaptersForOffline() throws Exception {
        AppTestSupport.startHome();
        AppTestSupport.loginTestUser();
        for (int id = 1; id <= 3; id++) {
            new File(ReadEngine.getChapterFilePath(1001, id)).delete();
            ReadDrmInfoHelper.delete(1001, id);
        }
        // An array because the anonymous Observer can only write to an effectively final variable:
        // slot 0 says the callback ran, slot 1 holds its success flag.
        boolean[] done = new boolean[2];
        TaskHelper.restartBatchTask(1001, 1, 0, new Observer() {
            @Override
            public void update(Observable o, boolean isSuccess, Object args) {
                done[0] = true;
                done[1] = isSuccess;
            }
        }, null);
        // The task gets up to 15 s; done[1] is read only after done[0] is set.
        assertTrue("task ends", AppTestSupport.idleUntil(() -> done[0], 15000));
        assertTrue("task succeeds", done[1]);
        for (int id = 1; id <= 2; id++) {
            assertTrue("chapter " + id + " kept offline", new File(ReadEngine.getChapterFilePath(1001, id)).isFile());
            assertNotNull("token of chapter " + id, ReadDrmInfoHelper.getDrmData(1001, id));
        }
        assertFalse("unpaid chapter 3 not downloaded", new File(ReadEngine.getChapterFilePath(1001, 3)).exists());
    }
}
