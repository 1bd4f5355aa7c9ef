/*
 * Runs Runnables in the background through one lazily created workgroup that is registered with
 * ThreadPool and capped at three workers. The static execute methods wrap each Runnable and its
 * optional callback in a LocalTask and pass it to addTask. Queued LocalTasks wait in a FIFO list
 * until dequeueTask polls them. cancel first removes a still-queued task holding that Runnable and
 * otherwise passes the Runnable to cancelExecutingTasks.
 */
package com.quaneza.video.async;

import android.os.Process;

import java.util.LinkedList;

public class LocalControlTaskExecutor extends ThreadPool.Workgroup {
    private static LocalControlTaskExecutor sInstance;
    /**
     * Pending tasks in FIFO order; every access locks on the list itself because workers dequeue
     * while callers enqueue or cancel.
     */
    private LinkedList<LocalTask> mTaskQueue = new LinkedList<LocalTask>();;

    private LocalControlTaskExecutor() {
        ThreadPool.registerWorkgroup(this);
    }

    /**
     * Synchronized so that concurrent first calls create and register only one instance.
     */
    private static synchronized LocalControlTaskExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new LocalControlTaskExecutor();
        }

        return sInstance;
    }

    public synchronized static void execute(Runnable runnable) {
        execute(runnable, null);
    }

    public synchronized static void execute(Runnable runnable, AsyncCallback cb) {
        LocalControlTaskExecutor executor = getInstance();
        executor.addTask(new LocalTask(runnable, cb));
    }

    // Only LocalTask instances are queued by this workgroup.
    @Override
    protected boolean enqueueTask(BackgroundTask<?> task) {
        if (task instanceof LocalTask) {
            synchronized (mTaskQueue) {
                return mTaskQueue.add((LocalTask) task);
            }
        }
        // Any other BackgroundTask type is refused and never queued here.
        return false;
    }

    @Override
    public BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            // poll returns null when the queue is empty.
            return mTaskQueue.poll();
        }
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    @Override
    public int maxWorkers() {
        return 3;
    }

    public synchronized static boolean cancel(Runnable runnable) {
        LocalControlTaskExecutor executor = getInstance();
        return executor.cancelInner(runnable);
    }

    private boolean cancelInner(Runnable runnable) {
        synchronized (mTaskQueue) {
            for (LocalTask task : mTaskQueue) {
                if (task.matchesTag(runnable)) {
                    // Removing inside the for-each works only because the loop returns right away;
                    // continuing would throw ConcurrentModificationException.
                    mTaskQueue.remove(task);
                    return true;
                }
            }
            return cancelExecutingTasks(false, runnable);
        }
    }

    public static class LocalTask extends BackgroundTask<Void> {
        private Runnable mRunnable;
        private AsyncCallback mCb;

        public LocalTask(Runnable r) {
            this(r, null);
        }

        public LocalTask(Runnable r, AsyncCallback cb) {
            mRunnable = r;
            mCb = cb;
        }

        @Override
        protected Void runTask() {
            // Raises the worker thread to foreground priority before running.
            Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
            mRunnable.run();
            return null;
        }

        @Override
        protected void notifyCallback(Void response) {
            if (mCb != null) {
                mCb.onDoneInBackground();
            }
        }

        @Override
        protected boolean matchesTag(Object... tag) {
            // A missing or empty tag never matches.
            if (tag == null || tag.length <= 0) {
                return false;
            }

            if (!(tag[0] instanceof Runnable)) {
                return false;
            }

            // Matches by identity, so only the exact Runnable instance passed to execute can be
            // cancelled.
            return tag[0] == mRunnable;
        }

    }
}
