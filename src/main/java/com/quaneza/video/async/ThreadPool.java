/*
 * Workers come from one cached executor. addTask enqueues and starts a new drain runnable only
 * while the group has fewer than maxWorkers active. Each drain keeps taking tasks, recording each
 * task and its thread in parallel lists so cancellation can find and interrupt them. It exits only
 * after a poll finds the queue empty with nothing added since. The mRunning lock guards the worker
 * count, the added counter and both lists.
 */
package com.quaneza.video.async;

import com.quaneza.video.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The process's one pool of worker threads. Each workgroup keeps its own queue; the pool
 * drains it on at most {@link Workgroup#maxWorkers()} threads at a time.
 */
public class ThreadPool {
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

    /** A workgroup needs no registration: it drains its own queue on the shared executor. */
    public static void registerWorkgroup(Workgroup group) {
    }

    public static abstract class Workgroup {
        private final List<BackgroundTask<?>> mRunning = new ArrayList<BackgroundTask<?>>();
        private final List<Thread> mThreads = new ArrayList<Thread>();
        private int mWorkers;
        /** Tasks added since a worker last found the queue empty. */
        private int mAdded;

        protected abstract boolean enqueueTask(BackgroundTask<?> task);

        public abstract BackgroundTask<?> dequeueTask();

        public abstract int maxWorkers();

        public abstract boolean isTaskShared();

        /**
         * If the queue rejects the task nothing else happens. The addition is counted under the
         * worker-count lock so a worker about to quit sees it; with maxWorkers 2 and two workers
         * busy, a third task is only queued and later taken by one of them.
         */
        public void addTask(BackgroundTask<?> task) {
            if (!enqueueTask(task)) {
                return;
            }
            synchronized (mRunning) {
                mAdded++;
                if (mWorkers >= maxWorkers()) {
                    return;
                }
                mWorkers++;
            }
            sExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    drain();
                }
            });
        }

        private void drain() {
            while (true) {
                // The group's queue is read without holding mRunning: a group may hold its queue
                // while it cancels running tasks.
                BackgroundTask<?> task = dequeueTask();
                synchronized (mRunning) {
                    if (task == null) {
                        // An empty poll ends the worker only if nothing was added since the
                        // counter was last cleared; otherwise it clears the counter and polls
                        // again, so a task enqueued just after the empty poll still gets a worker.
                        if (mAdded == 0) {
                            mWorkers--;
                            return;
                        }
                        mAdded = 0;
                        continue;
                    }
                    // Task and thread go in at the same index, which cancelExecutingTasks relies
                    // on to interrupt the right thread.
                    mRunning.add(task);
                    mThreads.add(Thread.currentThread());
                }
                try {
                    task.execute();
                } catch (RuntimeException e) {
                    LogUtils.e(e);
                    task.mStatus = BackgroundTask.Status.FINISHED;
                } finally {
                    synchronized (mRunning) {
                        // Removes by identity and drops the same index from both lists so they
                        // stay aligned.
                        for (int i = 0; i < mRunning.size(); i++) {
                            if (mRunning.get(i) == task) {
                                mRunning.remove(i);
                                mThreads.remove(i);
                                break;
                            }
                        }
                    }
                    // Clears any interrupt set by cancelExecutingTasks so it does not carry into
                    // the next task on this thread.
                    Thread.interrupted();
                }
            }
        }

        /** Cancels the running tasks that match the tag; true when any did. */
        public boolean cancelExecutingTasks(boolean mayInterrupt, Object... tag) {
            // Matching is decided by each task's matchesTag. A cancelled task keeps running until
            // it checks shouldCancel, but its result is no longer passed to notifyCallback once
            // the flag is set.
            boolean cancelled = false;
            synchronized (mRunning) {
                for (int i = 0; i < mRunning.size(); i++) {
                    BackgroundTask<?> task = mRunning.get(i);
                    if (task.matchesTag(tag)) {
                        task.cancel();
                        if (mayInterrupt) {
                            mThreads.get(i).interrupt();
                        }
                        cancelled = true;
                    }
                }
            }
            return cancelled;
        }

        /**
         * Cancels every running task without interrupting; tasks still queued are untouched.
         */
        public void cancelExecutingTasks() {
            synchronized (mRunning) {
                for (BackgroundTask<?> task : mRunning) {
                    task.cancel();
                }
            }
        }
    }
}
