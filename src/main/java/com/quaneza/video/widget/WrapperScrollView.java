/*
 * A ScrollView that leaves mostly horizontal drags to its children, reports scroll events to two
 * listeners and can hand a drag over to a chosen ancestor. onInterceptTouchEvent records where
 * each gesture starts and arms mFirstScroll. onScrollChanged then reports onScrollFling on the
 * first scroll change after that, and reports onScrollScreen once the offset passes one view
 * height. onTouchEvent reports onScrollIdle when the finger lifts. When an interception ViewGroup
 * is set, it also offers each move to that ViewGroup and, if accepted, replays the move to it as a
 * new down.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class WrapperScrollView extends ScrollView {

    /**
     * Screen coordinates, so the comparison is not shifted by this view's own scrolling.
     */
    private float mMotionRawX;
    private float mMotionRawY;
    protected int touchSlop;

    private ViewGroup mTouchInterceptionViewGroup;

    private MotionEvent mPrevMoveEvent;

    /**
     * Set once the ancestor has taken over the drag and cleared on up or cancel. While it is set,
     * moves are not consumed here.
     */
    public boolean mIntercepted;
    private boolean mFirstScroll;

    private IScrollFlingAndIdleListener mOnScrollChangedListener;

    /**
     * Once the listener returns true this stays true, because the check runs only while it is
     * false.
     */
    private boolean mNotifyScrollOneScreen = false;  // 是否通知过这个滑动事件
    private String TAG = WrapperScrollView.class.getSimpleName();
    private OnScrollOneScreenListener scrollListener;

    public WrapperScrollView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public WrapperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public WrapperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }

    public void setScrollListener(OnScrollOneScreenListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    protected void initTouchSlop(Context context) {
        // Scaled to the display density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Hide scroll bars
        setVerticalScrollBarEnabled(false);
    }

    public void setOnScrollFlingAndIdleListener(IScrollFlingAndIdleListener listener) {
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // 当前状态是否已经通知过这个滑动事件
        if (scrollListener != null) {
            // Fires once more than one view height has been scrolled, e.g. height 1000 and t 1001.
            // The height check skips the case before layout. A false return lets it fire again on
            // the next change.
            if (!mNotifyScrollOneScreen && t > getHeight() && getHeight() > 0) {
                mNotifyScrollOneScreen = scrollListener.onScrollScreen();
            }
        }
        if(mOnScrollChangedListener != null) {
            if(mFirstScroll){
                mFirstScroll = false;
                mOnScrollChangedListener.onScrollFling();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mMotionRawX = event.getRawX();
            mMotionRawY = event.getRawY();
            mFirstScroll = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            final float rawX = event.getRawX();
            final float rawY = event.getRawY();
            final float xDiff = Math.abs(rawX - mMotionRawX);
            final float yDiff = Math.abs(rawY - mMotionRawY);
            // With a slop of 16, a move of dx 30 and dy 10 is left to the children. A move of dx
            // 30 and dy 40 goes to the normal ScrollView decision.
            if (xDiff > touchSlop && xDiff > yDiff) {
                return false;
            }
        }

        return super.onInterceptTouchEvent(event);

    }

    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called when the finger leaves, not when a fling ends.
        if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL ||
                event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (mOnScrollChangedListener != null) {
                mOnScrollChangedListener.onScrollIdle();
            }
        }

        if (mTouchInterceptionViewGroup != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // On the first move there is no earlier event, so this one serves as its own
                    // baseline.
                    if (mPrevMoveEvent == null) {
                        mPrevMoveEvent = event;
                    }

                    float diffY = event.getRawY() - mPrevMoveEvent.getRawY();

                    // A copy is kept because the framework may reuse the event object passed to
                    // this method.
                    mPrevMoveEvent = MotionEvent.obtainNoHistory(event);

                    if (mIntercepted) {
                        return false;
                    }

                    // 没有指定拦截的父控件时使用直接父控件
                    final ViewGroup parent;
                    if (mTouchInterceptionViewGroup == null) {
                        parent = (ViewGroup) getParent();
                    } else {
                        parent = mTouchInterceptionViewGroup;
                    }

                    View scrollable = this;
                    while (scrollable != null && scrollable != parent) {
                        int currentScrollX = scrollable.getLeft() + scrollable.getScrollX();
                        int currentScrollY = scrollable.getTop() + scrollable.getScrollY();
                        if (!(scrollable instanceof View)) {
                            break;
                        }
                        scrollable = (View) scrollable.getParent();
                    }

                    final MotionEvent moveEvent = MotionEvent.obtainNoHistory(event);
                    // The ancestor is asked using a copy of the event. If it would intercept, the
                    // copy becomes a DOWN and is dispatched to the ancestor on a later pass of the
                    // message loop. The ancestor then starts its own gesture from the current
                    // point, while this view returns false.
                    if (parent.onInterceptTouchEvent(moveEvent)) {
                        mIntercepted = true;
                        moveEvent.setAction(MotionEvent.ACTION_DOWN);

                        post(new Runnable() {
                            @Override
                            public void run() {
                                // Dispatch motion events to parent
                                parent.dispatchTouchEvent(moveEvent);
                            }
                        });
                        return false;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends the handover, so the next drag is offered to the ancestor again.
                    mIntercepted = false;
                    break;
            }

        }

        return super.onTouchEvent(event);
    }

    public interface OnScrollOneScreenListener {
        /**
         * 返回一个标志位，通知过这个事件就true，否则false
         *
         * @return
         */
        public boolean onScrollScreen();
    }
}
