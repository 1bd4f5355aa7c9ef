/*
 * Base screen that routes work to the UI thread through one lazily created main-looper Handler:
 * post and postDelayed queue runnables on it, and every message it receives passes in turn through
 * three overridable hooks. It also offers resource and dp/pixel helpers, declares the toast and
 * dialog methods each screen must implement, and binds LifecycleBaseHolder objects to the screen's
 * lifecycle so their callbacks follow it.
 */
package com.quaneza.video.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import player.widget.media.LifecycleBaseHolder;

/**
 * Base of the app's screens: a UI-thread handler whose messages reach the message hooks, posting
 * to the UI thread, resource helpers, and the lifecycle hook-up of video holders.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set when the field initialises, so it is the id of the thread that constructs the activity.
     */
    private final int mUIThreadId = Process.myTid();
    private Handler mDefaultHandler;

    public Handler getDefaultHandler() {
        // Created on first use and bound to the main looper, so runnables and messages run on the
        // UI thread whichever thread posts them.
        if (mDefaultHandler == null) {
            mDefaultHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Every message reaches all three hooks in this order, so each override sees
                    // every message, including those meant for the other hooks.
                    BaseActivity.this.handleMessage(msg);
                    onMessage(msg);
                    handleTaskMessage(msg);
                }
            };
        }
        return mDefaultHandler;
    }

    /** Message hooks of the default handler; a screen overrides the one it uses. */
    protected void handleMessage(Message msg) {
    }

    protected void onMessage(Message msg) {
    }

    protected void handleTaskMessage(Message msg) {
    }

    public int getUIThreadId() {
        return mUIThreadId;
    }

    public boolean post(Runnable r) {
        return getDefaultHandler().post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return getDefaultHandler().postDelayed(r, delayMillis);
    }

    public int getDimensionPixel(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public Drawable getResDrawable(int id) {
        return ContextCompat.getDrawable(this, id);
    }

    public int getColorRes(int id) {
        return ContextCompat.getColor(this, id);
    }

    public View inflate(int layoutId) {
        // A null parent means the layout params of the layout's root element are not applied until
        // the view is added to a parent.
        return LayoutInflater.from(this).inflate(layoutId, null);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: at density 2.75,
        // 10 dp gives 27.5 + 0.5 = 28 pixels.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        // The reverse rounding: 28 pixels at density 2.75 gives 10.18 + 0.5 = 10.68, cast to 10
        // dp.
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public abstract int dip2px(float dpValue);

    public abstract int px2dip(float pxValue);

    public abstract void showToastSafe(int resId, int duration);

    public abstract void showToastSafe(CharSequence text, int duration);

    public abstract void showToastSafe(int resId, int duration, Object... args);

    public abstract void showDialogSafe(int id);

    public abstract void showDialogSafe(Dialog dialog);

    public abstract void dismissDialogSafe(int id);

    public abstract void dismissDialogSafe(Dialog dialog);

    /** Hands the holder this screen's lifecycle, so its hooks follow the screen's. */
    public void setLifecycle(LifecycleBaseHolder holder) {
        holder.setLifecycle(getLifecycle());
        getLifecycle().addObserver(holder);
        holder.setLifecycleEanable(true);
    }

    public void removeLifecycle(LifecycleBaseHolder holder) {
        // Only unregisters the observer; the lifecycle reference and flag set by setLifecycle stay
        // on the holder.
        getLifecycle().removeObserver(holder);
    }
}
