/*
 * Keeps a first-in first-out queue that ThreadPool.Workgroup workers poll. Adding appends at the
 * tail and dequeuing takes the head, or null when empty. Each happens under the queue's own lock,
 * since callers and several workers reach it at once.
 */
package com.quaneza.video.async;

import java.util.LinkedList;

/**
 * A workgroup that runs its tasks in the order they come, on a fixed number of workers; it
 * registers itself with the pool.
 */
public class QueueWorkgroup extends ThreadPool.Workgroup {
    private final LinkedList<BackgroundTask<?>> mTaskQueue = new LinkedList<BackgroundTask<?>>();
    private final int mMaxWorkers;
    private final boolean mShared;

    /**
     * maxWorkers caps the pool threads draining this group at once; shared is only reported back
     * through isTaskShared.
     */
    protected QueueWorkgroup(int maxWorkers, boolean shared) {
        mMaxWorkers = maxWorkers;
        mShared = shared;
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
        return mMaxWorkers;
    }

    @Override
    public boolean isTaskShared() {
        return mShared;
    }
}
