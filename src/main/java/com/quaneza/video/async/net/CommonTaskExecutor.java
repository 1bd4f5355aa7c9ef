package com.quaneza.video.async.net;

import com.quaneza.video.async.BackgroundTask;
import com.quaneza.video.async.LocalControlTaskExecutor;
import com.quaneza.video.async.ThreadPool;

import java.util.LinkedList;

/**
 * Singleton workgroup for network work started from the UI (shares, page helpers).
 */
public class CommonTaskExecutor extends ThreadPool.Workgroup {
    private static CommonTaskExecutor sInstance;
    private final LinkedList<BackgroundTask<?>> mTaskQueue = new LinkedList<BackgroundTask<?>>();

    private CommonTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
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
        return 3;
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }
}
