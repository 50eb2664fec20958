/*
 * Supplies one single-thread executor per provider, so tasks queued through execute run one at a
 * time in submission order. The executor also gives each provider its own ordering, separate from
 * other providers.
 */
package com.cynelix.mobile.service.socialhub;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    TaskExecutor() {
    }

    /**
     * After shutdown, the executor rejects new tasks with RejectedExecutionException.
     */
    public final void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Stops new tasks and waits up to five seconds for queued ones. After that, shutdownNow
     * interrupts the rest.
     */
    public void shutdown() {
        if (null != executor) {
            executor.shutdown();
            try {
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                // On interruption the stack trace is printed and the method returns without
                // forcing shutdownNow.
                e.printStackTrace();
            }
        }
    }
}
