/*
 * Horizontal tab strip that builds one equal-width tab per adapter item and moves a selector
 * drawable across them, keeping it in step with a ViewPager in both directions. Every movement
 * (drag, fling, tap, D-pad key, selectTab or pager scroll) ends up changing mSelectorLocation.
 * onSelectorLocationChanged then derives the nearest tab, scrolls the strip so that tab sits in
 * the middle slot where the ends allow, and reports the move. The paired flags mIsActionFromTab
 * and mIsActionFromPager stop a move started by one side from echoing back from the other. Tabs
 * are rebuilt from the adapter in onLayout after resetLayout marks the layout stale, so a
 * selectTab call made before that layout only stores the position for onLayout to apply.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.quaneza.video.util.CommonUtils;
import com.quaneza.video.util.LogUtils;

/**
 * Registered as the pager's scroll listener by setViewPager, so page drags move the selector
 * through onPageScrolled.
 */
public class PagerTabBar2 extends ViewGroup implements ViewPager.OnPageScrollListener {
    public static final int POSITION_NONE = -1;
    /**
     * Makes every tab share the content width at once; getScrollStartLocation and
     * getScrollEndLocation then return Integer.MAX_VALUE, which keeps the strip at scroll zero.
     */
    public static final int SHOWING_TAB_COUNT_ALL = -1;
    public static final int SHOWING_TAB_COUNT_DEFAULT = 3;
    /**
     * Longest time in milliseconds between down and up for a touch to still count as a tap.
     */
    private static final int TAP_TIMEOUT = 600;
    private Adapter mAdapter;
    private AdapterDataSetObserver mDataSetObserver;
    /**
     * Number of tabs that share the content width; each tab is the content width divided by this,
     * or by the adapter count when it is SHOWING_TAB_COUNT_ALL.
     */
    private int mShowingTabCount;
    private ScrollRunnable mScroller;

    /**
     * Selection before the latest setSelection call; clickChild compares against it to tell a
     * click on the already selected tab.
     */
    private int mOldSelectedPosition;
    private int mSelectedPosition;
    /**
     * Tab nearest to the selector, rounded to the closest tab; drawSelector uses this rather than
     * mSelectedPosition, so it can differ from the selection during a drag or animation.
     */
    private int mCurrentPosition;
    /**
     * Left edge of the selector in pixels along the whole strip: 0 for the first tab and (count -
     * 1) * tabWidth for the last, independent of the view's scroll.
     */
    private int mSelectorLocation;
    private View mSelectedView;
    private Drawable mSelector;
    private int mDownTouchPosition;
    private View mDownTouchView;
    private int mFocusedPosition;
    private View mFocusedView;
    private int mTouchExpansionTop;
    private int mTouchExpansionBottom;
    private boolean mScaleSelector;
    /**
     * True until onLayout has rebuilt the tabs from the adapter; set again by resetLayout.
     */
    private boolean mLayoutNeedInit;
    /**
     * While true, selector moves no longer change the selection, so an animation toward a chosen
     * tab does not select each tab it passes.
     */
    private boolean mHasDestination;
    private boolean mScrollEnabled;
    private boolean mIsDragging;
    private boolean mAlwaysInTapRegion;
    /**
     * Squared slop so the tap-region test can compare against squared distances without a square
     * root.
     */
    private int mTouchSlopSquare;
    private MotionEvent mLastMotionEvent;
    private MotionEvent mCurrentDownEvent;
    private float mVelocityX;
    /**
     * Set by a click and passed to OnTabSelectListener2 as fromTabBar on the next selection.
     */
    private boolean mIsManualClick;
    /**
     * Set while this bar scrolls the pager, so the resulting onPageScrolled is ignored.
     */
    private boolean mIsActionFromTab;
    /**
     * Set while a pager scroll moves the selector, so the move is not pushed back to the pager.
     */
    private boolean mIsActionFromPager;

    private boolean mIsSelectorUnderItem;
    private boolean mSoundEnbaled;
    /**
     * When set, animated jumps of more than one tab start one tab short of the target and animate
     * only the last tab width.
     */
    private boolean mSkipScrollingTab;

    private OnCurrentTabClickListener mCurrentTabClickListener;
    private OnItemClickListener mOnItemClickListener;
    private OnSelectorScrollListener mOnSelectorScrollListener;
    private OnTabSelectListener mOnTabSelectListener;
    private OnTabSelectListener2 mOnTabSelectListener2;

    public interface OnCurrentTabClickListener {
        void onCurrentTabClicked(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    public interface OnSelectorScrollListener {
        void onScrollUpdate(int location, int position);

        void onScrollEnd();
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    public interface OnTabSelectListener2 {
        void onTabSelected(int position, boolean fromTabBar);
    }

    private ViewPager mViewPager;

    public PagerTabBar2(Context context) {
        super(context);
        mOldSelectedPosition = POSITION_NONE;
        mSelectedPosition = POSITION_NONE;
        mCurrentPosition = POSITION_NONE;
        mSelectorLocation = 0;
        mTouchExpansionTop = 0;
        mTouchExpansionBottom = 0;
        mScaleSelector = true;
        mHasDestination = false;
        mLayoutNeedInit = true;
        mIsDragging = false;
        mLastMotionEvent = null;
        mCurrentDownEvent = null;
        mVelocityX = 0;
        mScrollEnabled = true;
        mIsActionFromPager = false;
        mIsActionFromTab = false;
        mIsSelectorUnderItem = true;
        mSoundEnbaled = false;
        mSkipScrollingTab = false;
        // The scroller reports each animation step as a new absolute selector location; a step
        // flagged immediate also snaps to the nearest tab and reports the end of the scroll to the
        // pager and listener.
        mScroller = new ScrollRunnable(this) {
            @Override
            public void onScrollUpdate(long timePassed, int startLocation, int offset, int distance, int direction, boolean immediately) {
                mSelectorLocation = offset;
                onSelectorLocationChanged();
                if (immediately) {
                    settleToNearestPage(true);
                    notifySelectorScrollEnd();
                }
            }
        };
        init();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public int getSelection() {
        return mSelectedPosition;
    }

    public View getSelectedView() {
        return mSelectedView;
    }

    public boolean isScrolling() {
        return mScroller.isScrolling();
    }

    public boolean isDragging() {
        return mIsDragging;
    }

    public int getShowingTabCount() {
        // With SHOWING_TAB_COUNT_ALL every adapter item is visible, so the count is the adapter
        // size, which is 0 without an adapter.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? getTotalTabCount() : mShowingTabCount;
    }

    public int getTotalTabCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public boolean isSelectorUnderItem() {
        return mIsSelectorUnderItem;
    }

    public boolean isSkipScrollingTab() {
        return mSkipScrollingTab;
    }

    /**
     * The old observer is unregistered first so the previous adapter stops triggering rebuilds;
     * the tabs themselves are only recreated on the next layout.
     */
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            if (mDataSetObserver != null) {
                mAdapter.unregisterDataSetObserver(mDataSetObserver);
            }
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        resetLayout();
    }

    public void setShowingTabCount(int count) {
        mShowingTabCount = count;
        resetLayout();
    }

    public void setTouchExpansion(int top, int bottom) {
        mTouchExpansionTop = top;
        mTouchExpansionBottom = bottom;
    }

    public void setSelector(Drawable drawable) {
        mSelector = drawable;
        invalidate();
    }

    public void setScaleSelector(boolean scale) {
        mScaleSelector = scale;
    }

    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }

    public void setViewPager(ViewPager pager) {
        if (mViewPager != null) {
            // The pager's listener is cleared only if it still points here, so a listener set on
            // it by other code is left in place.
            if (mViewPager.getOnPageScrollListener() == this) {
                mViewPager.setOnPageScrollListener(null);
            }
        }
        mViewPager = pager;
        if (mViewPager != null) {
            mViewPager.setOnPageScrollListener(this);
        }
    }

    public void setCurrentTabClickListener(OnCurrentTabClickListener listener) {
        mCurrentTabClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
    }

    public void setOnTabSelectListener2(OnTabSelectListener2 listener) {
        mOnTabSelectListener2 = listener;
    }

    public void setOnSelectorScrollListener(OnSelectorScrollListener listener) {
        mOnSelectorScrollListener = listener;
    }

    public void setSelectorUnderItem(boolean underItem) {
        mIsSelectorUnderItem = underItem;
    }

    public void setSoundEnbaled(boolean enabled) {
        mSoundEnbaled = enabled;
    }

    public void setSkipScrollingTab(boolean skip) {
        mSkipScrollingTab = skip;
    }

    private void init() {
        mShowingTabCount = SHOWING_TAB_COUNT_DEFAULT;
        // The slop is squared once here because onTouchEvent compares it with squared distances.
        int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
    }

    protected int getTabWidth() {
        // Integer division, so leftover pixels stay unused: a content width of 1000 with 3 showing
        // tabs gives 333-pixel tabs and 1 spare pixel. Zero showing tabs gives width 0.
        return getShowingTabCount() == 0 ? 0 : getContentWidth() / getShowingTabCount();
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
        return (float) getContentLeft() + ((float) getContentWidth() / 2);
    }

    protected float getContentCenterY() {
        return (float) getContentTop() + ((float) getContentHeight() / 2);
    }

    /**
     * Tabs come only from the adapter, added through addViewInLayout in onLayout, so the public
     * add and remove methods are rejected.
     */
    @Override
    public void addView(View child) {
        throw new UnsupportedOperationException("addView(View) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("addView(View, int) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException("addView(View, int, LayoutParams) is not supported in ViewPager");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("removeView(View) is not supported in ViewPager");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("removeViewAt(int) is not supported in ViewPager");
    }

    @Override
    public void removeAllViews() {
        throw new UnsupportedOperationException("removeAllViews() is not supported in ViewPager");
    }

    public void resetLayout() {
        // Only marks the tabs stale; onLayout discards and recreates every tab from the adapter on
        // the next layout pass.
        mLayoutNeedInit = true;
        requestLayout();
    }

    /**
     * Returns POSITION_NONE without children and 0 with one child; otherwise adds offset to
     * position and clamps the sum to the range from 0 to the child count.
     */
    protected int wrapPosition(int position, int offset) {
        int count = getChildCount();
        if (count == 0) {
            return POSITION_NONE;
        }
        if (count == 1) {
            return 0;
        }
        int nextPosition = position + offset;
        return nextPosition < 0 ? 0 : nextPosition > count ? count : nextPosition;
    }

    public void selectTab(int position, boolean animated) {
        // Before the first layout there are no children to select or scroll to, so the position is
        // only recorded and onLayout applies it.
        if (mLayoutNeedInit) {
            mCurrentPosition = position;
            mOldSelectedPosition = mSelectedPosition;
            mSelectedPosition = position;
        } else {
            // Marks a destination so the scroll that follows cannot replace the selection with the
            // tabs the selector passes.
            mHasDestination = true;
            setSelection(position);
            scrollToPage(position, animated);
        }
    }

    /**
     * Shared by touch taps and the D-pad center key.
     */
    private void clickChild(int position, View child) {
        mIsManualClick = true;
        mHasDestination = true;
        // Scrolling runs before setSelection on purpose: scrollToPage compares the target with the
        // still-unchanged mSelectedPosition to decide whether to use the skip-ahead jump.
        scrollToChild(child, true);
        setSelection(position);
        // After setSelection, mOldSelectedPosition holds the previous selection, so equality means
        // the clicked tab was already selected.
        if (position == mOldSelectedPosition) {
            notifyCurrentTabClicked(position);
        }
        performItemClick(position, child);
    }

    protected int getScrollStartLocation() {
        // Selector location at which the strip starts scrolling, keeping the selected tab in the
        // middle slot. With 100-pixel tabs and 3 showing, this is 100 * 2 / 2 = 100, the location
        // of tab 1.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? Integer.MAX_VALUE : getTabWidth() * (getShowingTabCount() - 1) / 2;
    }

    protected int getScrollEndLocation() {
        // Selector location beyond which the strip stops scrolling. With 100-pixel tabs, 10 tabs
        // and 3 showing, this is 100 * (10 - 2) = 800, the location of tab 8; the largest scroll
        // is then 800 - 100 = 700, which shows tabs 7 to 9.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? Integer.MAX_VALUE : getTabWidth() * (getTotalTabCount() - (getShowingTabCount() + 1) / 2);
    }

    /**
     * Moves the selector by distance pixels, either through the scroller animation or at once.
     */
    protected void scrollByDistance(int distance, boolean animated) {
        if (animated) {
            mScroller.start(mSelectorLocation, mSelectorLocation + distance);
        } else {
            // A zero distance only reapplies the current horizontal scroll; it does not re-derive
            // the nearest tab or notify listeners.
            if (distance == 0) {
                scrollTo(getScrollX(), 0);
            } else {
                mSelectorLocation += distance;
                onSelectorLocationChanged();
            }
        }
    }

    /**
     * Central step after any selector move: derives mCurrentPosition, scrolls the strip, updates
     * the selection when no destination is set, redraws and notifies the pager and scroll
     * listener.
     */
    private void onSelectorLocationChanged() {
        int tabWidth = getTabWidth();
        if (tabWidth == 0) {
            mCurrentPosition = 0;
        } else {
            mCurrentPosition = mSelectorLocation / tabWidth;
            // Rounds to the nearest tab without passing the last one: with 100-pixel tabs,
            // location 250 gives 2, and the remainder 50 reaches half a tab, so the result becomes
            // 3.
            if (mSelectorLocation % tabWidth >= tabWidth >> 1 && mCurrentPosition < getTotalTabCount() - 1) {
                mCurrentPosition++;
            }
        }
        // Strip scroll is the selector location minus the start location, clamped between 0 and
        // end minus start, so the selected tab stays centered except near either end.
        int startLocation = getScrollStartLocation();
        int endLocation = getScrollEndLocation();
        if (mSelectorLocation < startLocation) {
            scrollTo(0, 0);
        } else if (mSelectorLocation > endLocation) {
            scrollTo(endLocation - startLocation, 0);
        } else {
            scrollTo(mSelectorLocation - startLocation, 0);
        }
        // During a drag or pager scroll the selection follows the selector; after a tap or
        // selectTab the chosen tab stays selected for the whole animation.
        if (!mHasDestination) {
            setSelection(mCurrentPosition);
        }
        invalidate();
        notifySelectorScrollUpdate(mSelectorLocation, mCurrentPosition);
    }

    private void setSelection(int position) {
        // Only one child carries the selected state; getChildAt returns null for an index outside
        // the children, so POSITION_NONE leaves no tab selected.
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
            mSelectedView = null;
        }
        mOldSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;
        mSelectedView = getChildAt(mSelectedPosition);
        if (mSelectedView != null) {
            mSelectedView.setSelected(true);
        }
        // Listeners are notified on every call, including reselecting the same position.
        notifyTabSelected(mSelectedPosition);
    }

    /**
     * Snaps to a tab boundary in the direction of the fling. A positive velocity (finger moving
     * right) moves the selector back to the start of its tab, never below 0; a negative one moves
     * it to the next tab, never past the last; zero rounds to the nearest.
     */
    protected void settleWithVelocity(float velocity, boolean animated) {
        if (getChildCount() == 0) {
            return;
        }
        int maxDistance = (getTotalTabCount() - 1) * getTabWidth();
        int tabWidth = getTabWidth();
        int offset = mSelectorLocation % tabWidth;
        // With 100-pixel tabs and location 230, the offset is 30: a positive velocity gives -30
        // (to 200), a negative one gives +70 (to 300), and zero gives -30 because 30 is under half
        // a tab.
        int distance = velocity > 0 ? Math.max(-offset, 0 - mSelectorLocation) : velocity < 0 ? Math.min(tabWidth - offset, maxDistance - mSelectorLocation) : offset >= (tabWidth >> 1) ? Math.min(tabWidth - offset, maxDistance - mSelectorLocation) : Math.max(-offset, 0 - mSelectorLocation);
        scrollByDistance(distance, animated);
    }

    /**
     * Used after a drag without a fling, after a cancel and after each immediate scroller step.
     */
    protected void settleToNearestPage(boolean animated) {
        if (getChildCount() == 0) {
            return;
        }
        int maxDistance = (getTotalTabCount() - 1) * getTabWidth();
        int tabWidth = getTabWidth();
        int offset = tabWidth == 0 ? 0 : mSelectorLocation % tabWidth;
        // With 100-pixel tabs, location 260 has offset 60, which is at least half a tab, so it
        // moves +40 to 300; location 240 moves -40 to 200. The distance is bounded so the selector
        // stays between the first and last tab.
        int distance = offset >= (tabWidth >> 1) ? Math.min(tabWidth - offset, maxDistance - mSelectorLocation) : Math.max(-offset, 0 - mSelectorLocation);
        scrollByDistance(distance, animated);
    }

    /**
     * Accepts fractional positions from the pager, so 2.5 with 100-pixel tabs targets location
     * 250; the position is clamped to the range from 0 to the tab count.
     */
    protected void scrollToPage(float position, boolean animated) {
        int tabWidth = getTabWidth();
        if (position > getTotalTabCount()) {
            position = getTotalTabCount();
        } else if (position < 0) {
            position = 0;
        }
        // A plain scroll to the target covers the cases where skipping is off, not animated, or
        // the jump is at most one tab from the current selection.
        if (!isSkipScrollingTab() || !animated || Math.abs(position - mSelectedPosition) <= 1) {
            scrollByDistance((int) (position * tabWidth) - mSelectorLocation, animated);
            return;
        }
        // Direction of travel: 1 when moving to a higher tab, -1 when moving to a lower one.
        int orientation = position > ((float) mSelectedPosition) ? 1 : -1;
        // Jumps the selector straight to one tab short of the target without animation; from tab 1
        // to tab 6 with 100-pixel tabs it lands on 500, and the animation below covers the last
        // 100 pixels to 600.
        mSelectorLocation = ((int) (position - ((float) orientation))) * tabWidth;
        int startLocation = getScrollStartLocation();
        int endLocation = getScrollEndLocation();
        if (mSelectorLocation < startLocation) {
            scrollTo(0, 0);
        } else if (mSelectorLocation > endLocation) {
            scrollTo(endLocation - startLocation, 0);
        } else {
            scrollTo(mSelectorLocation - startLocation, 0);
        }
        invalidate();
        scrollByDistance(orientation * tabWidth, animated);
    }

    protected void scrollToChild(View child, boolean animated) {
        if (child != null) {
            scrollToPage(indexOfTab(child), animated);
        }
    }

    protected Rect getChildRect(int index) {
        Rect r = null;
        View v = getChildAt(index);
        if (v != null) {
            // Child bounds shifted by the strip's scroll into view coordinates and stretched
            // vertically by the touch expansion, so taps slightly above or below a tab still hit
            // it.
            r = new Rect(v.getLeft() - getScrollX(), v.getTop() - mTouchExpansionTop, v.getRight() - getScrollX(), v.getBottom() + mTouchExpansionBottom);
        }
        return r;
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        // Widens the area in which the parent delivers touches to this bar, matching the expansion
        // used by getChildRect.
        outRect.top -= mTouchExpansionTop;
        outRect.bottom += mTouchExpansionBottom;
    }

    protected View findChildAtPoint(int x, int y) {
        View childView = null;
        int count = getChildCount();
        // Walks children from the last drawn to the first so that, where tabs overlap, the one
        // drawn on top wins.
        for (int i = count - 1; i >= 0; i--) {
            int index = getChildDrawingOrder(count, i);
            View v = getChildAt(index);
            Rect r = getChildRect(index);
            if (r.contains(x, y)) {
                childView = v;
                break;
            }
        }
        return childView;
    }

    protected int indexOfTab(View child) {
        return indexOfChild(child);
    }

    protected void performItemClick(int position, View view) {
        // The click sound plays only when sound is enabled and a view was hit.
        if (view != null && mSoundEnbaled) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, view);
        }
    }

    private void notifySelectorScrollUpdate(int offset, int position) {
        // Skipped when the pager itself caused the move, which would otherwise feed its own scroll
        // back into it.
        if (!mIsActionFromPager && mViewPager != null) {
            mViewPager.doAfterLayout(new Runnable() {

                @Override
                public void run() {
                    int tabWidth = getTabWidth();
                    if (tabWidth > 0) {
                        // The flag brackets the pager scroll so the onPageScrolled it triggers
                        // does not move the selector again.
                        mIsActionFromTab = true;
                        int pageWidth = mViewPager.getPageWidth();
                        // Scales the selector location from tab widths to page widths: location
                        // 250 with 100-pixel tabs and 1080-pixel pages gives 2700, halfway between
                        // pages 2 and 3.
                        final int x = offset * pageWidth / tabWidth;
                        mViewPager.scrollTo(x, 0);
                        mIsActionFromTab = false;
                    }
                }
            });
        }

        if (mOnSelectorScrollListener != null) {
            mOnSelectorScrollListener.onScrollUpdate(offset, position);
        }
    }

    private void notifySelectorScrollEnd() {
        // When the tab scroll settles, the pager is moved to the selected page without animation,
        // with the same echo guard as the scroll updates.
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            mViewPager.selectPage(getSelection(), false);
            mIsActionFromTab = false;
        }

        if (mOnSelectorScrollListener != null) {
            mOnSelectorScrollListener.onScrollEnd();
        }
    }

    private void notifyCurrentTabClicked(int position) {
        // Reported only when CommonUtils.isDoubleClick() returns false.
        if (mCurrentTabClickListener != null && !CommonUtils.isDoubleClick()) {
            mCurrentTabClickListener.onCurrentTabClicked(position);
        }
    }

    private void notifyTabSelected(int position) {
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(position);
        }
        if (mOnTabSelectListener2 != null) {
            // Reports whether the selection came from a click on the bar; once reported here the
            // flag is cleared, so later selections report false until another click sets it.
            mOnTabSelectListener2.onTabSelected(position, mIsManualClick);
            mIsManualClick = false;
        }
    }

    private void dispatchUnpress() {
        // Clears the pressed state on every tab and on the bar after a touch ends, whichever tab
        // was pressed.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
        setPressed(false);
    }

    /**
     * Keeps at most one tab focusable at a time, so focus always lands on the tab tracked in
     * mFocusedView and mFocusedPosition.
     */
    protected void requestTabFocus(View child, int direction) {
        if (mFocusedView != null) {
            mFocusedView.setFocusable(false);
        }
        if (child != null) {
            mFocusedView = child;
            mFocusedView.setFocusable(true);
            mFocusedPosition = indexOfTab(mFocusedView);
            mFocusedView.requestFocus(direction);
        } else {
            mFocusedView = null;
            mFocusedPosition = POSITION_NONE;
        }
        LogUtils.d("Focus " + mFocusedPosition);
    }

    protected boolean focusNextTab() {
        if (mFocusedView == null) {
            return false;
        }
        // At the last tab the bar gives up tab focus and returns false, so dispatchKeyEvent
        // reports the key as unhandled.
        if (mFocusedPosition < getChildCount() - 1) {
            mFocusedPosition = wrapPosition(mFocusedPosition, 1);
            int index = indexOfChild(mFocusedView);
            if (index < getChildCount() - 1) {
                final View previousFocusView = mFocusedView;
                mFocusedView = getChildAt(index + 1);
                mFocusedView.setFocusable(true);
                previousFocusView.setFocusable(false);
                mFocusedView.requestFocus(FOCUS_RIGHT);
                // When the newly focused tab reaches past the visible right edge, it is also
                // selected and scrolled into view.
                if (mFocusedView.getRight() - getScrollX() > getContentRight()) {
                    selectTab(mFocusedPosition, true);
                }
            }
            return true;
        } else {
            mFocusedView.setFocusable(false);
            mFocusedView = null;
            return false;
        }
    }

    protected boolean focusPreviousTab() {
        if (mFocusedView == null) {
            return false;
        }
        if (mFocusedPosition > 0) {
            // Mirrors focusNextTab: moves focus one tab left and, at the first tab, gives up tab
            // focus and reports the key as unhandled.
            mFocusedPosition = wrapPosition(mFocusedPosition, -1);
            int index = indexOfChild(mFocusedView);
            if (index > 0) {
                final View previousFocusView = mFocusedView;
                mFocusedView = getChildAt(index - 1);
                mFocusedView.setFocusable(true);
                previousFocusView.setFocusable(false);
                mFocusedView.requestFocus(FOCUS_LEFT);

                // When the newly focused tab starts left of the visible content, it is also
                // selected and scrolled into view.
                if (mFocusedView.getLeft() - getScrollX() < getContentLeft()) {
                    selectTab(mFocusedPosition, true);
                }
            }
            return true;
        } else {
            mFocusedView.setFocusable(false);
            mFocusedView = null;
            return false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers an observer dropped when the view was detached, so adapter changes rebuild
        // the tabs again.
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null && mDataSetObserver != null) {
            // Drops the observer while detached so adapter changes no longer reach this view;
            // onAttachedToWindow adds a new one.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && getChildCount() > 0) {
            // Returning focus goes back to the last focused tab when its bounds overlap the
            // content area horizontally; otherwise it goes to the selected tab.
            if (mFocusedView != null && mFocusedView.getLeft() < getContentRight() && mFocusedView.getRight() > getContentLeft()) {
                requestTabFocus(mFocusedView, direction);
            } else {
                requestTabFocus(mSelectedView, direction);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left and right keys move focus between tabs instead of leaving the bar; the center key
        // presses on down and clicks on up.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                return focusNextTab();
            } else if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                return focusPreviousTab();
            } else if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                if (mFocusedView != null) {
                    // Stops any running selector animation before the press, as a touch tap does.
                    mScroller.stop();
                    mDownTouchView = mFocusedView;
                    mDownTouchPosition = indexOfTab(mDownTouchView);
                    mDownTouchView.setPressed(true);
                }
                // The center key is always consumed, even when no tab has focus.
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        } else if (KeyEvent.ACTION_UP == event.getAction()) {
            if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                if (mDownTouchView != null) {
                    mDownTouchView.setPressed(false);
                    // The up event clicks the tab pressed on down, even if focus moved in between.
                    clickChild(mDownTouchPosition, mDownTouchView);
                }
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given sizes whatever the measure mode, then measures every tab to exactly one
        // tab width by the content height.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() > 0) {
            int tabWidth = getShowingTabCount() == 0 ? 0 : (width - getPaddingLeft() - getPaddingRight()) / getShowingTabCount();
            int tabHeight = height - getPaddingTop() - getPaddingBottom();
            final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY);
            final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Full rebuild: every tab is created again from the adapter, placed side by side from the
        // left padding, then the stored selection is applied.
        if (mLayoutNeedInit) {
            mLayoutNeedInit = false;
            // Stops any animation before the old children are discarded, so no scroll step runs
            // against tabs that are gone.
            mScroller.stop();
            removeAllViewsInLayout();

            if (mAdapter != null) {
                int count = mAdapter.getCount();
                if (count > 0) {
                    // Positions still unset from construction or from selectTab default to the
                    // first tab once the adapter has items.
                    if (mCurrentPosition == POSITION_NONE) {
                        mCurrentPosition = 0;
                    }
                    if (mOldSelectedPosition == POSITION_NONE) {
                        mOldSelectedPosition = 0;
                    }
                    if (mSelectedPosition == POSITION_NONE) {
                        mSelectedPosition = 0;
                    }
                    int tabWidth = getShowingTabCount() == 0 ? 0 : (right - left - getPaddingLeft() - getPaddingRight()) / getShowingTabCount();
                    int tabHeight = bottom - top - getPaddingTop() - getPaddingBottom();

                    int childLeft = getPaddingLeft();
                    int childTop = getPaddingTop();
                    int childBottom = childTop + tabHeight;
                    int childRight;

                    View child;
                    LayoutParams layoutParams;
                    for (int i = 0; i < count; i++) {
                        // No convert view is passed, so each rebuild asks the adapter for new tab
                        // views.
                        child = mAdapter.getView(i, null, this);
                        if (child == null) {
                            LogUtils.e("getView should not return null!");
                            // A null view stops the rebuild: tabs added so far stay, and no
                            // selection or scroll is applied for this pass.
                            return;
                        }
                        layoutParams = child.getLayoutParams();
                        // Layout params are forced to match parent because each tab is measured
                        // and placed at exactly one tab width by the content height.
                        if (layoutParams == null) {
                            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        } else {
                            layoutParams.width = LayoutParams.MATCH_PARENT;
                            layoutParams.height = LayoutParams.MATCH_PARENT;
                        }
                        addViewInLayout(child, -1, layoutParams);
                        child.measure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
                        childRight = childLeft + tabWidth;
                        child.layout(childLeft, childTop, childRight, childBottom);
                        childLeft = childRight;

                    }

                    // Selects the stored tab and moves the selector to it at once, with a
                    // destination set so the jump does not re-derive the selection.
                    mHasDestination = true;
                    setSelection(mSelectedPosition);
                    scrollToPage(mSelectedPosition, false);
                }
            }
        } else {
            layoutChildren(changed, left, top, right, bottom);
        }
    }

    protected void layoutChildren(boolean changed, int left, int top, int right, int bottom) {
        // On a size change the tabs are re-measured to the new tab width, laid out again and the
        // selector is moved back to the selected tab; otherwise each child keeps its bounds.
        if (changed) {
            int tabWidth = getShowingTabCount() == 0 ? 0 : (right - left - getPaddingLeft() - getPaddingRight()) / getShowingTabCount();
            int tabHeight = bottom - top - getPaddingTop() - getPaddingBottom();

            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();
            int childBottom = childTop + tabHeight;
            int childRight;

            View child;
            LayoutParams layoutParams;
            for (int i = 0; i < getChildCount(); i++) {
                child = getChildAt(i);
                layoutParams = child.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                }
                child.measure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tabHeight, MeasureSpec.EXACTLY));
                childRight = childLeft + tabWidth;
                child.layout(childLeft, childTop, childRight, childBottom);
                childLeft = childRight;

            }

            mHasDestination = true;
            scrollToPage(mSelectedPosition, false);
        } else {
            View child;
            for (int i = 0; i < getChildCount(); i++) {
                child = getChildAt(i);
                child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }

        }
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // Draws the selector before the tabs so it appears under them, or after them so it appears
        // on top.
        if (mIsSelectorUnderItem) {
            drawSelector(canvas);
            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
            drawSelector(canvas);
        }
    }

    private void drawSelector(final Canvas canvas) {
        // Follows mCurrentPosition, the tab nearest the selector, so the selector moves with a
        // drag before the selection changes.
        View selectedChild = getChildAt(mCurrentPosition);
        if (mSelector != null && mCurrentPosition != POSITION_NONE && selectedChild != null) {
            // Scaled selectors take the full tab width; otherwise the drawable's intrinsic width
            // is used and centered in the tab.
            int selectorWidth = mScaleSelector ? selectedChild.getWidth() : mSelector.getIntrinsicWidth();
            int selectorHeight = getContentHeight();
            // With 100-pixel tabs and a 40-pixel intrinsic width, the selector starts 30 pixels
            // after the selector location.
            int selectorLeft = mSelectorLocation + (int) ((selectedChild.getWidth() - selectorWidth) / 2f);
            int selectorTop = getContentTop();
            mSelector.setBounds(selectorLeft, selectorTop, selectorLeft + selectorWidth, selectorTop + selectorHeight);
            mSelector.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The copy of the down event serves both as the previous event for velocity and as the
            // origin for the tap-region test.
            mLastMotionEvent = MotionEvent.obtain(ev);
            mCurrentDownEvent = mLastMotionEvent;
            mAlwaysInTapRegion = true;
            // A touch clears any destination, so dragging makes the selection follow the selector
            // again.
            mHasDestination = false;
            mIsDragging = true;
            mVelocityX = 0;
            mDownTouchView = findChildAtPoint((int) ev.getX(), (int) ev.getY());
            if (mDownTouchView != null) { // only set pressed when mDownTouchView is not null
                mDownTouchPosition = indexOfTab(mDownTouchView);
                mDownTouchView.setPressed(true);
            } else {
                mDownTouchPosition = POSITION_NONE;
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            float offset = 0;
            if (mLastMotionEvent != null) {
                offset = x - mLastMotionEvent.getX();
                // Velocity in pixels per millisecond between the last two events; its sign is the
                // finger's horizontal direction.
                mVelocityX = offset / (ev.getEventTime() - mLastMotionEvent.getEventTime());
            } else {
                mVelocityX = 0;
                offset = 0;
            }
            mLastMotionEvent = MotionEvent.obtain(ev);

            // Once the finger leaves the slop circle around the down point, the gesture can no
            // longer be a tap.
            if (mAlwaysInTapRegion) {
                final int deltaX = (int) (x - mCurrentDownEvent.getX());
                final int deltaY = (int) (y - mCurrentDownEvent.getY());
                int distance = (deltaX * deltaX) + (deltaY * deltaY);
                if (distance > mTouchSlopSquare) {
                    mAlwaysInTapRegion = false;
                }
            }

            if (mScrollEnabled) {
                // Moving the finger right moves the selector left. Each step is clamped so the
                // selector stays between 0 and the last tab: at location 50, a move of +80 becomes
                // +50 and leaves the selector at 0.
                if (offset > 0) {
                    offset = Math.min(offset, mSelectorLocation);
                } else if (offset < 0) {
                    offset = Math.max(offset, mSelectorLocation - ((getChildCount() - 1) * getTabWidth()));
                }
                mSelectorLocation -= offset;
                onSelectorLocationChanged();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // Time since the last move event; without a recorded move it is Long.MAX_VALUE, which
            // rules out a fling.
            long speedTime = 0;
            if (mLastMotionEvent != null) {
                speedTime = ev.getEventTime() - mLastMotionEvent.getEventTime();
            } else {
                speedTime = Long.MAX_VALUE;
            }
            mLastMotionEvent = null;
            mIsDragging = false;

            // Press length is measured from the original down time of the gesture.
            long pressTime = ev.getEventTime() - mCurrentDownEvent.getDownTime();
            // A short press that stayed inside the touch slop counts as a click.
            if (mAlwaysInTapRegion && pressTime < TAP_TIMEOUT && mDownTouchView != null) {
                if (mSelectedPosition != mDownTouchPosition) { // dont scroll if the clicked tab is the selected tab
                    mScroller.stop();
                    clickChild(mDownTouchPosition, mDownTouchView);
                } else {
                    // even it is current tab, a notification needs to be send out
                    notifyCurrentTabClicked(mDownTouchPosition);
                }
            } else if (mScrollEnabled && speedTime < 500 && Math.abs(mVelocityX) > 0.2f) {
                // A fling needs scrolling enabled, a move within the last 500 milliseconds and a
                // speed above 0.2 pixels per millisecond; anything slower snaps to the nearest
                // tab.
                settleWithVelocity(mVelocityX, true);
            } else {
                settleToNearestPage(true);
            }
            mVelocityX = 0;
            // Runs after every up event, whether it was a tap, a fling or a drag.
            dispatchUnpress();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mLastMotionEvent = null;
            mIsDragging = false;
            // A cancelled gesture snaps to the nearest tab like an ordinary release but never
            // counts as a tap.
            settleToNearestPage(true);
            mVelocityX = 0;
            dispatchUnpress();
        }

        return true;
    }

    @Override
    public void onPageScrolled(int position, int offsetPixels, int pageWidth) {
        // Ignores the scrolls this bar causes through notifySelectorScrollUpdate.
        if (!mIsActionFromTab) {
            mIsActionFromPager = true;
            mHasDestination = false;
            // Page 2 scrolled by 540 of 1080 pixels gives position 2.5, so with 100-pixel tabs the
            // selector moves to 250 without animation.
            scrollToPage(position + (float) offsetPixels / pageWidth, false);
            mIsActionFromPager = false;
        }
    }

    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            // Any change in the adapter's data, including invalidation, rebuilds all tabs on the
            // next layout pass.
            resetLayout();
        }

        @Override
        public void onInvalidated() {
            resetLayout();
        }
    }

}
