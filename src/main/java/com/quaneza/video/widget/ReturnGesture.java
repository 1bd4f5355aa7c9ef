/*
 * The host feeds it every touch event along with a distance threshold. It remembers where a touch
 * went down and, when the touch lifts, sends a back key to the activity if the gesture qualifies.
 * A cancel drops the touch.
 */
package com.quaneza.video.widget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Swipe back: a touch that moves right by more than the given distance, more sideways than up or
 * down, acts as the back key, so the screen's own back handling applies.
 */
public class ReturnGesture {
    private final Activity mActivity;
    private float mDownX;
    private float mDownY;
    private boolean mTracking;

    public ReturnGesture(Activity activity) {
        mActivity = activity;
    }

    public void dispatchTouchEvent(MotionEvent ev, int distance) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTracking = true;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                // mTracking rules out an UP that had no DOWN. Example with distance 100: down at
                // (10, 200) and up at (150, 250) gives dx 140, which exceeds 100 and 2 × 50, so
                // back is sent; up at (150, 290) fails because 140 < 180.
                if (mTracking && dx > distance && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                    // A down and then an up are sent so the activity sees a complete key press.
                    mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                mTracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                break;
            default:
                break;
        }
    }
}
