/*
 * Adapts BackgroundTask for UI work: runTask is fixed to doInBackground. The result is posted to a
 * lazily made main-looper handler, where onPostExecute runs only if the task is still not
 * cancelled, so a cancel arriving after the worker finished still suppresses the callback. Tag
 * matching for cancellation goes to isMatch.
 */
package com.quaneza.video.async;

import android.os.Handler;
import android.os.Looper;

/**
 * A background task whose result is handed to {@link #onPostExecute(Object)} on the UI thread.
 */
public abstract class UIBackgroundTask extends BackgroundTask<Object> {
    private static Handler sHandler;

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object[] values) {
    }

    protected boolean onPrepare(Object... params) {
        return false;
    }

    protected boolean isMatch(Object... params) {
        return false;
    }

    @Override
    protected final Object runTask() {
        return doInBackground();
    }

    @Override
    protected void notifyCallback(final Object result) {
        // The class lock ensures that two workers finishing at once create only one handler.
        synchronized (UIBackgroundTask.class) {
            if (sHandler == null) {
                sHandler = new Handler(Looper.getMainLooper());
            }
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!shouldCancel()) {
                    onPostExecute(result);
                }
            }
        });
    }

    @Override
    protected boolean matchesTag(Object... tag) {
        return isMatch(tag);
    }
}
