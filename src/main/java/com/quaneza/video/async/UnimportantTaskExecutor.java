package com.quaneza.video.async;

import android.os.Process;
import android.os.SystemClock;

import java.util.LinkedList;

/**
 * Singleton workgroup for low-priority background work, two workers at most.
 */
public class UnimportantTaskExecutor extends ThreadPool.Workgroup {
    private static UnimportantTaskExecutor sInstance;
    private final LinkedList<BackgroundTask<?>> mTaskQueue = new LinkedList<BackgroundTask<?>>();

    private UnimportantTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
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
                SystemClock.sleep(delayMs);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        }, cb));
    }

    @Override
    protected boolean enqueueTask(BackgroundTask<?> task) {
        synchronized (mTaskQueue) {
            return mTaskQueue.add(task);
        }
    }

    @Override
    public BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            return mTaskQueue.poll();
        }
    }

    @Override
    public int maxWorkers() {
        return 2;
    }

    @Override
    public boolean isTaskShared() {
        return true;
    }
}
