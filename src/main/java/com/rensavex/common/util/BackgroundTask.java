/*
 * Wraps a ThreadPoolExecutor behind execute, isFinished and stop, for work that must run off the
 * calling thread.
 */
package com.rensavex.common.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A small worker pool. Tasks wait in an unbounded queue and run on at most coreThreads threads in
 * the order they were submitted, so new BackgroundTask(1, 1) runs them one after another. Idle
 * threads end after KEEP_ALIVE_SECONDS.
 */
public class BackgroundTask {

    private static final long KEEP_ALIVE_SECONDS = 30L;
    private final ThreadPoolExecutor executor;

    /**
     * @param maxThreads  upper bound of the pool
     * @param coreThreads threads that take tasks from the queue
     */
    public BackgroundTask(int maxThreads, int coreThreads) {
        // Math.max keeps the maximum at least the core size, since ThreadPoolExecutor throws
        // IllegalArgumentException when the maximum is below the core size; new BackgroundTask(1,
        // 3) gets a maximum of 3.
        executor = new ThreadPoolExecutor(coreThreads, Math.max(maxThreads, coreThreads),
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Core threads time out too, so an idle pool holds no threads at all; the next execute
        // starts one again.
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        // Once stop has been called, a new task is rejected with RejectedExecutionException.
        executor.execute(task);
    }

    /**
     * true when the pool was stopped, or when no task is running or waiting.
     */
    public boolean isFinished() {
        // After stop this returns true at once, even while interrupted tasks are still finishing.
        return executor.isShutdown()
                || (executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
    }

    /**
     * Drops the waiting tasks and interrupts the running ones.
     */
    public void stop() {
        executor.shutdownNow();
    }
}
