/*
 * One lazily made workgroup of at most three workers. execute wraps a runnable as a
 * LocalControlTaskExecutor.LocalTask with no callback and queues it to run in arrival order.
 */
package com.quaneza.video.async.net;

import com.quaneza.video.async.LocalControlTaskExecutor;
import com.quaneza.video.async.QueueWorkgroup;

/**
 * Singleton workgroup for network work started from the UI (shares, page helpers).
 */
public class CommonTaskExecutor extends QueueWorkgroup {
    private static CommonTaskExecutor sInstance;

    private CommonTaskExecutor() {
        super(3, false);
    }

    private static synchronized CommonTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new CommonTaskExecutor();
        }
        return sInstance;
    }

    public static void execute(Runnable runnable) {
        getInstance().addTask(new LocalControlTaskExecutor.LocalTask(runnable));
    }
}
