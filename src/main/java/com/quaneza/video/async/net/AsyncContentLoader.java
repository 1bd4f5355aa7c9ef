/*
 * Lazily creates one workgroup that drains its queue on at most four pool threads; getInstance is
 * synchronized so concurrent first calls share one instance.
 */
package com.quaneza.video.async.net;

import com.quaneza.video.async.QueueWorkgroup;

/**
 * Singleton workgroup that runs the content-loading tasks of the loading frames.
 */
public class AsyncContentLoader extends QueueWorkgroup {
    private static AsyncContentLoader sInstance;

    private AsyncContentLoader() {
        super(4, false);
    }

    public static synchronized AsyncContentLoader getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncContentLoader();
        }
        return sInstance;
    }
}
