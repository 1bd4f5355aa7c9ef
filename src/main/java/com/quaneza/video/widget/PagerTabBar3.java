/*
 * A horizontal tab strip that creates one child view per adapter item, lays the children side by
 * side and draws a selector drawable behind or in front of the current tab, kept in step with a
 * ViewPager that calls onPageScrolled on it. Children are rebuilt in onLayout whenever resetLayout
 * has set mLayoutNeedInit, which setAdapter, setShowingTabCount and adapter change notifications
 * all do. Touch, D-pad keys and page scrolling all end in setSelection, moveSelectorTo and
 * smoothViewPager, which mark the selected child, move mSelectorLocation and scroll the strip. Two
 * modes share these paths: the default mode derives the current tab from mSelectorLocation over a
 * fixed tab width, while fling mode scrolls freely through scrollIfNeeded and draws the selector
 * at the current child's left edge. The flags mIsActionFromPager and mIsActionFromTab keep a
 * pager-driven move and a tab-driven move from driving each other back.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quaneza.video.util.LogUtils;

/**
 * Implements the pager's scroll listener so page scrolling can move the selector; setViewPager
 * installs this strip as that listener.
 */
public class PagerTabBar3 extends ViewGroup implements ViewPager.OnPageScrollListener {
    /**
     * Returned by clampPositionOffset for an empty strip, and the marker onLayout looks for when
     * it resets positions that were never set.
     */
    public static final int POSITION_NONE = AdapterView.INVALID_POSITION;
    /**
     * Makes getShowingTabCount return the adapter count, so every tab shares the content width,
     * and makes both scroll locations Integer.MAX_VALUE so the strip stays at scroll 0 for any
     * smaller selector location.
     */
    public static final int SHOWING_TAB_COUNT_ALL = -1;
    /**
     * Same value that init assigns to mShowingTabCount.
     */
    public static final int SHOWING_TAB_COUNT_DEFAULT = 3;
    /**
     * Lets each child measure its own width with an AT_MOST spec in onLayout and layoutTabs;
     * onMeasure then skips the exact child measurement.
     */
    public static final int SHOWING_TAB_COUNT_WRAP = -2;
    private static final int INVALID_POINTER = -1;
    /**
     * Milliseconds from the gesture's down time; a release that stays within touch slop and comes
     * sooner counts as a tap.
     */
    private static final int TAP_TIMEOUT = 600;
    /**
     * Written to mClickChildFrom just before clickChild; only this source lets
     * ViewPagerSmoothScrollScroller scroll the pager frame by frame.
     */
    private static final int CLICK_CHILD_FROM_TOUCH = 1;
    private static final int CLICK_CHILD_FROM_PAGE_SCROLLED = 2;
    private Adapter mAdapter;
    /**
     * Selection before the latest setSelection, which clickChild compares with the clicked
     * position to detect a click on the already selected tab.
     */
    private int mOldSelectedPosition = -1;
    /**
     * Selected tab index; onLayout clamps it into the adapter range and turns -1 into 0.
     */
    private int mSelectedPosition = -1;
    /**
     * Tab the selector is drawn on; it follows dragging and animation, so it can differ from the
     * selection while the selector moves.
     */
    private int mCurrentPosition = -1;
    private int mShowingTabCount;
    /**
     * Selector left edge in unscrolled content pixels; in the default mode tab p sits at p times
     * the tab width, and the strip's scroll is derived from this value.
     */
    private int mSelectorLocation = 0;
    /**
     * Extra pixels above and below each tab that still count as a hit, used by getTabRect and
     * getHitRect.
     */
    private int mTouchExpansionTop = 0;
    private int mTouchExpansionBottom = 0;
    // 指示器
    private Drawable mSelector;
    // 为true时onSelectorLocationChanged不改变选中项
    private boolean mHasDestination = false;
    /**
     * True sizes the selector to the current tab's width; false uses the drawable's intrinsic
     * width, centred in the tab in the default mode.
     */
    private boolean mScaleSelector = true;

    // resetLayout()后期待重画(relayout)
    private boolean mLayoutNeedInit = true;
    /**
     * Stays true until the finger moves farther than touch slop from the down point; ACTION_UP
     * treats the gesture as a tap only while it holds.
     */
    private boolean mAlwaysInTapRegion;
    /**
     * Chooses fling mode: free scrolling through scrollIfNeeded with the selector at the current
     * child's left edge, instead of a selector location mapped onto fixed-width slots.
     */
    private boolean mFlingEnbaled;
    /**
     * Created on first use in smoothViewPager and reused for later clicks.
     */
    private ViewPagerSmoothScrollScroller mViewPagerSmoothScrollScroller;
    /**
     * Multiplies the tracked x velocity before it is compared with the minimum fling velocity and
     * handed to the fling.
     */
    private float mVelocityScale = 1.0F; // 滑快一点占比
    /**
     * Registered while an adapter is set and the view is attached; set to null on detach so
     * onAttachedToWindow registers a new one.
     */
    private AdapterDataSetObserver mDataSetObserver;
    // 以下是onTouch过程变量
    private boolean mIsDragging = false;
    /**
     * Previous event of the gesture, for the per-move distance and time; set to null on up and
     * cancel.
     */
    private MotionEvent mLastMotionEvent = null;
    /**
     * Down event of the gesture, reference point for the touch slop test and the tap time.
     */
    private MotionEvent mCurrentDownEvent = null;
    /**
     * Horizontal speed in pixels per millisecond between the last two events; ACTION_UP needs its
     * absolute value above 0.2 to treat the release as a flick.
     */
    private float mVelocityX = 0;
    private VelocityTracker mVelocityTracker;
    /**
     * System fling thresholds read in init; flings below the minimum are ignored and tracked speed
     * is capped at the maximum.
     */
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private PagerTabBar3.FlingRunnable mFlingRunnable;
    /**
     * Gates dragging the selector in the default mode and flicks on release; fling-mode dragging
     * in ACTION_MOVE does not check it.
     */
    private boolean mScrollEnabled = true;
    private ViewPager mViewPager;
    private boolean mIsActionFromPager = false; // pager滚动驱动tabBar时为true
    private boolean mIsActionFromTab = false; // tabBar驱动pager滚动时为true
    private PagerTabBar3.OnItemClickListener mOnItemClickListener;
    private PagerTabBar3.OnTabSelectListener mOnTabSelectListener;
    private PagerTabBar3.OnSelectorScrollListener mOnSelectorScrollListener;
    private PagerTabBar3.OnCurrentTabClickListener mCurrentTabClickListener;
    /**
     * Tab under the finger at ACTION_DOWN, or the focused tab when the D-pad center key goes down;
     * POSITION_NONE when a touch lands outside every tab.
     */
    private int mDownTouchPosition;
    private View mDownTouchView;
    /**
     * Only this child is focusable; the index is -1 when no tab holds focus.
     */
    private View mFocusedView;
    private int mFocusedPosition;
    // 指示器在label下面
    private boolean mIsSelectorUnderItem = true;
    private View mSelectedView;
    private boolean mSoundEnbaled = false;
    /**
     * Tells ViewPagerSmoothScrollScroller whether the click came from touch or keys, or from page
     * scrolling.
     */
    private int mClickChildFrom;
    /**
     * When true, an animated jump of more than one tab first places the selector one tab before
     * the target so only the last step animates.
     */
    private boolean mSkipScrollingTab = false;
    /**
     * Squared so onTouchEvent can compare squared distances without a square root.
     */
    private int mTouchSlopSquare;
    private PagerTabBar3.OnScrollToLeftOrRightListener mOnScrollToLeftOrRightListener;
    /**
     * True when the tabs laid out in onLayout reach at least the view's measured width; fling-mode
     * flicks need it.
     */
    private boolean mScrollRequired;
    /**
     * Animates mSelectorLocation between a start and end location; in fling mode each frame
     * scrolls the strip by the frame's step, otherwise it recomputes the current tab and scroll.
     */
    private ScrollRunnable mScroller = new ScrollRunnable(this) {
        @Override
        public void onScrollUpdate(long animTime, int delta, int currentPos, int startPos, int endPos, boolean tryingTarget) {
            // The animated value is the selector location itself, so the selector is redrawn frame
            // by frame along the animation.
            mSelectorLocation = currentPos;

            if (mFlingEnbaled) {
                scrollIfNeeded(delta);
            } else {
                onSelectorLocationChanged();
            }

            if (tryingTarget && !mFlingEnbaled) {
                scrollIntoSlots(true);
            }
        }
    };

    /**
     * Both constructors end in init, which sets three visible tabs and reads the touch thresholds.
     */
    public PagerTabBar3(Context context) {
        super(context);
        init();
    }

    public PagerTabBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // SHOWING_TAB_COUNT_ALL resolves to the adapter count; any other value,
        // SHOWING_TAB_COUNT_WRAP included, is returned as set.
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? getTotalTabCount() : mShowingTabCount;
    }

    public int getTotalTabCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int getTotalTabWidth() {
        // Children sit left to right, so the last child's right edge is the end of all tabs; the
        // result is never less than the view width.
        int totalTabWidth = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : 0;
        return Math.max(getWidth(), totalTabWidth);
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

    public void setAdapter(Adapter adapter) {
        // Unregister from the old adapter first so its notifications stop rebuilding this strip.
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // Children are rebuilt on the next layout pass, not here.
        resetLayout();
    }

    public void setShowingTabCount(int count) {
        mShowingTabCount = count;
        // Tab width depends on this count, so all children are rebuilt.
        resetLayout();
    }

    /**
     * Takes effect on the next hit test; no layout or redraw is requested.
     */
    public void setTouchExpansion(int top, int bottom) {
        mTouchExpansionTop = top;
        mTouchExpansionBottom = bottom;
    }

    public void setSelector(Drawable resID) {
        mSelector = resID;
        // Only a redraw is needed because drawSelector computes the bounds on every draw.
        invalidate();
    }

    public void setScaleSelector(boolean scale) {
        mScaleSelector = scale;
    }

    public void setScrollEnabled(boolean scrollEnbaled) {
        mScrollEnabled = scrollEnbaled;
    }

    /**
    * Associates a ViewPager with this TabBar so selection will be synced.
    * 更换viewpager会卸载先前的监听
    */
    public void setViewPager(ViewPager viewPager) {
        // Remove the listener from the old pager only while it is still this strip, so a listener
        // installed by another owner stays.
        if (mViewPager != null) {
            if (mViewPager.getOnPageScrollListener() == this) {
                mViewPager.setOnPageScrollListener(null);
            }
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.setOnPageScrollListener(this);
        }
    }

    public void setCurrentTabClickListener(PagerTabBar3.OnCurrentTabClickListener listener) {
        mCurrentTabClickListener = listener;
    }

    public void setOnItemClickListener(PagerTabBar3.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnTabSelectListener(PagerTabBar3.OnTabSelectListener listener) {
        mOnTabSelectListener = listener;
    }

    public void setOnSelectorScrollListener(PagerTabBar3.OnSelectorScrollListener listener) {
        mOnSelectorScrollListener = listener;
    }

    public void setSelectorUnderItem(boolean isSelectorUnderItem) {
        mIsSelectorUnderItem = isSelectorUnderItem;
    }

    public void setSoundEnbaled(boolean soundEnbaled) {
        mSoundEnbaled = soundEnbaled;
    }

    public void setSkipScrollingTab(boolean skipScrollingTab) {
        mSkipScrollingTab = skipScrollingTab;
    }

    private void init() {
        // Three visible tabs, the same value as SHOWING_TAB_COUNT_DEFAULT.
        mShowingTabCount = 3;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        int touchSlop = configuration.getScaledTouchSlop();
        // Squared so onTouchEvent can compare squared distances without a square root.
        mTouchSlopSquare = touchSlop * touchSlop;
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    protected int getTabWidth() {
        // Integer division of the content width by the visible count; 1000 px of content with 3
        // tabs gives 333 px each, leaving 1 px unused at the right, and a count of 0 gives 0.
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

    @SuppressWarnings("unused")
    protected int getContentBottom() {
        return getHeight() - getPaddingBottom();
    }

    @SuppressWarnings("unused")
    protected float getContentCenterX() {
        return getContentLeft() + getContentWidth() / 2f;
    }

    protected float getContentCenterY() {
        return getContentTop() + getContentHeight() / 2f;
    }

    /**
     * Children come only from the adapter through addViewInLayout in onLayout, so the public add
     * and remove methods throw instead of changing them.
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
        throw new UnsupportedOperationException(
                "addView(View, LayoutParams) " + "is not supported in ViewPager");
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        throw new UnsupportedOperationException(
                "addView(View, int, LayoutParams) " + "is not supported in ViewPager");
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

    /**
    * 动作:标记初始化一遍，动作数据来源，adapter
    */
    public void resetLayout() {
        // Read by onLayout, which then discards every child and rebuilds all of them from the
        // adapter.
        mLayoutNeedInit = true;
        requestLayout();
    }

    /**
     * Adds offset to position and bounds the result between 0 and the child count; an empty strip
     * gives POSITION_NONE and a single child always gives 0, for example position 2 with offset -3
     * gives 0.
     */
    protected int clampPositionOffset(int position, int offset) {
        int count = getChildCount();
        if (count == 0) {
            return AdapterView.INVALID_POSITION;
        }
        if (count == 1) {
            return 0;
        }
        position += offset;
        if (position < 0) {
            position = 0;
        } else if (position > count) {
            position = count;
        }
        return position;
    }

    /**
     * Before the first layout after a reset there are no children, so only the positions are
     * stored and the pager is told directly; onLayout later clamps them and places the selector.
     * After layout the selection, selector and pager all move, and mHasDestination stops
     * in-between selector locations from changing the selection.
     */
    public void selectTab(int position, boolean smooth) {
        if (mLayoutNeedInit) {
            mCurrentPosition = position;
            mOldSelectedPosition = mSelectedPosition;
            mSelectedPosition = position;
            if (mViewPager != null) {
                mViewPager.selectPage(position, false);
            }
        } else {
            if (mFlingEnbaled) {
                // In fling mode the selector is drawn at the current child's left edge, so the
                // current tab is set at once.
                mCurrentPosition = position;
                invalidate();
            }
            mHasDestination = true;
            // setSelectedPosition
            setSelection(position);
            // -> moveSelectorBy -> onSelectorLocationChanged
            moveSelectorTo(position, smooth);
            // -> ViewPager.selectPage
            smoothViewPager(position);
        }
    }

    /**
     * Plays the click sound when sound is enabled.
     */
    private void clickChild(int position, View child) {
        clickChild(position, child, true);
    }

    /**
    * 处理单击事件:select子tab->更新view ui->通知viewpager和回调外面的监听器
    */
    private void clickChild(int position, View child, boolean needPlaySound) {
        // Set even for a null child, so the selector animation that follows cannot rewrite the
        // selection with the tabs it passes over.
        mHasDestination = true;
        if (child == null) {
            return;
        }
        // Fling mode selects first and sets mCurrentPosition so the selector is drawn on the new
        // tab at once; the default mode starts the selector animation and then selects.
        if (mFlingEnbaled) {
            // setSelectedPosition
            setSelection(position);
            mSelectorLocation = child.getLeft();
            mCurrentPosition = position;
            invalidate();
            moveSelectorToView(child, true);
        } else {
            moveSelectorToView(child, true);
            // setSelectedPosition
            setSelection(position);
        }
        // -> ViewPager.selectPage[mViewPager]
        smoothViewPager(position);

        // setSelection has just moved the previous selection into mOldSelectedPosition, so
        // equality means the clicked tab was already selected.
        if (position == mOldSelectedPosition) {
            notifyCurrentTabClicked(position);
        }

        performItemClick(position, child, needPlaySound);
    }

    /**
     * Runs ViewPagerSmoothScrollScroller started with 0 and 1000 and the two page indexes; its
     * frames move the pager and its last frame selects the target page. Nothing starts when the
     * pager already shows the target.
     */
    private void smoothViewPager(int to) {
        if (mViewPager == null) {
            return;
        }

        if (mViewPagerSmoothScrollScroller == null) {
            mViewPagerSmoothScrollScroller = new ViewPagerSmoothScrollScroller(this);
        }
        int from = mViewPager.getSelection();
        if (to != from) {
            mViewPagerSmoothScrollScroller.start(0, 1000, from, to);
        }
    }

    @Deprecated
    private void scrollIntoSlots(boolean needSmoothToPosition) {
    }

    /**
     * Selector location at which the strip starts scrolling, which keeps the selected tab in the
     * middle slot: tab width times half of one less than the visible tabs. With tab width 200 and
     * 3 visible tabs this is 200 * 2 / 2 = 200.
     */
    protected int getScrollStartLocation() {
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? Integer.MAX_VALUE :
                getTabWidth() * (getShowingTabCount() - 1) / 2;
    }

    /**
     * Selector location after which the strip stays at its last scroll. With 10 tabs, 3 visible
     * and width 200 this is 200 * (10 - 4 / 2) = 1600, and the strip then holds at scroll 1600 -
     * 200 = 1400, showing the last three tabs.
     */
    protected int getScrollEndLocation() {
        return mShowingTabCount == SHOWING_TAB_COUNT_ALL ? Integer.MAX_VALUE :
                getTabWidth() * (getTotalTabCount() - (getShowingTabCount() + 1) / 2);
    }

    /**
    * 这个方法就正常的，离散的移动tab的方式
    *
    * @param distance 只要距离
    */
    protected void moveSelectorBy(int distance, boolean needSmoothToPosition) {
        // With animation the selector scroller carries out the move frame by frame; otherwise the
        // location changes at once.
        if (needSmoothToPosition) {
            mScroller.start(mSelectorLocation, mSelectorLocation + distance);
        } else {
            // A zero move only re-applies the current horizontal scroll with a vertical scroll of
            // 0.
            if (distance == 0) {
                scrollTo(getScrollX(), 0);
            } else {
                mSelectorLocation += distance;
                if (mFlingEnbaled) {
                    scrollIfNeeded(distance);
                    invalidate(); // 改变view相对背景的象素位置
                } else {
                    onSelectorLocationChanged();
                }
            }
        }
    }

    /**
    * 根据指示器位置更新视图结构:选中position坐标移动，selectorLocation发送到屏幕正确的位置
    */
    private void onSelectorLocationChanged() {
        // A zero tab width, for example before any width is known, pins the current tab to 0.
        int tabWidth = getTabWidth();
        if (tabWidth == 0) {
            mCurrentPosition = 0;
        } else if (!mFlingEnbaled) {
            // Rounds the location to the nearest slot without passing the last tab. With tab width
            // 200 and location 300, 300 / 200 = 1 with remainder 100, which reaches half a width,
            // so the current tab becomes 2 when there are at least three tabs.
            mCurrentPosition = mSelectorLocation / tabWidth;
            if (mSelectorLocation % tabWidth >= tabWidth >> 1 && mCurrentPosition < getTotalTabCount() - 1) {
                mCurrentPosition++;
            }
        }

        // Between the two bounds the scroll moves pixel for pixel, so the selector stays at
        // scrollStart on screen. With start 200, end 1600 and location 900 the scroll is 700;
        // location 100 gives 0 and location 1800 gives 1400.
        int scrollStart = getScrollStartLocation();
        int scrollEnd = getScrollEndLocation();
        // 以下是把一条直线(start-end)平铺到屏幕的过程
        if (mSelectorLocation < scrollStart) {
            scrollTo(0, 0);
        } else if (mSelectorLocation > scrollEnd) {
            scrollTo(scrollEnd - scrollStart, 0);
        } else {
            scrollTo(mSelectorLocation - scrollStart, 0);
        }
        // Only free moves such as dragging or page scrolling let the location pick the selection;
        // targeted moves set mHasDestination and select once themselves.
        if (!mHasDestination) {
            setSelection(mCurrentPosition);
        }
        invalidate();
    }

    /**
    * selectTab消息传递之一，更新选中的子view并通知监听器，注意此方法为private
    */
    private void setSelection(int position) {
        // Clear the previous view first so at most one child shows as selected.
        if (mSelectedView != null) {
            mSelectedView.setSelected(false);
            mSelectedView = null;
        }

        mOldSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;
        // getChildAt gives null for an index outside the children; then no view is marked, but
        // listeners still hear the position.
        mSelectedView = getChildAt(mSelectedPosition);
        if (mSelectedView != null) {
            mSelectedView.setSelected(true);
        }

        notifyTabSelected(mSelectedPosition);
    }

    /**
     * Clamps the position to between 0 and the tab count and converts it into a selector move; the
     * position may be fractional, as when page scrolling is part way between pages.
     */
    protected void moveSelectorTo(float position, boolean animate) {
        int tabWidth = getTabWidth();
        float totalTabs = getTotalTabCount();
        if (position > totalTabs) {
            position = totalTabs;
        } else if (position < 0) {
            position = 0;
        }
        // For a move from tab 1 to tab 5 the selector jumps to 4 times the tab width and only the
        // last tab width is animated; one-tab moves take the normal path.
        if (isSkipScrollingTab() && animate && Math.abs(position - mSelectedPosition) > 1) {
            int dir = position > mSelectedPosition ? 1 : -1;
            int target = (int) (position - dir);
            // 直接跳到目标前一个tab
            mSelectorLocation = target * tabWidth;
            int scrollStart = getScrollStartLocation();
            int scrollEnd = getScrollEndLocation();
            if (mSelectorLocation < scrollStart) {
                scrollTo(0, 0);
            } else if (mSelectorLocation > scrollEnd) {
                scrollTo(scrollEnd - scrollStart, 0);
            } else {
                scrollTo(mSelectorLocation - scrollStart, 0);
            }
            // 强制当前绘制要求其指示器对应的数据(mCurrentPosition)
            invalidate();
            // 计算跳跃的最后一下delta，设置开始动画
            moveSelectorBy(dir * tabWidth, animate);
        } else {
            int delta;
            if (mFlingEnbaled) {
                // In fling mode the move is the scroll distance from getFlingDelta that brings the
                // target child to the left edge, not a selector distance.
                delta = getFlingDelta((int) position);
            } else {
                // position*tabWidth: 指定位置的头的坐标(mSelectorLocation是头的坐标)
                delta = (int) (position * tabWidth) - mSelectorLocation;
            }

            moveSelectorBy(delta, animate);
        }
    }

    /**
    * 实际是将一个view映射到一个float position
    */
    protected void moveSelectorToView(View view, boolean animate) {
        if (view != null) {
            // Uses the child's index as the position.
            moveSelectorTo(getChildPosition(view), animate);
        }
    }

    /**
     * Child bounds in on-screen coordinates, shifted by the scroll and grown by the touch
     * expansion; null for an index with no child.
     */
    protected Rect getTabRect(int index) {
        View child = getChildAt(index);
        return child != null ? new Rect(child.getLeft() - getScrollX(), child.getTop() - mTouchExpansionTop,
                child.getRight() - getScrollX(), child.getBottom() + mTouchExpansionBottom) : null;
    }

    @Override
    public void getHitRect(Rect outRect) {
        // Grow this view's hit area by the same expansion so touches in it reach onTouchEvent.
        super.getHitRect(outRect);
        outRect.top -= mTouchExpansionTop;
        outRect.bottom += mTouchExpansionBottom;
    }

    /**
     * Checks children from last to first in drawing order so the topmost tab wins; x and y are
     * view coordinates, matching the scroll-shifted rectangles from getTabRect.
     */
    protected View getChildAtPoint(int x, int y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            int index = getChildDrawingOrder(getChildCount(), i);
            View child = getChildAt(index);
            // use expanded rect hit test
            if (getTabRect(index).contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    protected int getChildPosition(View child) {
        return indexOfChild(child);
    }

    protected void performItemClick(int position, View child, boolean needPlaySound) {
        if (child != null && mSoundEnbaled && needPlaySound) {
            child.playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(position, child);
        }
    }

    /**
     * Drives the pager while a click's selector animation runs, keeping the page offset in step
     * with the animation.
     */
    class ViewPagerSmoothScrollScroller extends ScrollRunnable {
        // 方式1: 外部tabbar点击调用(clickChild)
        // 方式2: 外部viewpager滚动调用onPageScrolled
        private int fromPositon;
        private int toPosition;

        public ViewPagerSmoothScrollScroller(View view) {
            super(view);
        }

        /**
         * Stores the two pages before starting, since every frame reads them.
         */
        public void start(int start, int end, int fromPositon, int toPosition) {
            this.fromPositon = fromPositon;
            this.toPosition = toPosition;
            super.start(start, end);
        }

        @Override
        public void onScrollUpdate(long animTime, int delta, int currentPos, int startPos, int endPos, boolean tryingTarget) {
            // 只有tab的点击才使能
            if (mClickChildFrom == CLICK_CHILD_FROM_TOUCH && Math.abs(toPosition - fromPositon) > 0) {
                // Fraction of the animation done, for example a frame at 250 between 0 and 1000
                // gives 0.25, passed with the number of pages to cross and the start page.
                notifySelectorScrollUpdate((currentPos - startPos) * 1f / (endPos - startPos),
                        toPosition - fromPositon,
                        fromPositon);
            }

            // The frame that reaches the target selects the page outright.
            if (tryingTarget) {
                notifySelectorScrollEnd();
            }
        }

        public int getToPositon() {
            return toPosition;
        }
    }

    /**
     * Scrolls the pager so all but the last page step is skipped and the last step follows the
     * offset. From page 1 to page 4 at offset 0.5, oddn is 1 and the pager goes to (1 + 3 - 1 +
     * 0.5) = 3.5 page widths. Skipped while the pager itself is driving this strip.
     */
    private void notifySelectorScrollUpdate(final float positionOffset, final int steps, final int fromPositon) {
        if (!mIsActionFromPager && mViewPager != null) {
            mViewPager.doAfterLayout(new Runnable() {
                @Override
                public void run() {
                    // Raised around the pager scroll so onPageScrolled ignores the callbacks this
                    // scroll produces.
                    mIsActionFromTab = true;
                    int oddn = steps > 0 ? 1 : -1;
                    int to = (int) (mViewPager.getPageWidth() * (fromPositon + steps - oddn + positionOffset * oddn));
                    mViewPager.scrollTo(to, 0);
                    mIsActionFromTab = false;
                }
            });
        }

        if (mOnSelectorScrollListener != null) {
            mOnSelectorScrollListener.onScrollUpdate(mSelectorLocation, mCurrentPosition);
        }
    }

    /**
     * Selects the current tab's page on the pager, again marked as tab-driven, unless the pager is
     * the one driving.
     */
    private void notifySelectorScrollEnd() {
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            mViewPager.selectPage(getSelection(), false);
            mIsActionFromTab = false;
        }

        if (mOnSelectorScrollListener != null) mOnSelectorScrollListener.onScrollEnd();
    }

    private void notifyCurrentTabClicked(int position) {
        if (mCurrentTabClickListener != null)
            mCurrentTabClickListener.onCurrentTabClicked(position);
    }

    private void notifyTabSelected(int position) {
        if (mOnTabSelectListener != null)
            mOnTabSelectListener.onTabSelected(position);
    }

    /**
    * focus from finger to indicator
    */
    private void dispatchUnpress() {
        // Clears the pressed state of every child and of this view at the end of a touch gesture.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            getChildAt(i).setPressed(false);
        }
        setPressed(false);
    }

    // 把焦点移到指定的子view，view为null时清除焦点
    protected void setFocusedView(View view, int direction) {
        // Only the focused tab is focusable, so the previous one loses focusability first.
        if (mFocusedView != null) {
            mFocusedView.setFocusable(false);
        }
        if (view != null) {
            mFocusedView = view;
            mFocusedView.setFocusable(true);
            mFocusedPosition = getChildPosition(mFocusedView);
            mFocusedView.requestFocus(direction);
        } else {
            mFocusedView = null;
            mFocusedPosition = -1;
        }
        LogUtils.d("Focus " + mFocusedPosition);
    }

    // 焦点右移一个tab，已是最后一个时清除焦点并返回false
    protected boolean focusNextTab() {
        if (mFocusedView == null) {
            return false;
        }
        // mFocusedPosition steps by one while the view steps by child index; the call returns true
        // after a step so the key is consumed, and false at the last tab so focus can leave the
        // strip.
        if (mFocusedPosition < getChildCount() - 1) {
            mFocusedPosition = clampPositionOffset(mFocusedPosition, 1);
            int index = indexOfChild(mFocusedView);
            if (index < getChildCount() - 1) {
                View previousView = mFocusedView;
                mFocusedView = getChildAt(index + 1);
                mFocusedView.setFocusable(true);
                previousView.setFocusable(false);
                mFocusedView.requestFocus(View.FOCUS_RIGHT);
                // Selecting the tab scrolls the strip only when the new tab's right edge has
                // passed the content right edge.
                if (mFocusedView.getRight() - getScrollX() > getContentRight()) {
                    selectTab(mFocusedPosition, true);
                }
            }
            return true;
        }
        mFocusedView.setFocusable(false);
        mFocusedView = null;
        return false;
    }

    // 焦点左移一个tab，已是第一个时清除焦点并返回false
    protected boolean focusPreviousTab() {
        if (mFocusedView == null) {
            return false;
        }
        // Mirror of focusNextTab: returns false at the first tab so the key is left for focus
        // search outside the strip.
        if (mFocusedPosition > 0) {
            mFocusedPosition = clampPositionOffset(mFocusedPosition, -1);
            int index = indexOfChild(mFocusedView);
            if (index > 0) {
                View previousView = mFocusedView;
                mFocusedView = getChildAt(index - 1);
                mFocusedView.setFocusable(true);
                previousView.setFocusable(false);
                mFocusedView.requestFocus(View.FOCUS_LEFT);
                // Selecting the tab scrolls the strip only when the new tab's left edge lies
                // before the content left edge.
                if (mFocusedView.getLeft() - getScrollX() < getContentLeft()) {
                    selectTab(mFocusedPosition, true);
                }
            }
            return true;
        }
        mFocusedView.setFocusable(false);
        mFocusedView = null;
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Register again the observer that onDetachedFromWindow removed, so adapter changes still
        // rebuild the tabs.
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mDataSetObserver = null;
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On gaining focus, keep the last focused tab while its edges still overlap the content
        // area, otherwise move focus to the selected tab.
        if (gainFocus && getChildCount() > 0) {
            if (mFocusedView != null && mFocusedView.getLeft() < getContentRight()
                    && mFocusedView.getRight() > getContentLeft()) {
                setFocusedView(mFocusedView, direction);
            } else {
                setFocusedView(mSelectedView, direction);
            }
        }
    }

    /**
     * Left and right move focus between tabs and return the step's result; center presses the
     * focused tab on key down and clicks it on key up; other keys go to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_RIGHT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_RIGHT);
                }
                return focusNextTab();
            }
            if (KeyEvent.KEYCODE_DPAD_LEFT == event.getKeyCode()) {
                if (mSoundEnbaled) {
                    playSoundEffect(SoundEffectConstants.NAVIGATION_LEFT);
                }
                return focusPreviousTab();
            }
            if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                if (mFocusedView != null) {
                    mScroller.stop();
                    mDownTouchView = mFocusedView;
                    mDownTouchPosition = getChildPosition(mDownTouchView);
                    mDownTouchView.setPressed(true);
                }
                return true;
            }
            if (KeyEvent.KEYCODE_DPAD_UP == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            }
            if (KeyEvent.KEYCODE_DPAD_DOWN == event.getKeyCode()) {
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
        if (KeyEvent.ACTION_UP == event.getAction()) {
            if (KeyEvent.KEYCODE_DPAD_CENTER == event.getKeyCode()) {
                if (mDownTouchView != null) {
                    mDownTouchView.setPressed(false);
                    // Marked as touch so the pager follows the selector animation like a tapped
                    // tab.
                    mClickChildFrom = CLICK_CHILD_FROM_TOUCH;
                    clickChild(mDownTouchPosition, mDownTouchView);
                }
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called from clickChild when the clicked tab was already selected.
     */
    public interface OnCurrentTabClickListener {
        void onCurrentTabClicked(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View tab);
    }

    /**
     * onScrollUpdate gets the selector location and current tab for each frame of a click's
     * animation; onScrollEnd follows the final frame.
     */
    public interface OnSelectorScrollListener {
        @Deprecated
        void onScrollUpdate(int slideLocation, int selection);

        void onScrollEnd();
    }

    public interface OnTabSelectListener {
        void onTabSelected(int position);
    }

    /**
     * Any data change or invalidation rebuilds every tab on the next layout pass.
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            resetLayout();
        }

        @Override
        public void onInvalidated() {
            resetLayout();
        }
    }

    /**
    * 包装textview和view
    */
    public interface HalfTextView {
        /**
         * Lets getFlingDelta reach the text inside a tab that is not itself a TextView.
         */
        TextView getHalfTextView();
    }

    /**
    * 如果没有滚动到左右、左或右、不滚动，则调用对应方法
    */
    public interface OnScrollToLeftOrRightListener {
        /**
         * Called from scrollIfNeeded: onScrollToLeft when a move is cut at the start,
         * onScrollToRight when cut at the end, onScrollIng for any other non-zero move.
         */
        void onScrollToLeft();

        void onScrollToRight();

        void onScrollIng();
    }

    /**
     * Runs a Scroller fling and feeds each frame's change in x to scrollIfNeeded, posting itself
     * again until the fling ends or the strip reaches an edge.
     */
    class FlingRunnable implements Runnable {
        private int mLastFlingX;
        private final android.widget.Scroller mScroller;

        FlingRunnable() {
            mScroller = new android.widget.Scroller(PagerTabBar3.this.getContext());
        }

        void fling(int velocityX) {
            // A negative velocity starts at Integer.MAX_VALUE so the decreasing x stays inside the
            // 0 to Integer.MAX_VALUE range given to fling.
            mLastFlingX = velocityX < 0 ? Integer.MAX_VALUE : 0;
            mScroller.fling(mLastFlingX, 0, velocityX, 0, 0, Integer.MAX_VALUE,
                    0, Integer.MAX_VALUE);
            PagerTabBar3.this.post(this);
        }

        void stopFling() {
            mScroller.forceFinished(true);
            PagerTabBar3.this.removeCallbacks(this);
            mScroller.abortAnimation();
        }

        @Override
        public void run() {

            // With no tabs there is nothing to scroll, so the fling ends at once.
            if (PagerTabBar3.this.getTotalTabCount() == 0) {
                stopFling();
                return;
            }

            // Drop any pending post so only one frame is ever queued.
            PagerTabBar3.this.removeCallbacks(this);
            final android.widget.Scroller scroller = mScroller;
            boolean more = scroller.computeScrollOffset();
            final int curX = scroller.getCurrX();

            // Flip sign to convert fling direction to scroll direction
            int delta = mLastFlingX - curX;

            // The non-short-circuit & applies the scroll even on the fling's last frame; the
            // runnable posts again only when the fling continues and the strip could move the full
            // step.
            if (more & scrollIfNeeded(delta)) {
                mLastFlingX = curX;
                PagerTabBar3.this.post(this);
            } else {
                stopFling();
            }
        }
    }

    /**
     * Re-places existing children when the bounds change: each is remeasured to the slot width
     * from the new bounds and placed end to end from the left padding, then the selector moves to
     * the selected tab without animation. Unchanged bounds re-apply each child's current frame.
     */
    protected void layoutTabs(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (changed) {
            int childWidth = 0;
            int childHeight = b - t - getPaddingTop() - getPaddingBottom();

            int childLeft = getPaddingLeft();
            int childTop = getPaddingTop();
            int childRight;
            int childBottom = childTop + childHeight;

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                LayoutParams layoutParams = child.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    layoutParams.width = LayoutParams.MATCH_PARENT;
                    layoutParams.height = LayoutParams.MATCH_PARENT;
                }

                child.measure(getShowingTabCount() == SHOWING_TAB_COUNT_WRAP ?
                                MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST) :
                                MeasureSpec.makeMeasureSpec(Math.max(0,
                                        getShowingTabCount() == 0 ? 0
                                                : (r - l - getPaddingLeft() - getPaddingRight()) / getShowingTabCount()),
                                        MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

                childWidth = child.getMeasuredWidth();
                childRight = childLeft + childWidth;
                child.layout(childLeft, childTop, childRight, childBottom);
                childLeft = childRight;
            }

            // Set so the selector move cannot change the selection while it snaps back.
            mHasDestination = true;
            moveSelectorTo(mSelectedPosition, false);
        } else {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                int cl = child.getLeft();
                int ct = child.getTop();
                int cr = child.getRight();
                int cb = child.getBottom();
                child.layout(cl, ct, cr, cb);
            }
        }
    }

    /**
     * Takes the spec sizes as given, whatever their mode, and gives each child the exact slot
     * width and the content height; in wrap mode children are left to be measured in onLayout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
        if (getChildCount() > 0 && mShowingTabCount != SHOWING_TAB_COUNT_WRAP) {
            int childWidth = Math.max(0,
                    getShowingTabCount() == 0 ? 0 : (width - getPaddingLeft() - getPaddingRight()) / getShowingTabCount());
            int childHeight = height - getPaddingTop() - getPaddingBottom();

            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * After resetLayout, discards the children and builds one per adapter item, clamping the
     * stored positions into the item range first; otherwise hands off to layoutTabs.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayoutNeedInit) {
            mLayoutNeedInit = false;
            // Stop the selector animation before the children it moves across are replaced.
            mScroller.stop();
            removeAllViewsInLayout();
            if (mAdapter != null) {

                int adapterCount = mAdapter.getCount();
                // An empty adapter leaves no children, and mLayoutNeedInit is already false, so
                // only another resetLayout rebuilds.
                if (adapterCount <= 0) {
                    return;
                }

                // With 4 items a stored position of 6 becomes 3, and a position of -1 becomes 0.
                if (mCurrentPosition >= mAdapter.getCount()) mCurrentPosition = mAdapter.getCount() - 1;
                if (mCurrentPosition == POSITION_NONE) mCurrentPosition = 0;

                if (mOldSelectedPosition == POSITION_NONE) mOldSelectedPosition = 0;
                if (mSelectedPosition >= mAdapter.getCount()) mSelectedPosition = mAdapter.getCount() - 1;
                if (mSelectedPosition == POSITION_NONE) mSelectedPosition = 0;

                int childWidth = Math.max(0,
                        getShowingTabCount() == 0 ? 0 :
                                (r - l - getPaddingLeft() - getPaddingRight()) / getShowingTabCount());
                int childHeight = b - t - getPaddingTop() - getPaddingBottom();
                int childLeft = getPaddingLeft();
                int childRight;
                int childTop = getPaddingTop();
                int childBottom = childTop + childHeight;

                for (int count = 0; count < adapterCount; count++) {
                    // Views are created fresh on each rebuild, since null is always passed as the
                    // view to reuse.
                    View child = mAdapter.getView(count, null, PagerTabBar3.this);
                    // A null view stops the rebuild; tabs added so far stay, but no selection is
                    // applied.
                    if (child == null) {
                        LogUtils.e("getView should not return null!");
                        return;
                    }
                    LayoutParams layoutParams = child.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    } else {
                        layoutParams.width = LayoutParams.MATCH_PARENT;
                        layoutParams.height = LayoutParams.MATCH_PARENT;
                    }
                    addViewInLayout(child, -1, layoutParams);

                    child.measure(mShowingTabCount == SHOWING_TAB_COUNT_WRAP ?
                                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST) :
                                    MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));

                    if (mShowingTabCount == SHOWING_TAB_COUNT_WRAP) {
                        childRight = childLeft + child.getMeasuredWidth();
                    } else {
                        childRight = childLeft + childWidth;
                    }
                    child.layout(childLeft, childTop, childRight, childBottom);
                    childLeft = childRight;
                }
                // Compares against the right edge of the last tab plus the right padding.
                mScrollRequired = getMeasuredWidth() <= childLeft + getPaddingRight();

                // Select the stored position on the new children and place the selector there
                // without animation, with mHasDestination keeping the move from changing the
                // selection.
                mHasDestination = true;
                setSelection(mSelectedPosition);
                moveSelectorTo(mSelectedPosition, false);
            }
        } else {
            layoutTabs(changed, l, t, r, b);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawing the selector before the children puts it behind the tabs; drawing it after puts
        // it on top.
        if (mIsSelectorUnderItem) {
            drawSelector(canvas);
            super.dispatchDraw(canvas);
        } else {
            super.dispatchDraw(canvas);
            drawSelector(canvas);
        }
    }

    /**
     * Draws at mCurrentPosition, not the selection, so it follows dragging and animation. In the
     * default mode with tab width 200, an unscaled selector 120 px wide and location 400, the left
     * edge is (200 - 120) / 2 + 400 = 440, in scrolled content coordinates.
     */
    private void drawSelector(Canvas canvas) {
        View selectedTab = getChildAt(mCurrentPosition);
        if (mSelector != null && mCurrentPosition != AdapterView.INVALID_POSITION && selectedTab != null) {
            int selWidth = mScaleSelector ? selectedTab.getWidth() : mSelector.getIntrinsicWidth();
            int selHeight = getContentHeight();
            int selLeft = mFlingEnbaled ? selectedTab.getLeft() :
                    (int) ((selectedTab.getWidth() - selWidth) / 2f) + mSelectorLocation;
            int selTop = getContentTop();
            mSelector.setBounds(selLeft, selTop, selLeft + selWidth, selTop + selHeight);
            mSelector.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled strip ignores the gesture and consumes it only when clickable or
        // long-clickable.
        if (!isEnabled()) {
            return isClickable() || isLongClickable();
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            initOrResetVelocityTracker();
        }
        mVelocityTracker.addMovement(ev);

        float currentX = ev.getX();
        float currentY = ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mFlingRunnable != null) {
                mFlingRunnable.stopFling();
            }

            // A copy of the down event serves as both the previous event and the down reference
            // until the first move.
            mLastMotionEvent = MotionEvent.obtain(ev);
            mCurrentDownEvent = mLastMotionEvent;
            mAlwaysInTapRegion = true;
            mIsDragging = true;
            mVelocityX = 0;
            mDownTouchView = getChildAtPoint((int) ev.getX(), (int) ev.getY());

            if (mDownTouchView != null) {
                mDownTouchPosition = getChildPosition(mDownTouchView);
                mDownTouchView.setPressed(true);
            } else {
                mDownTouchPosition = POSITION_NONE;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float deltaX;
            if (mLastMotionEvent != null) {
                deltaX = currentX - mLastMotionEvent.getX();
                // Pixels per millisecond between this event and the previous one.
                mVelocityX = deltaX / (ev.getEventTime() - mLastMotionEvent.getEventTime());
            } else {
                deltaX = 0;
                mVelocityX = 0;
            }

            mLastMotionEvent = MotionEvent.obtain(ev);
            // Check for dragging
            if (mAlwaysInTapRegion) {
                // Once the finger leaves the touch slop circle around the down point, the gesture
                // can no longer be a tap.
                int deltaDownX = (int) (currentX - mCurrentDownEvent.getX());
                int deltaDownY = (int) (currentY - mCurrentDownEvent.getY());
                if (deltaDownX * deltaDownX + deltaDownY * deltaDownY > mTouchSlopSquare) {
                    mAlwaysInTapRegion = false;
                }
            }

            // 开始滚动
            if (mFlingEnbaled) {
                // A finger moving right gives a positive deltaX, and its negation scrolls the
                // strip back toward the first tab.
                scrollIfNeeded(-(int) deltaX);
            } else if (mScrollEnabled) {
                // Keeps the selector between the first tab at 0 and the last tab at (children - 1)
                // times the tab width. At location 100 a drag of +150 moves only 100, landing at
                // 0.
                if (deltaX > 0) {
                    deltaX = Math.min(deltaX, mSelectorLocation);
                } else if (deltaX < 0) {
                    deltaX = Math.max(deltaX, mSelectorLocation - (getChildCount() - 1) * getTabWidth());
                }
                mSelectorLocation -= deltaX;
                // The dragged location picks the selection, unlike targeted moves.
                mHasDestination = false;
                onSelectorLocationChanged();
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            long deltaTime;
            if (mLastMotionEvent != null) {
                deltaTime = ev.getEventTime() - mLastMotionEvent.getEventTime();
                mLastMotionEvent = null;
            } else {
                deltaTime = Long.MAX_VALUE;
            }

            mIsDragging = false;
            // Tap time is counted from the gesture's down time.
            long touchTime = ev.getEventTime() - mCurrentDownEvent.getDownTime();
            if (mAlwaysInTapRegion && touchTime < TAP_TIMEOUT) {
                if (mDownTouchPosition >= 0) {
                    // A tap on the tab already selected does nothing here.
                    if (mSelectedPosition != mDownTouchPosition) {
                        mScroller.stop();
                        mClickChildFrom = CLICK_CHILD_FROM_TOUCH;
                        clickChild(mDownTouchPosition, mDownTouchView);
                    }
                }
            } else if (mScrollEnabled && deltaTime < 500 && Math.abs(mVelocityX) > 0.2F) {
                // A release within 500 ms of the last move and faster than 0.2 px/ms is a flick;
                // fling mode then also needs tabs at least as wide as the view and a tracked speed
                // above the system minimum.
                if (mFlingEnbaled && mScrollRequired) {
                    VelocityTracker velocityTracker = mVelocityTracker;
                    // Units of 1000 give pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

                    float xVelocity = velocityTracker.getXVelocity() * mVelocityScale;
                    if (Math.abs(xVelocity) > mMinimumVelocity) {
                        if (mFlingRunnable == null) {
                            mFlingRunnable = new FlingRunnable();
                        } else {
                            mFlingRunnable.stopFling();
                        }
                        mFlingRunnable.fling((int) xVelocity);
                    }
                } else if (!mFlingEnbaled) {
                    scrollIntoSlots(mVelocityX, true);
                }
            } else if (!mFlingEnbaled) {
                scrollIntoSlots(mVelocityX, true);
            }

            mVelocityX = 0;
            recycleVelocityTracker();
            dispatchUnpress();
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mLastMotionEvent = null;
            mIsDragging = false;
            scrollIntoSlots(true);
            mVelocityX = 0;
            recycleVelocityTracker();
            dispatchUnpress();
        }
        // Always true so the strip receives every remaining event of the gesture.
        return true;
    }

    /**
     * Ignored while this strip is scrolling the pager itself. Fling mode clicks the page's tab
     * once the page index differs from the current tab; the default mode moves the selector
     * without animation to the page position plus the fraction from the offset arguments, letting
     * the location pick the selection.
     */
    @Override
    public void onPageScrolled(int position, int positionOffset, int positionOffsetPixels) {
        if (mIsActionFromTab) {
            return;
        }
        // Marks the move as pager-driven so tab callbacks it triggers do not scroll the pager
        // back.
        mIsActionFromPager = true;
        mHasDestination = false;
        if (mFlingEnbaled) {
            if (mCurrentPosition != position) {
                mClickChildFrom = CLICK_CHILD_FROM_PAGE_SCROLLED;
                clickChild(position, getChildAt(position), false);
            }
        } else {
            // positionOffsetPixels仅仅用于计算offset
            moveSelectorTo(position + (float) positionOffset / positionOffsetPixels, false);
        }
        mIsActionFromPager = false;
    }

    /**
     * Scroll distance that brings the tab at position to the left edge, reduced by the previous
     * tab's blank space right of its text plus half the width of its last character, so that
     * character stays in view. If the tabs from position onward are narrower than the view, the
     * move shrinks further: with view width 1000, those tabs 700 wide and a blank of 50, the move
     * drops by 1000 - 750 = 250 so the last tab ends at the right edge.
     */
    private int getFlingDelta(int position) {
        View child = getChildAt(position);
        int lastRightBlank = 0;
        if (child == null) {
            LogUtils.d("getFlingDelta 子视图怎么为空了?  position:" + position);
            return 0;
        }
        int delta;
        delta = child.getLeft() - getScrollX();
        if (position > 0) {
            View preView = getChildAt(position - 1);
            TextView preTextView = null;
            if (preView instanceof TextView) {
                preTextView = (TextView) preView;
            } else if (preView instanceof HalfTextView) {
                HalfTextView preHalfTextView = (HalfTextView) preView;
                preTextView = preHalfTextView.getHalfTextView();
            }
            if (null != preTextView && preTextView.getText().length() > 0) {
                float textWidth = Layout.getDesiredWidth(
                        preTextView.getText().subSequence(
                                preTextView.getText().length() - 1, preTextView.getText().length()),
                        preTextView.getPaint());
                lastRightBlank = (int) (textWidth / 2);

                Rect textDrawRect = new Rect();
                preTextView.getDrawingRect(textDrawRect);
                // The text view may sit inside the tab, so its drawing rect is converted to this
                // strip's coordinates before comparing right edges.
                offsetDescendantRectToMyCoords(preTextView, textDrawRect);

                lastRightBlank += preView.getRight() - textDrawRect.right + preTextView.getPaddingRight();
            }
            delta -= lastRightBlank;
        }

        // the width sum starts from lastRightBlank
        int fixDelta = lastRightBlank;
        for (int i = position; i < getChildCount(); i++) {
            View oriChild = getChildAt(i);
            fixDelta += oriChild.getWidth();
        }

        if (fixDelta < getWidth()) {
            delta -= (getWidth() - fixDelta);
        }
        return delta;
    }

    /**
     * One tracker is kept across a gesture and cleared on each down.
     */
    private void initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Recycled at the end of each gesture; the next down obtains a new tracker.
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
    * 修改跟着手指的横向移动offset，只有fling mode可用
    *
    * @return 不能继续滚动的时候返回false
    */
    private boolean scrollIfNeeded(int delta) {
        // With no children there is nothing to scroll, and the false result ends a fling.
        View lastView = getChildAt(getChildCount() - 1);
        if (null == lastView) {
            LogUtils.d("scrollIfNeeded 最后一个子视图怎么为空了?");
            return false;
        }

        int scrollRight = lastView.getRight();
        boolean scrollable = true;
        // A move past the start is cut to the remaining scroll, for example scroll 30 with delta
        // -50 becomes -30 and lands at 0.
        if (delta < 0 && getScrollX() + delta < 0) { // 这时滚动，手指在屏幕上从左往右，是的标签向左移动
            delta = -getScrollX();
            scrollable = false; // 如果标签条滚回第一项，标签条就不在动了
            if (mOnScrollToLeftOrRightListener != null)
                mOnScrollToLeftOrRightListener.onScrollToLeft();
        } else if (delta > 0 && getWidth() + getScrollX() + delta > scrollRight) {
            // 这时滚动，手指在屏幕上从右往左，是的标签向右移动
            // 如果标签条滚回屏幕最右，手指再怎么移动还是不动的
            int reallyDelta = Math.max(scrollRight - getScrollX() - getWidth(), 0);
            // The allowed step never goes below 0; with the last tab ending at 2000, width 600 and
            // scroll 1350, a delta of 100 becomes 50.
            delta = reallyDelta; // 修正有效的delta
            scrollable = false;
            if (mOnScrollToLeftOrRightListener != null)
                mOnScrollToLeftOrRightListener.onScrollToRight();
        } else if (delta != 0) {
            if (mOnScrollToLeftOrRightListener != null)
                mOnScrollToLeftOrRightListener.onScrollIng();
        }
        scrollBy(delta, 0);
        // False tells FlingRunnable to stop, because the strip reached an edge.
        return scrollable;
    }

    public boolean isFlingEnbaled() {
        return mFlingEnbaled;
    }

    /**
     * Takes effect on later events and layouts; no redraw or layout is requested.
     */
    public void setFlingEnbaled(boolean flingEnbaled) {
        mFlingEnbaled = flingEnbaled;
    }

    public void setOnScrollToLeftOrRightListener(PagerTabBar3.OnScrollToLeftOrRightListener onScrollToLeftOrRightListener) {
        mOnScrollToLeftOrRightListener = onScrollToLeftOrRightListener;
    }

    @Deprecated
    private void scrollIntoSlots(float velocityX, boolean needSmoothToPoint) {
    }
}
