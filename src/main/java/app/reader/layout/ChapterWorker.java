/*
 * Runs chapter work on one background looper thread that the constructor starts; post queues a
 * Runnable at the front or the back of that queue, and quitThread stops the looper.
 */
package app.reader.layout;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 章节处理线程
 */
public class ChapterWorker {
    public final HandlerThread thread;
    public final Handler handler;

    public ChapterWorker() {
        thread = new HandlerThread("handleChapter");
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    public void quitThread() {
        thread.quit();
    }

    public void post(Runnable r, boolean front) {
        if (front) {
            handler.postAtFrontOfQueue(r);
        } else {
            handler.post(r);
        }
    }
}
