/*
 * Runs tasks on one shared pool with three core threads, no upper bound and a SynchronousQueue, so
 * a task arriving while none is idle starts a thread.
 */
package app.http;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    public static ThreadPoolExecutor executor;

    static {
        executor = new ThreadPoolExecutor(3, Integer.MAX_VALUE,
                600L, TimeUnit.SECONDS, new SynchronousQueue<>());
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
