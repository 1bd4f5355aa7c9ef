/*
 * Runs a task's work at most once per execute. Work is skipped if the task was cancelled before it
 * started. Otherwise runTask runs and its result reaches notifyCallback only if no cancel arrived
 * meanwhile. Status moves PENDING, RUNNING, FINISHED.
 */
package com.quaneza.video.async;

/**
 * A unit of work that a {@link ThreadPool.Workgroup} runs on a pool thread. A cancelled task
 * delivers no result.
 */
public abstract class BackgroundTask<T> {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * Public and volatile so the pool can set FINISHED from its worker thread when runTask throws.
     */
    public volatile Status mStatus = Status.PENDING;
    private volatile boolean mCancelled;

    protected abstract T runTask();

    protected void notifyCallback(T result) {
    }

    protected boolean matchesTag(Object... tag) {
        return false;
    }

    public void cancel() {
        mCancelled = true;
    }

    protected boolean shouldCancel() {
        return mCancelled;
    }

    void execute() {
        if (mCancelled) {
            mStatus = Status.FINISHED;
            return;
        }
        mStatus = Status.RUNNING;
        T result = runTask();
        mStatus = Status.FINISHED;
        if (!mCancelled) {
            notifyCallback(result);
        }
    }
}
