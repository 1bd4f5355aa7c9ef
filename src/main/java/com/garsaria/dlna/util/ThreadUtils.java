/*
 * Keeps one shared five-thread pool for background work. prepare creates it when absent or shut
 * down, shutdown stops it and clears the field, and execute and submit hand tasks to whatever pool
 * is current.
 */
package com.garsaria.dlna.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ThreadUtils {

    private static ExecutorService executor;

    public synchronized static void prepare() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(5);
        }
    }

    public synchronized static void shutdown() {
        if (executor != null) {
            if (!executor.isShutdown()) {
                // shutdown lets already submitted tasks finish but accepts no new ones.
                executor.shutdown();
            }
            // Cleared so the next prepare builds a fresh pool; until then execute and submit have
            // no executor.
            executor = null;
        }
    }

    public static void execute(final Runnable command) {
        executor.execute(command);
    }

    public static Future<?> submit(final Callable<?> task) {
        return executor.submit(task);
    }

}
