/*
 * Builds the thread pools used by the executor: a ThreadPoolExecutor with an unbounded
 * LinkedBlockingQueue and a factory that names its threads and sets their priority. With an
 * unbounded queue the executor never starts more than corePoolSize threads, and further tasks wait
 * in the queue.
 */
package app.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools  {
    public static Executor newThreadPool(
            int corePoolSize,
            int maxPoolSize,
            int threadPriority) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        return new ThreadPoolExecutor(
                corePoolSize,
                maxPoolSize,
                0,
                TimeUnit.MILLISECONDS,
                queue,
                newThreadFactory(threadPriority));
    }

    public static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories so each one gets its own pool number, starting at 1.
         */
        public final static AtomicInteger POOL_COUNTER = new AtomicInteger(1);

        public final AtomicInteger threadCounter;

        public final ThreadGroup group;
        public final String namePrefix;
        public final int priority;

        public NamedThreadFactory(int threadPriority) {
            threadCounter = new AtomicInteger(1);
            priority = threadPriority;
            SecurityManager s = System.getSecurityManager();
            group = s != null ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // Example: the first factory names its threads Default-pool-1-thread-1,
            // Default-pool-1-thread-2 and so on.
            namePrefix = "Default" + "-pool-" + POOL_COUNTER.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the choice to the JVM.
            Thread thread = new Thread(group, r, namePrefix + threadCounter.getAndIncrement(), 0);
            // Threads inherit daemon status from their creator; it is forced off so pool threads
            // are never daemons.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            // Thread.setPriority throws for values outside MIN_PRIORITY to MAX_PRIORITY, which is
            // 1 to 10.
            thread.setPriority(priority);
            return thread;
        }
    }

    public static ThreadFactory newThreadFactory(int threadPriority) {
        return new NamedThreadFactory(threadPriority);
    }
}
