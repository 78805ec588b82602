/*
 * A Robolectric test in which the reader opens book 1002 at chapter 1 and starts text-to-speech on
 * an engine that cannot synthesize. It checks that a failure toast appears, that speech and the
 * engine are stopped, and that the activity and chapter are unchanged.
 */
package com.dralaro.reader.media;

import android.content.Intent;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.read.ui.activity.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class TtsTest {

    // TTS: the speech engine cannot synthesize; the reader tells the user, ends listening and keeps reading
    @Test
    public void unavailableSpeechEngineIsReportedAndReadingGoesOn() {
        MediaSupport.homeAsUser();
        AppTestSupport.clearStarted();
        AppRouter.startReadingChapter(1002, 1);
        // The router only starts the activity, so its intent is taken from the shadow application
        // and built by Robolectric with setup, which runs the create, start and resume steps.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ReadingActivity reading = Robolectric.buildActivity(ReadingActivity.class, intent).setup().get();
        // TTS is started only once the book is open on chapter 1, within 10 seconds.
        AppTestSupport.idleUntil(() -> reading.fragment.readEngine.isBookOpened() && reading.fragment.readEngine.getCurrentChapterId() == 1, 10000);
        reading.fragment.startTts();
        AppTestSupport.idleUntil(() -> AppTestSupport.lastToast().startsWith("听书启动失败"), 15000); // the voice loader's and the engine's threads answer
        // Settles a little longer so that a toast arriving after the first failure toast would be
        // the one read below.
        AppTestSupport.settle(300);
        String toast = AppTestSupport.lastToast();
        assertTrue(toast, toast != null && toast.startsWith("听书启动失败"));
        // After the failure, the controller must not be speaking and its engine must not be
        // running.
        assertFalse(reading.fragment.ttsController.isSpeaking());
        assertFalse(reading.fragment.ttsController.engine.isRunning());
        assertFalse(reading.isFinishing());
        // The reader stays on chapter 1; the failure must not move the reading position.
        assertEquals(1, reading.fragment.readEngine.getCurrentChapterId());
    }
}
