/*
 * Keeps the finger's last raw y across touch events. On a move that goes down while the grid
 * cannot scroll further up, it tells the registered parent group that it may intercept again. If
 * no group was set through setTouchInterceptionViewGroup, nothing is handed over.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A grid that lets its scrolling parent take a downward drag once the grid is at its top.
 */
public class ObservableGridView extends GridView {
    boolean mAllowParentIntercept;
    private ViewGroup mTouchInterceptionViewGroup;
    private float mLastY;

    public ObservableGridView(Context context) {
        super(context);
    }

    public ObservableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Raw screen y is not shifted by the grid's own scrolling. canScrollVertically(-1)
            // being false means the content is already at its top.
            mAllowParentIntercept = ev.getRawY() > mLastY && !canScrollVertically(-1);
            if (mAllowParentIntercept && mTouchInterceptionViewGroup != null) {
                mTouchInterceptionViewGroup.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Stored for every action, DOWN included, so the first MOVE compares against the
        // touch-down point.
        mLastY = ev.getRawY();
        return super.onTouchEvent(ev);
    }
}
