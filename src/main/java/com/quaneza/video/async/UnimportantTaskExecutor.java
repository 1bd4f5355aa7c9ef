/*
 * Queues runnables, wrapped as LocalControlTaskExecutor.LocalTask, on one lazily created workgroup
 * of at most two workers.
 */
package com.quaneza.video.async;

import android.os.Process;
import android.os.SystemClock;

/**
 * Singleton workgroup for low-priority background work, two workers at most.
 */
public class UnimportantTaskExecutor extends QueueWorkgroup {
    private static UnimportantTaskExecutor sInstance;

    private UnimportantTaskExecutor() {
        super(2, true);
    }

    private static synchronized UnimportantTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new UnimportantTaskExecutor();
        }
        return sInstance;
    }

    public static void execute(Runnable runnable) {
        getInstance().addTask(new LocalControlTaskExecutor.LocalTask(runnable));
    }

    /** Runs the runnable after delayMs on a worker, then calls back there. */
    public static void execute(final Runnable runnable, AsyncCallback cb, final long delayMs) {
        getInstance().addTask(new LocalControlTaskExecutor.LocalTask(new Runnable() {
            @Override
            public void run() {
                // The delay is slept on the worker itself, so a delayed task occupies one of the
                // two workers for the whole delay. The lowered priority stays on that pool thread
                // for later tasks it runs.
                SystemClock.sleep(delayMs);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, cb));
    }
}
