package com.quaneza.video.async.net;

import com.quaneza.video.async.BackgroundTask;
import com.quaneza.video.async.ThreadPool;

import java.util.LinkedList;

/**
 * Singleton workgroup that runs the content-loading tasks of the loading frames.
 */
public class AsyncContentLoader extends ThreadPool.Workgroup {
    private static AsyncContentLoader sInstance;
    private final LinkedList<BackgroundTask<?>> mTaskQueue = new LinkedList<BackgroundTask<?>>();

    private AsyncContentLoader() {
        ThreadPool.registerWorkgroup(this);
    }

    public static synchronized AsyncContentLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncContentLoader();
        }
        return sInstance;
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
        return 4;
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }
}
