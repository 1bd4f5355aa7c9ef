package com.quaneza.video.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.EdgeEffect;
import android.widget.Scroller;

import com.quaneza.video.util.LogUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * A view that display items in a carousel. The items scroll horizontally.<br/>
 * Features supported:
 * - Scrolling and flinging horizontally
 * - Auto play at given interval
 * - Item click listener
 */
public abstract class CarouselView extends ViewGroup implements GestureDetector.OnGestureListener {

    private static final int DEFAULT_AUTO_PLAY_INTERVAL = 5000;

    public static final int PLAY_LEFT = 0;

    public static final int PLAY_RIGHT = 1;

    // The original adapter
    protected BaseAdapter adapter;

    // The optional SelectionIndicator
    protected SelectionIndicator selectionIndicator;

    protected View focusedView;

    protected int focusedPosition;

    protected int slotWidth;

    protected int slotHeight;

    private int mAnimationDuration = 200;

    private boolean mAutoPlayEnabled;

    // The interval between two auto plays in milliseconds
    private int mAutoPlayInterval;

    // The direction of auto play, PLAY_LEFT or PLAY_RIGHT
    private int mAutoPlayOrientation;

    /**
     * How many slots a jump should be for autoplay
     */
    private int mAutoPlayJumpAmount;

    private FlingRunnable mFlingRunnable = new FlingRunnable();

    private boolean mFlingEnabled;

    private boolean mScrollEnabled;

    private boolean mScrollOnTapEnabled;

    private AutoPlayRunnable mAutoPlayRunnable = new AutoPlayRunnable();

    private Recycler mRecycler;

    private OnItemClickListener mOnItemClickListener;

    private OnScrollListener mOnScrollListener;

    private AdapterDataSetObserver mDataSetObserver;

    private GestureDetector mGestureDetector;

    private View mDownTouchView;

    private int mDownTouchPosition;

    private boolean mNeedInit = true;

    private long mUiThreadId;

    private int[] mMaxWAndH = new int[2];

    private List<Runnable> mPendingRunnablesAfterLayout = new LinkedList<>();

    // for velocity
    private MotionEvent mLastMotionEvent = null;

    private float mVelocityX = 0;

    private boolean mChildrenFocusable = true;

    private boolean mSoundEnbaled = false;

    private boolean mShowEdge = false;

    private EdgeEffect mLeftEdge;

    private EdgeEffect mRightEdge;

    /**
     * Interface definition for a callback to be invoked when an item in CarouselView has been clicked
     */
    public interface OnItemClickListener {

        void onItemClick(int position, View view, MotionEvent motionEvent);
    }

    /**
     * Interface definition for a callback to be invoked when the content of CarouselView scrolls
     */
    public interface OnScrollListener {

        /**
         * Notify the observers that the content position has been changed.
         *
         * @param amount distance the change
         */
        void onScrollUpdate(int amount);

        /**
         * Notify the observers that the scrolling ended
         */
        void onScrollEnd();
    }

    public CarouselView(Context context) {
        super(context);
        init();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Get the adapter size
     *
     * @return adapter size
     */
    public abstract int getItemCount();

    /**
     * Get the time interval between auto plays.
     *
     * @return the interval between auto plays in milliseconds
     */
    public int getAutoPlayInterval() {
        return mAutoPlayInterval;
    }

    public boolean isAutoPlayEnabled() {
        return mAutoPlayEnabled;
    }

    public int getAutoPlayOrientation() {
        return mAutoPlayOrientation;
    }

    public int getAutoPlayJumpAmount() {
        return mAutoPlayJumpAmount;
    }

    public boolean isFlingEnabled() {
        return mFlingEnabled;
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public boolean isScrollOnTapEnabled() {
        return mScrollOnTapEnabled;
    }

    public SelectionIndicator getSelectionIndicator() {
        return selectionIndicator;
    }

    public boolean isChildrenFocusable() {
        return mChildrenFocusable;
    }

    public boolean iShowEdge() {
        return mShowEdge;
    }

    /**
     * Set the data adapter for this CarouselView
     */
    public void setAdapter(BaseAdapter adapter) {
        // Unregisters from the previous adapter before switching, so the old adapter no longer
        // triggers resetLayout().
        if (this.adapter != null && mDataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(mDataSetObserver);
        }

        this.adapter = adapter;

        if (this.adapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            this.adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * Set the time interval between auto plays.
     *
     * @param autoPlayInterval the desired interval between auto plays in milliseconds
     */
    public void setAutoPlayInterval(int autoPlayInterval) {
        this.mAutoPlayInterval = autoPlayInterval;
    }

    /**
     * @param autoPlayEnabled whether or not to enable auto play
     */
    public void setAutoPlayEnabled(boolean autoPlayEnabled) {
        this.mAutoPlayEnabled = autoPlayEnabled;
        if (mAutoPlayEnabled) {
            mAutoPlayRunnable.start();
        } else {
            mAutoPlayRunnable.stop();
        }
    }

    /**
     * Set the direction of auto play
     *
     * @param autoPlayOrientation PLAY_LEFT or PLAY_RIGHT
     */
    public void setAutoPlayOrientation(int autoPlayOrientation) {
        this.mAutoPlayOrientation = autoPlayOrientation;
    }

    /**
     * Set how many slots a jump should be for autoplay, at least 1
     */
    public void setAutoPlayJumpAmount(int autoPlayJumpAmount) {
        // Values below 1, including 0 and negatives, become 1.
        mAutoPlayJumpAmount = autoPlayJumpAmount <= 1 ? 1 : autoPlayJumpAmount;
    }

    public void setFlingEnabled(boolean enabled) {
        this.mFlingEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        this.mScrollEnabled = enabled;
    }

    public void setScrollOnTapEnabled(boolean enabled) {
        this.mScrollOnTapEnabled = enabled;
    }

    /**
     * Stop any ongoing fling or scroll without aligning to slots
     */
    public void stopScroll() {
        if (mFlingRunnable != null) {
            mFlingRunnable.endFling(false);
        }
    }

    /**
     * Reset and request a new layout
     */
    public void resetLayout() {
        // mNeedInit makes the next onLayout call layoutChildren even if the frame has not changed.
        mNeedInit = true;
        stopScroll();
        if (Thread.currentThread().getId() == mUiThreadId) {
            this.requestLayout();
            this.invalidate();
        } else {
            post(new Runnable() {

                public void run() {
                    requestLayout();
                    invalidate();
                }
            });
        }
    }

    /**
     * Marks no position as focused, but focusedView itself keeps its reference.
     */
    protected void resetFocus() {
        if (focusedView != null) {
            focusedView.setFocusable(false);
        }
        focusedPosition = -1;
    }

    public void setSelectionIndicator(SelectionIndicator selectionIndicator) {
        this.selectionIndicator = selectionIndicator;
        if (this.selectionIndicator != null && adapter != null) {
            this.selectionIndicator.setCount(adapter.getCount());
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setChildrenFocusable(boolean enabled) {
        this.mChildrenFocusable = enabled;
    }

    public void setSoundEnabled(boolean enabled) {
        this.mSoundEnbaled = enabled;
    }

    public void setEdgeEffectEnabled(boolean enabled) {
        this.mShowEdge = false;
    }

    /**
     * Calculate the distance to move when a slot slide into view
     *
     * @return distance to move in pixels
     */
    protected abstract int getDistanceOnScrollIntoSlots();

    private void init() {

        mUiThreadId = android.os.Process.myTid();
        mAutoPlayEnabled = false;
        mAutoPlayInterval = DEFAULT_AUTO_PLAY_INTERVAL;
        mAutoPlayOrientation = PLAY_RIGHT;
        mAutoPlayJumpAmount = 1;
        mDownTouchPosition = -1;
        mFlingEnabled = true;
        mScrollEnabled = true;
        mScrollOnTapEnabled = true;
        mRecycler = new Recycler();
        mGestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * Infers orientation from widths seen over time. The first width is stored and the
     * configuration orientation is used. A second, different width is stored too. From then on the
     * wider of the two counts as landscape and any other width as portrait.
     */
    protected int updateOrientation(int w) {
        int orientation;
        if (mMaxWAndH[0] == 0) {
            orientation = getContext().getResources().getConfiguration().orientation;
            mMaxWAndH[0] = w;
        } else if (mMaxWAndH[1] == 0) {
            if (mMaxWAndH[0] != w) {
                mMaxWAndH[1] = w;
                orientation = calculateOrientation(w);
            } else {
                orientation = getContext().getResources().getConfiguration().orientation;
            }
        } else {
            orientation = calculateOrientation(w);
        }
        return orientation;
    }

    private int calculateOrientation(int w) {
        int max = Math.max(mMaxWAndH[0], mMaxWAndH[1]);
        if (max == w) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public static float getCenterXOf(View child) {
        return child.getLeft() + child.getWidth() / 2f;
    }

    public static float getCenterYOf(View child) {
        return child.getTop() + child.getHeight() / 2f;
    }

    protected int getContentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    protected int getContentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    protected int getContentLeft() {
        return getPaddingLeft();
    }

    protected int getContentRight() {
        return getWidth() - getPaddingRight();
    }

    protected int getContentTop() {
        return getPaddingTop();
    }

    protected int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    protected float getContentCenterX() {
        return getContentLeft() + getContentWidth() / 2f;
    }

    protected float getContentCenterY() {
        return getContentTop() + getContentHeight() / 2f;
    }

    /**
     * Return the view under (x, y) using view bounds
     *
     * @param x (x, y) location to look for a view
     * @return item view under (x, y), or null if no item view is found
     */
    protected View findChildAt(int x, int y) {
        // Walks from the last drawn child back to the first, so when children overlap, the one
        // drawn on top wins.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final int viewType = getChildDrawingOrder(getChildCount(), i);
            final View child = getChildAt(viewType);
            if (getChildRect(viewType).contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Return the bounds of a child view at position i
     */
    protected Rect getChildRect(int i) {
        final View child = getChildAt(i);
        return child != null ? new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()) : null;
    }

    /**
     * Wrap an index shifted by diff into the range of items
     *
     * @param index index of children
     * @param diff  Diff of the index should be add.
     * @return index after wrap
     */
    protected int wrapIndex(int index, int diff) {
        int count = getItemCount();

        // An empty adapter gives -1, and a single item always maps to 0 whatever the diff.
        if (count == 0)
            return -1;
        if (count == 1)
            return 0;
        index += diff;
        if (index >= 0) {
            // Non-negative indices simply wrap. For example, count 5 with index 6 gives 1.
            return index % count;
        }

        // Negative indices are lifted by a whole multiple of count. For example, count 5, index 0,
        // diff -7 gives index -7, then overflow = (7 + 4) / 5 = 2, and 5 * 2 - 7 = 3.
        int overflow = (-index + count - 1) / count;
        return (count * overflow) + index;
    }

    /**
     * Keep a scrapped view for later reuse.
     */
    protected void recycleView(View v) {
        mRecycler.push(v);
    }

    /**
     * Get a view, if there is one that can be reused
     */
    protected View obtainRecycledView() {
        return mRecycler.pull();
    }

    /**
     * Apply a movement to all slots
     *
     * @param distance distance to move
     * @param animate  whether to animate this movement
     */
    public void scrollUsingDistance(int distance, boolean animate) {
        // Auto play is paused before any programmatic or user scroll. endFling or ACTION_UP starts
        // it again.
        if (isAutoPlayEnabled()) {
            mAutoPlayRunnable.stop();
        }

        if (animate) {
            mFlingRunnable.startUsingDistance(distance);
        } else {
            shiftContent(distance);
        }
    }

    /**
     * Align the middle of the slot(s) nearest to the center to be the middle of CarouselView
     *
     * @param animate whether to animate this movement
     */
    public void scrollIntoSlots(boolean animate) {
        if (getChildCount() == 0)
            return;
        scrollUsingDistance(getDistanceOnScrollIntoSlots(), animate);
    }

    /**
     * Calculate the distance to move into slots for a given horizontal velocity
     */
    protected abstract int distanceForVelocity(float Velocity);

    /**
     * Align the middle of the slot(s) nearest to the center to be the middle of CarouselView
     *
     * @param animate whether to animate this movement
     */
    public void scrollIntoSlots(float velocityX, boolean animate) {
        if (getChildCount() == 0)
            return;
        scrollUsingDistance(distanceForVelocity(velocityX), animate);
    }

    /**
     * Align the middle of a desired child to the middle of the CarouselView
     *
     * @param child   desired child View
     * @param animate whether to animate this movement
     * @return whether operation is successful
     */
    public boolean scrollToChild(View child, boolean animate) {
        if (child != null) {
            scrollUsingDistance((int) (getContentCenterX() - getCenterXOf(child)), animate);
            return true;
        }
        return false;
    }

    /**
     * Calculate how many pixels it moves for a given number of slots
     *
     * @param slots number of slots
     * @return distance to move in pixels
     */
    protected abstract int getDistanceForSlots(int slots);

    /**
     * Move to the position left with positive slots, and right with negative slots
     *
     * @param slots   number of slot to move the content
     * @param animate whether to animate this movement
     */
    public void scrollSlots(int slots, boolean animate) {
        scrollUsingDistance(getDistanceForSlots(slots), animate);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                return moveRight();
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                return moveLeft();
            } else if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                // ENTER or DPAD_CENTER down acts like a touch down on the focused view. The fling
                // is stopped without aligning, and the view is marked pressed.
                if (focusedView != null) {
                    mFlingRunnable.stop(false);
                    mDownTouchView = focusedView;
                    mDownTouchPosition = getPositionOf(mDownTouchView);
                    mDownTouchView.setPressed(true);
                }
                // Select keys are always consumed, even with no focused view.
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                    || KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                // On key up, the pressed view is released, scrolled to the center and reported as
                // clicked with a null MotionEvent.
                if (mDownTouchView != null) {
                    mDownTouchView.setPressed(false);
                    scrollToChild(mDownTouchView, true);
                    dispatchItemClick(mDownTouchPosition, mDownTouchView, null);
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Defers work that depends on child positions until the next full layout. While mNeedInit is
     * true, the runnable is queued instead of run.
     */
    protected void postAfterLayout(Runnable runnable) {
        if (mNeedInit) {
            mPendingRunnablesAfterLayout.add(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Position the views so that they fit the bounds of this CarouselView, and look good!
     */
    protected abstract void layoutChildren(int l, int t, int r, int b);

    protected void runPendingRunnables() {
        for (final Runnable runnable : mPendingRunnablesAfterLayout) {
            runnable.run();
        }
        mPendingRunnablesAfterLayout.clear();
    }

    /**
     * Return the original position of the given child of this CarouselView
     *
     * @param child child View
     * @return position of the child
     */
    protected abstract int getPositionOf(View child);

    protected void dispatchItemClick(int position, View view, MotionEvent motionEvent) {
        if (null != view && mSoundEnbaled) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
        }

        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, view, motionEvent);
        }
    }

    protected void notifyScrollUpdate(int amount) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollUpdate(amount);
        }
    }

    protected void notifyScrollEnd() {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollEnd();
        }
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // no-op
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // no-op
    }

    private void dispatchUnpress() {
        for (int i = getChildCount() - 1; i >= 0; i--)
            getChildAt(i).setPressed(false);
        setPressed(false);
    }

    /**
     * move to left slot
     *
     * @return true if we can move to left, false otherwise
     */
    protected abstract boolean moveLeft();

    /**
     * move to right slot
     *
     * @return true if we can move to right, false otherwise
     */
    protected abstract boolean moveRight();

    /**
     * Shift the content in offsetX pixels
     *
     * @param offsetX amount to shift
     */
    protected abstract void moveContent(int offsetX);

    protected void shiftContent(int offsetX) {
        moveContent(offsetX);
        notifyScrollUpdate(offsetX);
    }

    protected void focusView(View child, int direction) {
        focusView(child, direction, true);
    }

    /**
     * Only one child holds focus at a time. The old view loses focusability, or its selection when
     * children are not focusable, before the new one gains it. A null child clears the focus and
     * sets the position to -1.
     */
    protected void focusView(View child, int direction, boolean updatePosition) {
        if (focusedView != null) {
            if (mChildrenFocusable) {
                focusedView.setFocusable(false);
            } else {
                focusedView.setSelected(false);
            }
        }

        if (child != null) {
            focusedView = child;
            if (updatePosition) {
                focusedPosition = getPositionOf(focusedView);
            }
            // Each focus change pushes the next auto play tick a full interval away.
            resetAutoplay();
            if (mChildrenFocusable) {
                focusedView.setFocusable(true);
                focusedView.requestFocus(direction);
            } else {
                focusedView.setSelected(true);
            }
        } else {
            focusedView = null;
            focusedPosition = -1;
        }

        LogUtils.d("Focus " + focusedPosition);
    }

    public void resetAutoplay() {
        if (mAutoPlayEnabled) {
            mAutoPlayRunnable.reset();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = 0;
        int height = 0;
        // An unspecified width or height measures as 0. Otherwise the given size is taken as-is,
        // and children are not measured here.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = 0;
        } else {
            width = widthSize;
        }
        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = 0;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A changed frame forces a full layoutChildren. Otherwise layout is only redone after
        // resetLayout() sets mNeedInit.
        mNeedInit |= changed;
        if (mNeedInit) {
            layoutChildren(l, t, r, b);
            mNeedInit = false;
        }
        // Pending runnables run after every layout pass, once mNeedInit is false. Later
        // postAfterLayout calls then run immediately.
        runPendingRunnables();
    }

    /**
     * Shown only when visible and placed at the left edge of the screen
     */
    @Override
    public boolean isShown() {
        int[] screenPos = new int[2];
        try {
            getLocationOnScreen(screenPos);
        } catch (Exception localException) {
            return false;
        }
        // Counts as shown only when the view's left edge is at screen x 0 and its top is not above
        // the screen. A failure to get the location counts as not shown.
        return screenPos[0] == 0 && screenPos[1] > -1 && super.isShown();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-registers the observer that onDetachedFromWindow removed. The null check prevents a
        // double registration after setAdapter.
        if (adapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            adapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (adapter != null && mDataSetObserver != null) {
            adapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean retValue = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (isAutoPlayEnabled()) {
                mAutoPlayRunnable.stop();
            }

            // A copy is kept because the detector's event object can be reused after this call
            // returns.
            mLastMotionEvent = MotionEvent.obtain(event);
            mVelocityX = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The velocity is in pixels per millisecond, measured between the last two move
            // events. ACTION_UP compares it with 0.2.
            mVelocityX = (mLastMotionEvent != null) ? ((event.getX() - mLastMotionEvent
                    .getX()) / (event
                    .getEventTime() - mLastMotionEvent.getEventTime())) : 0;

            if (mShowEdge && getChildCount() > 0) {
                float x = 0;
                x = mLastMotionEvent != null ? (mLastMotionEvent.getX() - event
                        .getX()) : 0;
                // on pull occurs
                if (x < 0) {
                    // The left glow is pulled when the finger moves right, with strength given as
                    // the fraction of the content width.
                    final View firstChild = getChildAt(0);
                    final int distanceToLeft = firstChild.getLeft() - getPaddingLeft();
                    if (distanceToLeft > x) {
                        mLeftEdge.onPull(Math.abs(x)
                                / getContentWidth());
                        postInvalidate();
                    }
                } else if (x > 0) {
                    final View firstChild = getChildAt(getChildCount() - 1);
                    final int distanceToRight = getContentRight()
                            - (firstChild.getRight() + getPaddingRight());
                    final int deltaX = Math.abs(distanceToRight);
                    if (deltaX <= x) {
                        mRightEdge.onPull(Math.abs(x)
                                / getContentWidth());
                        postInvalidate();
                    }
                }
            }
            mLastMotionEvent = MotionEvent.obtain(event);
        } else if (action == MotionEvent.ACTION_UP) {
            // Stays at Long.MAX_VALUE when no earlier event was recorded, so the velocity-based
            // alignment below is skipped.
            long timeDeltaSinceLastMove = Long.MAX_VALUE;
            if (mLastMotionEvent != null) {
                timeDeltaSinceLastMove = event.getEventTime() - mLastMotionEvent.getEventTime();
                mLastMotionEvent = null; // Only read this once, but must set it to null for each ACTION_UP event
            }
            // If onFling already started the scroller, this leaves it running. It aligns into
            // slots itself when it ends.
            if(mFlingRunnable.mScroller.isFinished()){
	            if (timeDeltaSinceLastMove < 500 && Math.abs(mVelocityX) > 0.2f) {
	                // if you are a bit moving fast before the finger leaves the screen, fling
	                // the view to make it easier to use
	                scrollIntoSlots(mVelocityX, true);
	            } else {
	                scrollIntoSlots(true);
	            }
            }
            mVelocityX = 0;
            dispatchUnpress();
            if (isAutoPlayEnabled()) {
                mAutoPlayRunnable.start();
            }
            if (mShowEdge) {
                mLeftEdge.onRelease();
                mRightEdge.onRelease();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mLastMotionEvent = null;
            mVelocityX = 0;
            if(mFlingRunnable.mScroller.isFinished()){
            	scrollIntoSlots(true);
            }
            dispatchUnpress();
            if (isAutoPlayEnabled()) {
                mAutoPlayRunnable.start();
            }            
            if (mShowEdge) {
                mLeftEdge.onRelease();
                mRightEdge.onRelease();
            }
        }

        return retValue;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        mFlingRunnable.stop(false);

        mDownTouchView = findChildAt((int) e.getX(), (int) e.getY());

        if (mDownTouchView != null) {
            mDownTouchPosition = getPositionOf(mDownTouchView);
            mDownTouchView.setPressed(true);
        } else {
            mDownTouchPosition = -1;
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mFlingEnabled) {
            // The velocity is negated because the scroller's x runs against the finger direction.
            // FlingRunnable.run() flips it back.
            mFlingRunnable.startUsingVelocity((int) -velocityX);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mScrollEnabled) {
            // GestureDetector reports distanceX as previous minus current position, so it is
            // negated to move the content with the finger.
            shiftContent((int) distanceX * -1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mDownTouchView != null) {
            if (mScrollOnTapEnabled) {
                scrollToChild(mDownTouchView, true);
            }

            dispatchItemClick(mDownTouchPosition, mDownTouchView, e);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShowEdge) {
            boolean needsInvalidate = false;
            if (!mLeftEdge.isFinished()) {
                // The canvas is rotated so the glow, which draws along the top, lies along the
                // vertical edge. restoreToCount undoes the transform.
                final int restoreCount = canvas.save();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();
                final int width = getWidth();

                // Rotate so the edge glow is drawn along the left side
                canvas.rotate(270);
                canvas.translate(-height + getPaddingTop(), 0);
                mLeftEdge.setSize(height, width);
                needsInvalidate |= mLeftEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
            if (!mRightEdge.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();

                // Rotate so the edge glow is drawn along the right side
                canvas.rotate(90);
                canvas.translate(-getPaddingTop(), -width);
                mRightEdge.setSize(height, width);
                needsInvalidate |= mRightEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
            // The glow needs more frames while it is still animating.
            if (needsInvalidate) {
                postInvalidate();
            }
        }
    }
    
    /**
     * FlingRunnable is used both for flinging and scrolling
     */
    class FlingRunnable implements Runnable {

        /**
         * Tracks the decay of a fling velocity
         */
        private Scroller mScroller = new Scroller(getContext(), new LinearInterpolator());

        /**
         * X value reported by mScroller on the previous fling
         */
        private int mLastFlingX;

        private void startCommon() {
            // Remove any pending flings
            removeCallbacks(this);
        }

        /**
         * Start to fling
         *
         * @param velocity velocity
         */
        public void startUsingVelocity(int velocity) {
            // A zero velocity is ignored, with no callbacks removed and no scroll end notified.
            if (velocity == 0)
                return;

            startCommon();

            // A negative velocity makes the scroller's x shrink, so it starts at Integer.MAX_VALUE
            // to stay inside the [0, MAX_VALUE] fling bounds. A positive velocity grows x from 0.
            // Only the change between frames is used, so the start value never reaches the
            // content.
            int initialX = velocity < 0 ? Integer.MAX_VALUE : 0;
            mLastFlingX = initialX;

            mScroller.fling(initialX, 0, velocity, 0, 0, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);

            post(this);
        }

        /**
         * Start mFlingRunnable.mScroller using distance
         *
         * @param distance distance
         */
        public void startUsingDistance(int distance) {
            startCommon();

            mLastFlingX = 0;

            // A zero distance still cancels pending frames but starts nothing new.
            if (distance == 0)
                return;

            // The scroll runs from 0 to -distance so that run(), which shifts by mLastFlingX - x,
            // moves the content by +distance in total. For example, distance 120 gives x going 0 →
            // -120 and the deltas add up to +120.
            mScroller.startScroll(0, 0, -distance, 0, mAnimationDuration);

            post(this);
        }

        /**
         * Stop mFlingRunnable.mScroller
         */
        public void stop(boolean scrollIntoSlots) {
            removeCallbacks(this);
            endFling(scrollIntoSlots);
        }

        /**
         * Always restarts auto play when it is enabled and always notifies onScrollEnd, even if no
         * fling was running.
         */
        private void endFling(boolean scrollIntoSlots) {
            mScroller.forceFinished(true);

            if (scrollIntoSlots)
                scrollIntoSlots(true);
            if (isAutoPlayEnabled()) {
                mAutoPlayRunnable.start(); // Re-start auto play after a fling ends
            }
            notifyScrollEnd();
        }

        public void run() {
            // With no items, the fling stops at once, but still aligns and notifies the scroll
            // end.
            if (getItemCount() == 0) {
                endFling(true);
                return;
            }

            Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            int x = scroller.getCurrX();

            // Flip sign to convert finger direction to list items direction
            int delta = mLastFlingX - x;
            shiftContent(delta);

            // Keeps posting frames until the scroller finishes. The last frame aligns into slots
            // through endFling(true).
            if (more) {
                mLastFlingX = x;
                post(this);
            } else {
                endFling(true);
            }
        }
    }

    static class SavedState extends BaseSavedState {
        boolean flag;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel in) {
            super(in);
            // The flag is stored as a single byte, with 1 for true and 0 for false, matching
            // writeToParcel.
            flag = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (flag ? 1 : 0));
        }

        public final static Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    class AutoPlayRunnable implements Runnable {

        private boolean mShouldAutoPlay = false;

        /**
         * The mShouldAutoPlay flag makes repeated start() calls post only one callback.
         */
        public void start() {
            if (!mShouldAutoPlay) {
                mShouldAutoPlay = true;
                postDelayed(this, mAutoPlayInterval);
            }
        }

        public void stop() {
            if (mShouldAutoPlay) {
                removeCallbacks(this);
                mShouldAutoPlay = false;
            }

        }

        /**
         * Restarts the full interval, for example after a focus change. It does nothing while auto
         * play is stopped.
         */
        public void reset() {
            if (mShouldAutoPlay) {
                removeCallbacks(this);
                postDelayed(this, mAutoPlayInterval);
            }
        }

        /**
         * Reschedules itself after every tick, even when the view is not shown. The loop continues
         * until stop() clears the flag.
         */
        public void run() {
            if (mShouldAutoPlay) {
                resetFocus();
                if (isShown()) {
                    if (mAutoPlayOrientation == PLAY_RIGHT) {
                        // PLAY_RIGHT passes negative slots. scrollSlots moves right for negative
                        // values and left for positive values.
                        scrollSlots(-mAutoPlayJumpAmount, true);
                    } else if (mAutoPlayOrientation == PLAY_LEFT) {
                        scrollSlots(mAutoPlayJumpAmount, true);
                    }
                }
                postDelayed(this, mAutoPlayInterval);
            }
        }
    }

    /**
     * Recycler are used to recycle old items to reduce View creation
     */
    static class Recycler {

        private List<View> mRecycledViews;

        public Recycler() {
            mRecycledViews = new LinkedList<View>();
        }

        public void push(View v) {
            if (v != null) {
                // Views are pushed and pulled at the head, so the most recently recycled view is
                // reused first.
                mRecycledViews.add(0, v);
            }
        }

        public View pull() {
            if (mRecycledViews.size() > 0) {
                return mRecycledViews.remove(0);
            }
            return null;
        }
    }

    /**
     * Allow item observer to update UI
     */
    class AdapterDataSetObserver extends DataSetObserver {

        /**
         * Any data change resets positions through a full relayout.
         */
        @Override
        public void onChanged() {
            // Request relayout to reset position
            resetLayout();
        }

        @Override
        public void onInvalidated() {
            // Request relayout to reset position
            resetLayout();
        }
    }
}
