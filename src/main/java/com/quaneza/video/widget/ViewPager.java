/*
 * A horizontal pager that builds one child view per adapter item during layout, places the
 * children side by side one content-width apart, and moves between them by changing the scroll
 * offset. Touch moves call scrollBy. On release the pager settles to a page edge, chosen by the
 * swipe direction or by the nearest page, through a ScrollRunnable animation whose final update
 * settles once more. When repeatable, scrollTo rotates children, moving the first to the end or
 * the last to the front, and records the adapter position of child 0 in mPositionOfFirstChild, so
 * the offset stays in range. onScrollChanged maps the offset to the nearest adapter position,
 * reports selection and scroll progress, and reports docking once the offset is page-aligned and
 * no animation runs. Direct add and remove calls throw; pages come only from the adapter, and
 * doAfterLayout holds work until the next rebuild.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EdgeEffect;

import com.quaneza.video.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * ViewPager uses an Adapter to provide its pages.
 * 
 */

public class ViewPager extends ViewGroup {

    /**
     * Initial capacity of mPages only; it does not limit how many pages the adapter may supply.
     */
    private static final int DEFAULT_PAGE_COUNT = 5;

    /**
     * Read during a full rebuild in onLayout, where getView is called once per position with no
     * recycled view.
     */
    private Adapter mAdapter;

    /**
     * The list is not rotated by scrollTo, so an index here stays an adapter position even when
     * the child order has changed; it is filled in onLayout and set to null by release.
     */
    private List<View> mPages; // pages created from the adapter, in adapter
                               // order

    private OnPageScrollListener mOnPageScrollListener;
    /**
     * Receives onPageSelected and onPageDocked; every notify method checks it for null first.
     */
    private OnPageChangeListener mOnPageChangeListener;

    /**
     * Pulled in onTouchEvent and drawn in draw, but only inside branches that first check
     * mShowEdge.
     */
    private EdgeEffect mLeftEdge, mRightEdge;

    /**
     * setShowEdge stores false whatever it is given, so the edge-effect branches in onTouchEvent
     * and draw are skipped while this stays false.
     */
    private boolean mShowEdge = false;
    /**
     * Marker for no position; wrapPosition also returns it when there are no children.
     */
    public static final int POSITION_NONE = -1;

    /**
     * Adapter position of the child at index 0; the child at index i shows position
     * wrapPosition(mPositionOfFirstChild, i). It is set to 0 on each build and stepped by one each
     * time scrollTo rotates a child.
     */
    private int mPositionOfFirstChild = POSITION_NONE;
    /**
     * Recomputed from the scroll offset in onScrollChanged and scrollTo by rounding to the nearest
     * page; set to 0 at the first layout that has pages if it is still POSITION_NONE.
     */
    private int mCurrentPosition = POSITION_NONE; // docked position

    /**
     * Follows mCurrentPosition while no destination is set; once selectPage sets mHasDestination
     * it keeps the requested position until the next ACTION_DOWN clears that flag.
     */
    private int mSelectedPosition = POSITION_NONE; // clicked position
    
    /**
     * Last position passed to onPageDocked; together with mLastDragging it suppresses repeated
     * dock events, and it is reset to POSITION_NONE on every layout build so that the next dock is
     * reported.
     */
    private int mLastDockedPosition = POSITION_NONE; 
    private boolean mLastDragging = false;

    /**
     * When true the pages form a ring: offsets past either end rotate children in scrollTo, and
     * wrapPosition wraps modulo the child count. When false the offset is clamped to the page
     * range.
     */
    private boolean mRepeatable = true;

    /**
     * Set by resetLayout, and by a changed layout when shouldInitOnLayout returns true. While it
     * is set, onLayout discards every child and rebuilds from the adapter, and doAfterLayout
     * queues its runnables.
     */
    private boolean mLayoutNeedInit = true;
    /**
     * Chooses between animated and immediate settling after a touch ends and after an animation
     * finishes.
     */
    private boolean mAnimationEnabled = true;

    /**
     * Set by selectPage so that pages passed while scrolling toward the requested page do not
     * overwrite mSelectedPosition; ACTION_DOWN clears it.
     */
    private boolean mHasDestination = false;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; passed to onPageDocked as
     * isDragging.
     */
    protected boolean dragging = false;
    /**
     * Set whenever scrollTo actually changes the offset, and cleared when onScrollChanged sees a
     * docked offset. When isLayoutLocked returns true, a pending rebuild waits while this is set.
     */
    private boolean mIsTabSelectDragging = false;
    /**
     * Copy of the previous touch event; each move uses it for the start point and time of its
     * delta.
     */
    private MotionEvent mLastMotionEvent = null;
    /**
     * Pixels per millisecond from the last move; positive when the finger moves right, which
     * lowers the scroll offset.
     */
    private float mVelocityX = 0;

    /**
     * Runnables passed to doAfterLayout while a rebuild is pending; they run in order and are
     * cleared at the end of the rebuild branch in onLayout.
     */
    private List<Runnable> mPendingRunnablesAfterLayout = new LinkedList<Runnable>();

    /**
     * Each animation frame moves the offset through scrollTo, so child rotation and page events
     * happen during an animation just as they do during a drag.
     */
    private ScrollRunnable mScroller = new ScrollRunnable(this) {

        @Override
        public void onScrollUpdate(long now, int initX, int currentX,
                int delta, int duration, boolean done) {
            ViewPager.this.scrollTo(currentX, 0);

            if (done) {
                // Settling again after the animation means a run that stops short of a page edge
                // still docks. At an already aligned offset the settle is a zero-distance
                // scrollBy, which reaches the unchanged-offset branch of scrollTo where docking
                // can be reported.
                settleToNearestPage(isAnimationEnabled());
            }
        }
    };

    public ViewPager(Context context) {
        super(context);
        // init must run before any layout, because onLayout and getCurrentPage use mPages.
        init();
        setWillNotDraw(false); // enable onDraw() callback
    }

    public ViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
        setWillNotDraw(false); // enable onDraw() callback
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    // get the latest user-selected position
    public int getSelection() {
        // Can differ from the page on screen while a selectPage destination is pending, and is
        // reset to 0 on a rebuild if it is not below the new page count.
        return mSelectedPosition;
    }

    public boolean isAnimationEnabled() {
        return mAnimationEnabled;
    }

    public OnPageScrollListener getOnPageScrollListener() {
        return mOnPageScrollListener;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return mOnPageChangeListener;
    }

    /**
     * Reports only the animation runnable; a finger drag is reported by isDragging.
     */
    public boolean isScrolling() {
        return mScroller.isScrolling();
    }

    public boolean isDragging() {
        return dragging;
    }

    public boolean isRepeatable() {
        return mRepeatable;
    }

    public boolean iShowEdge() {
        return mShowEdge;
    }

    public View getCurrentPage() {
        // mSelectedPosition is an adapter position and mPages is in adapter order, so this finds
        // the selected view even after scrollTo has rotated the children.
        if (mSelectedPosition >= 0 && mSelectedPosition < mPages.size()) {
            return mPages.get(mSelectedPosition);
        }

        return null;
    }

    /**
     * What this returns inside an onPageDocked callback depends on mIsPageDockGetLastPos: with
     * false it is already the new position, with true it is still the previous one.
     */
    public int getLastDockedPosition(){
        return mLastDockedPosition;
    }
    
    
    // ///////////////////////////////////////////////////////////////////
    // Interfaces
    // ///////////////////////////////////////////////////////////////////

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // Only marks the layout for a rebuild. The new pages exist after the next onLayout, so
        // work that needs them should go through doAfterLayout.
        resetLayout();
    }

    public void setAnimationEnabled(boolean flag) {
        mAnimationEnabled = flag;
    }

    public void setOnPageScrollListener(OnPageScrollListener listener) {
        mOnPageScrollListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public void setRepeatable(boolean repeatable) {
        mRepeatable = repeatable;
    }

    public void setShowEdge(Context context, boolean showEdge) {
        // disable now
        mShowEdge = false;
    }

    /**
     * Chooses whether notifyPageDocked records the docked position before or after calling the
     * listener.
     */
    private boolean mIsPageDockGetLastPos = false;
    public void setIsPageDockGetLastPos(boolean isGetLastPos){
        this.mIsPageDockGetLastPos = isGetLastPos;
    }
    
    // ///////////////////////////////////////////////////////////////////
    // Init
    // ///////////////////////////////////////////////////////////////////

    private void init() {
        mPages = new ArrayList<View>(DEFAULT_PAGE_COUNT);
        // Subclasses choose the starting value by overriding isDockLastPosEnabled; the override
        // runs during construction, before the subclass's own field initializers.
        mIsPageDockGetLastPos = isDockLastPosEnabled();
    }

    // ///////////////////////////////////////////////////////////////////
    // Helper methods
    // ///////////////////////////////////////////////////////////////////

    public int getPageWidth() {
        // Pages fill the content area, so the page width equals the content width. It is 0 before
        // the first layout, and isPageAligned and onScrollChanged check for that.
        return this.getContentWidth();
    }

    protected int getContentWidth() {
        return this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
    }

    protected int getContentHeight() {
        return this.getHeight() - this.getPaddingTop() - this.getPaddingBottom();
    }

    protected int getContentLeft() {
        return this.getPaddingLeft();
    }

    protected int getContentRight() {
        return this.getWidth() - this.getPaddingRight();
    }

    protected int getContentTop() {
        return this.getPaddingTop();
    }

    protected int getContentBottom() {
        return this.getHeight() - this.getPaddingBottom();
    }

    protected float getContentCenterX() {
        return this.getContentLeft() + this.getContentWidth() / 2.0f;
    }

    protected float getContentCenterY() {
        return this.getContentTop() + this.getContentHeight() / 2.0f;
    }

    // //////////////////////////////////////////////////////////////////////
    // Layouts
    //
    // Don't add new view to ViewPager! Using Adapter.
    // ///////////////////////////////////////////////////////////////////////

    @Override
    public void addView(View child) {
        // not supported
        throw new UnsupportedOperationException(
                "addView(View) is not supported in ViewPager");
    }

    /**
     * Every public add and remove override throws. onLayout and scrollTo change the children
     * through addViewInLayout, removeViewInLayout and removeAllViewsInLayout instead.
     */
    @Override
    public void addView(View child, int index) {
        // not supported
        throw new UnsupportedOperationException(
                "addView(View, int) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException(
                "addView(View, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException(
                "addView(View, int, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException(
                "removeView(View) is not supported in ViewPager");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException(
                "removeViewAt(int) is not supported in ViewPager");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException(
                "removeAllViews() is not supported in ViewPager");
    }

    /**
     * A subclass returning true postpones a pending rebuild while mIsTabSelectDragging is set,
     * that is, from an offset change until the next docked onScrollChanged.
     */
    protected boolean isLayoutLocked() {
        return false;
    }
    
    /**
     * Returning false stops a change of bounds from forcing a rebuild; onLayout then resizes the
     * existing children in place.
     */
    protected boolean shouldInitOnLayout() {
        return true;
    }

    // initial value of mIsPageDockGetLastPos
    protected boolean isDockLastPosEnabled() {
        return false;
    }

    /**
     * The next onLayout will stop any animation, discard all children and ask the adapter for
     * fresh views.
     */
    public void resetLayout() {
        mLayoutNeedInit = true;
        requestLayout();
    }

    /**
     * Runs r at once when no rebuild is pending; otherwise r waits until the rebuild has created
     * the pages and set the scroll offset.
     */
    public void doAfterLayout(Runnable r) {
        if (mLayoutNeedInit) {
            mPendingRunnablesAfterLayout.add(r);
        } else {
            r.run();
        }
    }

    /**
     * Called at the end of a rebuild after mLayoutNeedInit has been cleared; runs queued tasks in
     * insertion order and then empties the queue.
     */
    protected void runPendingRunnables() {
            for (Runnable r : mPendingRunnablesAfterLayout) {
                r.run();
            }
            mPendingRunnablesAfterLayout.clear();
    }

    // if position miss, wrap position if repeatable
    protected int wrapPosition(int position, int miss) {
        // Adds miss to position. With no children it returns POSITION_NONE, and with one child it
        // returns 0 for any input. Repeatable sums wrap into the child range: with 5 children, 3
        // plus 4 gives 7 mod 5 = 2, and 0 minus 1 gives -1, cycle 1, so -1 + 5 = 4. Non-repeatable
        // sums below zero become 0.
        int result;
        final int childCount = getChildCount();

        if (childCount == 0) {
            result = POSITION_NONE;
        } else if (childCount == 1) {
            result = 0;
        } else if (mRepeatable) {
            result = position + miss;
            if (result >= 0) {
                result %= childCount;
            } else {
                int cycle = (-result / childCount) + 1;
                result += cycle * childCount;
            }
        } else {
            result = position + miss;
            if (result < 0) {
                result = 0;
            } else if (result > childCount) {
                result = childCount;
            }
        }
        
        return result;
    }

    // ///////////////////////////////////////////////////////////////////////
    // Selection
    // ///////////////////////////////////////////////////////////////////////

    public void selectPage(int position, boolean animated) {
        // The position indexes mPages, so it is an adapter position. An out-of-range value is
        // still stored and reported, but scrollToPage then does nothing.
        mSelectedPosition = position;
        mHasDestination = true;

        // The listener hears of the selection before any scrolling starts.
        notifyPageSelected(mSelectedPosition);

        scrollToPage(position, animated);
    }

    // //////////////////////////////////////////////////////////////////////////
    // Scroll
    // //////////////////////////////////////////////////////////////////////////

    protected void scrollByDistance(int distance, boolean animated) {
        // A zero distance, or animation turned off, calls scrollBy directly. That still passes
        // through scrollTo, whose unchanged-offset branch is where docking gets reported after a
        // settle.
        if ((distance != 0) && animated) {
            mScroller.start(getScrollX(), getScrollX() + distance);
        } else {
            scrollBy(distance, 0);
        }
    }

    protected boolean isPageAligned() {
        // A zero width counts as aligned, so nothing tries to settle before layout.
        final int unit = getPageWidth();
        return (unit == 0) || ((getScrollX() % unit) == 0);
    }

    protected void settleWithVelocity(float velocity, boolean animated) {
        if (getChildCount() == 0) {
            return;
        }

        // help to settled to destination page
        final int pageWidth = getPageWidth();
        // Positive velocity means the finger moved right, so the offset is rounded down to the
        // page edge behind it; negative velocity rounds up. With width 100 and offset 250,
        // positive scrolls by -50 to 200 and negative by +50 to 300, however far the finger
        // travelled.
        if (mRepeatable) {
            if (velocity > 0) {
                scrollByDistance(-(getScrollX() % pageWidth), animated);
            } else if (velocity < 0) {
                scrollByDistance(pageWidth - (getScrollX() % pageWidth),
                        animated);
            } else {
                settleToNearestPage(animated);
            }
        } else {
            final int scrollX = getScrollX();
            final int min = 0;
            // The allowed range is 0 to (pages - 1) times the width; with 4 pages of width 100
            // that is 0 to 300.
            final int max = (getChildCount() - 1) * pageWidth;

            if (scrollX < min) {
                scrollByDistance(scrollX - min, animated); // rebound
            } else if (scrollX > max) {
                scrollByDistance(scrollX - max, animated); // rebound
            } else if (velocity > 0) {
                scrollByDistance(-(getScrollX() % pageWidth), animated);
            } else if (velocity < 0) {
                scrollByDistance(pageWidth - (getScrollX() % pageWidth),
                        animated);
            } else {
                settleToNearestPage(animated);
            }
        }
    }

    protected void settleToNearestPage(boolean animated) {
        if (getChildCount() == 0) {
            return;
        }

        final int pageWidth = getPageWidth();
        final int mod = getScrollX() % pageWidth;

        // delta is first the distance forward to the next edge and becomes backward when the
        // remainder is at most half a page. Width 100: offset 230 has remainder 30 and delta 70,
        // and 100 <= 140, so delta becomes -30, giving 200. Offset 260 gives delta +40, giving
        // 300. Offset 250 ties and goes back to 200. Offset 200 ends with delta 0.
        int delta = pageWidth - mod;
        if (mRepeatable) {
            if (pageWidth <= delta * 2) {
                delta -= pageWidth; // backward
            }
        } else {
            final int scrollX = getScrollX();
            final int min = 0;
            final int max = (getChildCount() - 1) * pageWidth;

            if (scrollX < min) {
                // rebound
                delta = scrollX - min;
            } else if (scrollX > max) {
                // rebound
                delta = scrollX - max;
            } else { // in range
                if (pageWidth <= delta * 2) {
                    delta -= pageWidth; // backward
                }
            }
        }

        scrollByDistance(delta, animated);
    }

    protected boolean scrollToPage(int pageIndex, boolean animated) {
        // Looks the view up by adapter position, so the right view is found even after rotation;
        // returns false when the list is null or the index is out of range.
        if (mPages != null && pageIndex < mPages.size() && pageIndex >= 0) {
            return scrollToChild(mPages.get(pageIndex), animated);
        }

        return false;
    }

    protected boolean scrollToChild(View child, boolean animated) {
        if (child == null) {
            return false;
        } else if (this.indexOfChild(child) != -1) {
            // The distance brings the child's left edge to the content's left edge. With left
            // padding 0, a child at left 300 and offset 100, it scrolls by 200 and ends at offset
            // 300. A view that is not currently a child returns false.
            scrollByDistance(child.getLeft() - this.getContentLeft()
                    - this.getScrollX(), animated);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        final int childCount = getChildCount();
        if (childCount < 1) {
            return;
        }

        final int pageWidth = getPageWidth();
        final int max = pageWidth * (childCount - 1);

        // reuse child views
        boolean pageChanged = false;
        // Rotation keeps x within 0..max. With 3 children of width 100 (max 200) and x = 250,
        // child 0 moves right by 200 into the last slot, children 1 and 2 move left by 100, child
        // 0 is re-added at the end, mPositionOfFirstChild steps forward one, and x becomes 150, so
        // the view that was on screen keeps its screen position.
        if (mRepeatable) {
            while (x > max) {
                x -= pageWidth;
                mPositionOfFirstChild = this.wrapPosition(
                                mPositionOfFirstChild, +1);

                // first child should be moved to last
                final View firstChild = this.getChildAt(0);
                firstChild.offsetLeftAndRight(max);

                for (int i = 1; i < childCount; ++i) {
                    getChildAt(i).offsetLeftAndRight(-pageWidth);
                }

                // re-add firstChild next to last page
                this.removeViewInLayout(firstChild);
                // Width and height are forced to MATCH_PARENT. The final true stops
                // addViewInLayout from requesting a layout, so the child keeps the left it was
                // just offset to.
                LayoutParams lp = firstChild.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                } else {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                }
                this.addViewInLayout(firstChild, -1, lp, true);

                pageChanged = true;
            }
            // Mirror case: with width 100 and x = -40, the last child moves to the left edge at
            // index 0, the others shift right one page, mPositionOfFirstChild steps back one, and
            // x becomes 60.
            while (x < 0) {
                x += pageWidth;
                mPositionOfFirstChild = this.wrapPosition(
                                mPositionOfFirstChild, -1);

                // last child should be moved to first
                final View lastChild = this.getChildAt(childCount - 1);
                lastChild.offsetLeftAndRight(-max);

                for (int i = 0; i < childCount - 1; ++i) {
                    getChildAt(i).offsetLeftAndRight(pageWidth);
                }

                // re-add lastChild as first child
                this.removeViewInLayout(lastChild);
                LayoutParams lp = lastChild.getLayoutParams();
                if (lp == null) {
                    lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT);
                } else {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = LayoutParams.MATCH_PARENT;
                }
                this.addViewInLayout(lastChild, 0, lp, true);

                pageChanged = true;
            }
        } else {
            // Without repeat the offset is clamped, so a drag past either end stops at the first
            // or last page.
            if (x < 0) {
                x = 0;
            } else if (x > max) {
                x = max;
            }
        }

        final int oldX = getScrollX();
        // super.scrollTo does not call onScrollChanged when the offset is unchanged, so this
        // branch handles rotation and docking itself. A rotation changes which child is at index 0
        // without moving the offset, so the position is recomputed the same way onScrollChanged
        // does it.
        if (oldX == x) { // scroll offset not changed
            if (pageChanged) {
                // Rotated children were moved by offsets and re-added without a layout request, so
                // one is requested here.
                this.requestLayout();
            }
            if (this.isPageAligned() && !this.isScrolling()) {
                // docked manually if scrolling stopped
                // calculate new page index
                if (pageChanged) {
                    int pageIndex = oldX / pageWidth;
                    int position;
                    if ((oldX - pageIndex * pageWidth) * 2 > pageWidth) {
                        // page rounded up
                        position = wrapPosition(
                                        mPositionOfFirstChild, +pageIndex + 1);
                    } else {
                        // page rounded down
                        position = wrapPosition(
                                        mPositionOfFirstChild, +pageIndex);
                    }
                    // pageChanged is reused here to mean that the rounded position differs from
                    // mCurrentPosition.
                    pageChanged = (mCurrentPosition != position);
                    if (pageChanged) {
                        mCurrentPosition = position;

                        if (!mHasDestination) {
                            mSelectedPosition = mCurrentPosition;
                            notifyPageSelected(mSelectedPosition);
                        }
                    }
                }
                
                // Reported on every idle, aligned call with an unchanged offset; notifyPageDocked
                // drops it when position and drag state match the last report.
                notifyPageDocked(mCurrentPosition, dragging);
            }
        } else { // scroll offset changed
            // Marks the offset change for the layout lock before the offset moves; onScrollChanged
            // clears it once the new offset is docked.
            mIsTabSelectDragging = true;
            super.scrollTo(x, y); // calls onScrollChanged()
        }
    }

    private void notifyPageScrolled(int position, int offset, int offsetPixels) {
        if (mOnPageScrollListener != null) {
            mOnPageScrollListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    private void notifyPageSelected(int position) {
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageSelected(position);
        }
    }

    private void notifyPageDocked(int position, boolean isDragging) {
        // A change of drag state alone is enough to report the same position again.
        if ((position == mLastDockedPosition) && (mLastDragging == isDragging )) {
            return;
        }
        
        if (!mIsPageDockGetLastPos) {
            mLastDockedPosition = position;
            mLastDragging = isDragging;
        }
        if (mOnPageChangeListener != null) {
            mOnPageChangeListener.onPageDocked(position, isDragging);
        }
        if (mIsPageDockGetLastPos) {
            mLastDockedPosition = position;
            mLastDragging = isDragging;
        }
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        final int pageWidth = getPageWidth();
        if (pageWidth == 0) {
            return; // page not ready yet
        }

        // calculate new page index
        boolean pageChanged = false;
        int pageIndex = newX / pageWidth;
        int position, offset = newX - pageIndex * pageWidth;
        // Example with width 100, 5 children and mPositionOfFirstChild 2: offset 370 gives index 3
        // and remainder 70; 140 > 100 rounds up to wrapPosition(2, 4) = 1, and offset becomes -30,
        // short of that page's edge. Offset 340 rounds down to wrapPosition(2, 3) = 0 with offset
        // 40.
        if (offset * 2 > pageWidth) {
            // page rounded up
            position = this.wrapPosition(mPositionOfFirstChild, +pageIndex + 1);
            offset -= pageWidth;
        } else {
            // page rounded down
            position = this.wrapPosition(mPositionOfFirstChild, +pageIndex);
        }
        pageChanged = (mCurrentPosition != position);
        if (pageChanged) {
            mCurrentPosition = position;

            // Pages passed while heading for a selectPage destination change mCurrentPosition but
            // not mSelectedPosition.
            if (!mHasDestination) {
                mSelectedPosition = mCurrentPosition;
                notifyPageSelected(mSelectedPosition);
            }
        }

        // callback
        super.onScrollChanged(newX, newY, oldX, oldY);

        this.invalidate();

        notifyPageScrolled(mCurrentPosition, offset, pageWidth);

        // No dock is reported while the animation runnable reports scrolling, so an animated
        // settle docks only at its end.
        if (isPageAligned() && !isScrolling()) {
            // docked if scrolling stopped and position aligned
            mIsTabSelectDragging = false;
            notifyPageDocked(mCurrentPosition, dragging);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width or height is measured as 0. Otherwise the pager takes the full size
        // offered, even under AT_MOST, and every child is measured exactly to that size minus
        // padding.
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            widthSize = 0;
        }
        if ((heightMode != MeasureSpec.EXACTLY)
                && (heightMode != MeasureSpec.AT_MOST)) {
            heightSize = 0;
        }

        final int contentWidth = widthSize - this.getPaddingLeft()
                - this.getPaddingRight();
        final int contentHeight = heightSize - this.getPaddingTop()
                - this.getPaddingBottom();

        for (int i = 0; i < this.getChildCount(); ++i) {
            this.getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(contentWidth,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight,
                            MeasureSpec.EXACTLY));
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {

        // layout pages from left to right
        int pageWidth, pageHeight, childLeft, childTop, childRight, childBottom;
        final boolean shouldInitOnLayout = shouldInitOnLayout();

        if (shouldInitOnLayout) {
            // With init-on-layout, any change of bounds, such as a resize, makes this pass a full
            // rebuild.
            mLayoutNeedInit |= changed;
        }
        
        // Three paths: a full rebuild when one is pending and not held by the layout lock; a
        // resize of the existing children when shouldInitOnLayout is false and the bounds changed;
        // otherwise a re-layout of each child at its current bounds.
        if (mLayoutNeedInit && (!isLayoutLocked() || !mIsTabSelectDragging)) {
            mLayoutNeedInit = false;
            // Stops the animation first so no frame scrolls children that are about to be removed.
            mScroller.stop();
            mPages.clear();
            this.removeAllViewsInLayout();

            if (mAdapter != null) {
                final int pageCount = mAdapter.getCount();
                if (pageCount > 0) {
                    // A fresh build places child i at adapter position i. mCurrentPosition keeps
                    // its earlier value when set and is recomputed once scrollToPage below changes
                    // the offset.
                    mPositionOfFirstChild = 0;
                    if (mCurrentPosition == POSITION_NONE) {
                        mCurrentPosition = 0;
                    }
                    // A selection that no longer fits falls back to the first page: selection 7
                    // with 5 pages becomes 0.
                    if (mSelectedPosition == POSITION_NONE || mSelectedPosition >= pageCount) {
                        mSelectedPosition = 0;
                    }
                    
                    mLastDockedPosition = POSITION_NONE;

                    pageWidth = right - left - this.getPaddingLeft()
                            - this.getPaddingRight();
                    pageHeight = bottom - top - this.getPaddingTop()
                            - this.getPaddingBottom();
                    childLeft = this.getPaddingLeft();
                    childTop = this.getPaddingTop();

                    childBottom = childTop + pageHeight;
                    childRight = childLeft + pageWidth;
                    // Pages sit side by side: with left padding 10 and page width 100, page i
                    // spans 10 + 100i to 110 + 100i.
                    for (int i = 0; i < pageCount; ++i) {
                        View view = mAdapter.getView(i, null, this);
                        if (view == null) {
                            // A null view ends the build early: pages already added stay,
                            // scrolling and selection are skipped, and the pending runnables are
                            // not run in this pass.
                            LogUtils.e("getView should not return null!");
                            return;
                        }
                        mPages.add(view);

                        LayoutParams lp = view.getLayoutParams();
                        if (lp == null) {
                            lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                        } else {
                            lp.width = LayoutParams.MATCH_PARENT;
                            lp.height = LayoutParams.MATCH_PARENT;
                        }
                        this.addViewInLayout(view, -1, lp);

                        view.measure(
                                MeasureSpec.makeMeasureSpec(pageWidth,
                                        MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(pageHeight,
                                        MeasureSpec.EXACTLY));
                        view.layout(childLeft, childTop, childRight,
                                childBottom);

                        childLeft = childRight;
                        childRight += pageWidth;
                    }

                    // set currentPageIndex using current ScrollX
                    this.scrollToPage(mSelectedPosition, false);
                    // The selection is reported after every rebuild, even when it did not change.
                    notifyPageSelected(mSelectedPosition);
                }
            }
            runPendingRunnables();
        } else if (!shouldInitOnLayout && changed ){
            if (mAdapter != null) {
                final int pageCount = mAdapter.getCount();
                if (pageCount > 0) {
                    mPositionOfFirstChild = 0;
                    if (mCurrentPosition == POSITION_NONE) {
                        mCurrentPosition = 0;
                    }
                    if (mSelectedPosition == POSITION_NONE) {
                        mSelectedPosition = 0;
                    }
                    
                    mLastDockedPosition = POSITION_NONE;

                    pageWidth = right - left - this.getPaddingLeft()
                            - this.getPaddingRight();
                    pageHeight = bottom - top - this.getPaddingTop()
                            - this.getPaddingBottom();
                    childLeft = this.getPaddingLeft();
                    childTop = this.getPaddingTop();

                    childBottom = childTop + pageHeight;
                    childRight = childLeft + pageWidth;
                    for (int i = 0; i < pageCount; ++i) {
                        View view = this.getChildAt(i);
                        if (view == null) {
                            LogUtils.e("getChild should not return null!");
                            return;
                        }

                        LayoutParams lp = view.getLayoutParams();
                        if (lp == null) {
                            lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT);
                        } else {
                            lp.width = LayoutParams.MATCH_PARENT;
                            lp.height = LayoutParams.MATCH_PARENT;
                        }
                        this.updateViewLayout(view, lp);

                        view.measure(
                                MeasureSpec.makeMeasureSpec(pageWidth,
                                        MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(pageHeight,
                                        MeasureSpec.EXACTLY));
                        view.layout(childLeft, childTop, childRight,
                                childBottom);

                        childLeft = childRight;
                        childRight += pageWidth;
                    }
                }
            }
        } else {
            // just layout pages
            this.layoutChildren(left, top, right, bottom);
        }

    }

    /**
     * Re-applies each child's current bounds, which keeps the positions scrollTo gave the children
     * through offsetLeftAndRight.
     */
    protected void layoutChildren(int left, int top, int right, int bottom) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            View child = this.getChildAt(i);
            child.layout(child.getLeft(), child.getTop(),
                    child.getRight(), child.getBottom());
        }
    }

    // ////////////////////////////////////////////////////////////////////
    // Interactive
    // ////////////////////////////////////////////////////////////////////

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        float curX = evt.getX();

        if (evt.getAction() == MotionEvent.ACTION_DOWN) {
            // The event is copied and stopping the animation lets a touch catch a page in
            // mid-settle.
            mLastMotionEvent = MotionEvent.obtain(evt);
            dragging = true;
            // interrupted if scrolling
            mScroller.stop();
            // no destination initially
            mHasDestination = false;

            mVelocityX = 0;
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX = 0;
            if (mLastMotionEvent != null) {
                deltaX = mLastMotionEvent.getX() - curX;
                // calculate velocity
                long interval = evt.getEventTime()
                        - mLastMotionEvent.getEventTime();
                // Example: last x 200 at time 100 and current x 180 at time 110 give deltaX 20 and
                // velocity -2 px/ms, and the pager scrolls 20 pixels toward higher offsets.
                mVelocityX = -deltaX / interval; // make negative value
            } else {
                mVelocityX = 0;
            }
            mLastMotionEvent = MotionEvent.obtain(evt);

            // Without repeat and with edges off, the move is trimmed so the offset stays in range:
            // at offset 280 with a maximum of 300, a delta of 50 becomes 20.
            if (!mRepeatable) {
                if (deltaX > 0) {
                    if (mShowEdge) {
                        // scrolling beyond the right margin ?
                        if (deltaX > ((getChildCount() - 1) * getPageWidth() - getScrollX())) {
                            float over = deltaX
                                    - ((getChildCount() - 1) * getPageWidth() - getScrollX());
                            if (mRightEdge != null) {
                                mRightEdge.onPull(Math.abs(over)
                                        / getClientWidth());
                            }
                            // 手动触发屏幕刷新
                            postInvalidate();
                        }
                    } else {
                        deltaX = Math.min(deltaX, (getChildCount() - 1)
                                * getPageWidth() - getScrollX());
                    }
                } else if (deltaX < 0) {
                    if (mShowEdge) {
                        // scrolling beyond the left margin ?
                        if (deltaX < -getScrollX()) {
                            float over = -deltaX - getScrollX();
                            if (mLeftEdge != null) {
                                mLeftEdge.onPull(Math.abs(over)
                                        / getClientWidth());
                            }
                            // 手动触发屏幕刷新
                            postInvalidate();
                        } else {
                            deltaX = Math.max(deltaX, -getScrollX());
                        }
                    } else {
                        deltaX = Math.max(deltaX, -getScrollX());
                    }
                }
            }
            // scrollBy goes through scrollTo, which wraps or clamps the offset and rotates
            // children as needed.
            this.scrollBy((int) deltaX, 0);
        } else if (evt.getAction() == MotionEvent.ACTION_UP) {
            if (mShowEdge) {
                if (mLeftEdge != null) {
                    mLeftEdge.onRelease();
                    mRightEdge.onRelease();
                }              
            }

            // With no stored event the gap counts as long, so the velocity is ignored.
            long interval;
            if (mLastMotionEvent != null) {
                interval = evt.getEventTime() - mLastMotionEvent.getEventTime();
                mLastMotionEvent = null;
            } else {
                interval = Long.MAX_VALUE; // long time
            }

            dragging = false;
            // The release counts as a swipe only if the last move came within 500 ms and exceeded
            // 0.2 px/ms. For example 2 px/ms measured 40 ms before release settles to the page
            // edge in the finger's direction, while a slow drag settles to the nearest page.
            if ((interval < 500) && (Math.abs(mVelocityX) > 0.2f)) {
                this.settleWithVelocity(mVelocityX, this.isAnimationEnabled());
            } else {
                this.settleToNearestPage(this.isAnimationEnabled());
            }

            mVelocityX = 0;
        } else if (evt.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mShowEdge && mLeftEdge != null) {
                mLeftEdge.onRelease();
                mRightEdge.onRelease();
            }

            mLastMotionEvent = null;

            dragging = false;
            // A cancel never uses the velocity; it always settles to the nearest page.
            this.settleToNearestPage(this.isAnimationEnabled());

            mVelocityX = 0;
        }

        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // Draw the ViewPager
        super.draw(canvas);

        // The glows are drawn after the pages on a rotated canvas, with the right one translated
        // past the last page; while either glow is still animating, another frame is requested.
        if (mShowEdge && mLeftEdge != null) {
            boolean needsInvalidate = false;
            if (!mLeftEdge.isFinished()) {
                final int restoreCount = canvas.save();
                final int height = getHeight() - getPaddingTop()
                        - getPaddingBottom();
                final int width = getWidth();

                canvas.rotate(270);
                canvas.translate(-height + getPaddingTop(), 0);
                mLeftEdge.setSize(height, width);
                needsInvalidate |= mLeftEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }
            if (!mRightEdge.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight() - getPaddingTop()
                        - getPaddingBottom();

                canvas.rotate(90);
                canvas.translate(-getPaddingTop(),
                        -mPages.size() * (width));
                mRightEdge.setSize(height, width);
                needsInvalidate |= mRightEdge.draw(canvas);
                canvas.restoreToCount(restoreCount);
            }

            if (needsInvalidate) {
                postInvalidate();
            }
        }
    }

    /**
     * Pull distances are scaled by this width, so each pull becomes a fraction of the content
     * width.
     */
    private int getClientWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent evt) {
        boolean handled = super.dispatchKeyEvent(evt);

        // Arrow keys move between pages only on key-down, and only when no child consumed the key.
        if (evt.getAction() == KeyEvent.ACTION_DOWN && !handled) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == evt.getKeyCode()) {
                return this.focusNextPage();
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == evt.getKeyCode()) {
                return this.focusPreviousPage();
            }
        }
        return handled;
    }

    protected boolean focusNextPage() {
        View focused = this.getFocusedChild();
        if (focused == null) {
            return false;
        }

        // Works with child indexes, which differ from adapter positions after rotation; the
        // position is recovered as wrapPosition(mPositionOfFirstChild, index). With
        // mPositionOfFirstChild 3, 5 children and focus on index 1, the next index is 2 and the
        // position is (3 + 2) mod 5 = 0.
        int index = this.indexOfChild(focused);
        if (index < this.getChildCount() - 1) {
            index = wrapPosition(index, +1);

            View next = this.getChildAt(index);
            next.requestFocus(View.FOCUS_RIGHT);

            // Focus moves first; the pager scrolls only when the newly focused page's right edge
            // lies beyond the content's right edge.
            if ((next.getRight() - this.getScrollX()) > this.getContentRight()) {
                this.selectPage(wrapPosition(mPositionOfFirstChild, index), true);
            }
            return true;
        } else {
            // at last page
            return false;
        }
    }

    protected boolean focusPreviousPage() {
        View focused = this.getFocusedChild();
        if (focused == null) {
            return false;
        }

        int index = this.indexOfChild(focused);
        // Returns false at child index 0, so the key can be handled elsewhere, even in repeatable
        // mode.
        if (index > 0) {
            index = wrapPosition(index, -1);

            View previous = this.getChildAt(index);
            previous.requestFocus(View.FOCUS_LEFT);

            // Focus moves first; the pager scrolls only when the previous page's left edge lies
            // before the content's left edge.
            if ((previous.getLeft() - this.getScrollX()) < this
                    .getContentLeft()) {
                this.selectPage(wrapPosition(mPositionOfFirstChild, index), true);
            }
            return true;
        } else {
            // at first page
            return false;
        }
    }

    /**
     * Drops the references to the adapter, the page list and the edge effects; the child views
     * stay attached to the pager.
     */
    public void release() {
        mAdapter = null;
        if (mPages != null) {
            mPages.clear();
            mPages = null;
        }
        mLeftEdge = null;
        mRightEdge = null;
    }

    // //////////////////////////////////////////////////////////////////////
    // Interfaces
    // //////////////////////////////////////////////////////////////////////

    public interface OnPageScrollListener {
        /**
         * This method will be invoked when the ViewPager is scrolling.
         * 
         * @param position Position index of the page nearest to the current
         *            scroll offset.
         * @param offset Offset in pixels from the page at position, between
         *            about -offsetMax / 2 and offsetMax / 2.
         * @param offsetMax Indicating the max width of the page.
         */
        void onPageScrolled(int position, int offset, int offsetMax);
    }

    /**
     * onPageSelected comes from selectPage, from each change of nearest page while no destination
     * is set, and after each rebuild. onPageDocked comes when the offset is aligned and idle and
     * the position or drag state differs from the last report.
     */
    public interface OnPageChangeListener {
        /**
         * This method will be invoked when a new page becomes selected.
         * 
         * @param position Position index of the new selected page.
         */
        void onPageSelected(int position);

        // 不管有没有点击，页面移动停止后调用此接口
        void onPageDocked(int position, boolean isDragging);
    }
}
