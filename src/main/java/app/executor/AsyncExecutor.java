/*
 * Holds one shared thread pool for the process, created lazily by getExecutor and created again
 * once shutdown has stopped it. Creation uses three core threads, a maximum equal to the CPU count
 * but at least three, and priority 4; execute submits under the class lock so submission and
 * shutdown do not interleave.
 */
package app.executor;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

public class AsyncExecutor {
    public static final int CORE_POOL_SIZE = 3;
    public static final int MAX_POOL_SIZE = 4;
    public static Executor executor;

    public static Executor createExecutor() {
        int cpuCount = getCpuCount();
        // Example: 8 CPU entries give a maximum of 8, while 2, or the fallback of 1, give 3.
        int maxPoolSize = cpuCount < 3 ? 3 : cpuCount;
        executor = ThreadPools.newThreadPool(3, maxPoolSize, 4);
        return executor;
    }

    public static Executor getExecutor() {
        // Checked again inside the lock so two threads arriving together create only one pool.
        if (executor == null || ((ExecutorService) executor).isShutdown()) {
            synchronized (AsyncExecutor.class) {
                if (executor == null || ((ExecutorService) executor).isShutdown()) {
                    executor = createExecutor();
                }
            }
        }
        return executor;
    }

    public static int getCpuCount() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the cpuN entries
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            });
            // Counts cpu0, cpu1 and so on; if listing fails, files is null and the exception path
            // returns 1.
            return files.length;
        } catch (Exception ex) {
            return 1;
        }
    }

    public static void shutdown() {
        synchronized (AsyncExecutor.class) {
            if (executor != null) {
                ExecutorService pool = (ExecutorService) executor;
                if (!pool.isShutdown()) {
                    pool.shutdown();
                }
            }
        }
    }

    public static void execute(Runnable command) {
        synchronized (AsyncExecutor.class) {
            getExecutor().execute(command);
        }
    }
}
