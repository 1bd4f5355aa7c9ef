/*
 * Keeps a tab strip built on a CoverFlow carousel in step with a ViewPager, in both directions. In
 * repeat mode, the default, each override passes the call to CoverFlow. With repeat off, the tabs
 * are laid out once in equal-width slots. Scrolling then moves a selector offset,
 * mSelectorCurrentLocation, instead of the children, and the selection is worked out again from
 * that offset. Pager movement reaches scrollToPosition through onPageScrolled, and tab drags reach
 * the pager through onScrollUpdate and onScrollEnd; two flags mark which side started a move so
 * its echo is ignored.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;

import com.quaneza.video.util.LogUtils;

public class PagerTabBar extends CoverFlow implements CarouselView.OnScrollListener,
        ViewPager.OnPageScrollListener {
    /**
     * When true, each overridden hook defers to CoverFlow; when false, the fixed-slot logic below
     * runs.
     */
    private boolean mShouldRepeat = true;
    /**
     * Makes the next non-repeat onLayout rebuild the children. It is cleared after each rebuild
     * and set again when the layout bounds change.
     */
    private boolean mLayoutNeedInit = true;


    private Drawable mSelector;
    /**
     * Left edge of the selector in non-repeat mode, in content pixels. moveContent keeps it at or
     * above minus half a slot and below contentWidth minus half a slot.
     */
    private int mSelectorCurrentLocation;

    private ViewPager mViewPager;
    /**
     * Set while pager movement is applied to the tabs, so the scroll callbacks that result are not
     * pushed back to the pager.
     */
    private boolean mIsActionFromPager = false;
    /**
     * Set while tab movement is pushed to the pager, so onPageScrolled does not move the tabs a
     * second time.
     */
    private boolean mIsActionFromTab = false;

    private boolean mScaleSelector = true;

    private OnTabSelectListener mOnTabSelectListener;

    public PagerTabBar(Context context) {
        super(context);
    }

    @Override
    public boolean isRepeat() {
        return mShouldRepeat;
    }

    @Override
    public void setRepeat(boolean repeat) {
        this.mShouldRepeat = repeat;
        requestLayout();
    }

    public void setSelector(Drawable selector) {
        mSelector = selector;
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // The old pager is unhooked only if it still reports this bar as its listener, so a
        // listener installed there by other code is left alone.
        if (mViewPager != null) {
            if (mViewPager.getOnPageScrollListener() == this) {
                mViewPager.setOnPageScrollListener(null);
                setOnScrollListener(null);
            }
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.setOnPageScrollListener(this);
            setOnScrollListener(this);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener onTabSelectListener) {
        mOnTabSelectListener = onTabSelectListener;
    }

    public void setScaleSelector(boolean scale) {
        mScaleSelector = scale;
    }

    /**
     * Deferred with postAfterLayout so the children exist before the scroll; in non-repeat mode,
     * onLayout runs these pending runnables. The scroll flag only decides whether the listener is
     * told; the move is always requested with animation.
     */
    public void selectTab(final int index, final boolean scroll) {
        postAfterLayout(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(index, true);
                if (scroll && mOnTabSelectListener != null) {
                    mOnTabSelectListener.onTabSelected(index);
                }
            }
        });
    }

    private void refreshSelection() {
        final int childCount = getItemCount();
        if (childCount > 0) {
            // Rounds the selector offset to the nearest slot, then wraps it. With contentWidth 400
            // and 4 tabs, offset 210 gives 2.1 + 0.5, truncated to 2, while offset 350 gives 4,
            // which wraps to tab 0.
            int estimatePos = (int) ((float) mSelectorCurrentLocation * childCount / getContentWidth() + 0.5f);
            final int realPos = estimatePos % childCount;
            updateSelection(realPos, getChildAt(realPos));
        } else {
            updateSelection(-1, null);
        }
    }

    @Override
    protected void dispatchItemClick(int position, View view, MotionEvent ev) {
        super.dispatchItemClick(position, view, ev);
        // Item clicks also report the tapped position to the tab listener, after CoverFlow has
        // handled them.
        if (mOnTabSelectListener != null) {
            mOnTabSelectListener.onTabSelected(position);
        }
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        if (mShouldRepeat) {
            return super.getChildStaticTransformation(child, t);
        } else {
            // Returning true without touching t lets the fixed slots draw without CoverFlow's
            // per-child transform.
            return true;
        }
    }

    @Override
    protected Rect getChildRect(int position) {
        if (mShouldRepeat) {
            return super.getChildRect(position);
        } else {
            Rect rect = new Rect();
            // With fixed slots, a child's own hit rectangle is its slot.
            getChildAt(position).getHitRect(rect);
            return rect;
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawOrder) {
        if (mShouldRepeat) {
            return super.getChildDrawingOrder(childCount, drawOrder);
        } else {
            // Plain index order, since fixed slots do not overlap.
            return drawOrder;
        }
    }

    @Override
    public boolean scrollToChild(View view, boolean animate) {
        if (mShouldRepeat) {
            return super.scrollToChild(view, animate);
        } else {
            if (view != null) {
                // The gap from the selector to the target tab's left edge; scrolling by it lines
                // the selector up with that tab.
                int distance = view.getLeft() - mSelectorCurrentLocation;
                scrollUsingDistance(distance, animate);
                return true;
            }
            return false;
        }
    }

    @Override
    public void scrollToPosition(float position, boolean animate) {
        if (mShouldRepeat) {
            super.scrollToPosition(position, animate);
        } else {
            int childCount = getItemCount();
            if (childCount == 0) {
                return;
            }
            // Turns a fractional page position into a slot offset and subtracts where the selector
            // already sits. With contentWidth 400, 4 tabs, position 1.5 and the selector at 50,
            // the distance is 150 - 50 = 100. This branch moves without animation, whatever
            // animate holds.
            int currentPos = -mSelectorCurrentLocation + (int) (position * getContentWidth() / childCount);
            scrollUsingDistance(currentPos, false);
        }
    }

    @Override
    protected int getDistanceOnScrollIntoSlots() {
        if (mShouldRepeat) {
            return super.getDistanceOnScrollIntoSlots();
        } else {
            if (selectedView == null) {
                return 0;
            }
            // When settling, the remaining distance is the gap between the selector and the
            // selected tab's left edge, so the selector snaps onto that tab.
            return selectedView.getLeft() - mSelectorCurrentLocation;
        }
    }

    @Override
    protected int distanceForVelocity(float velocity) {
        if (mShouldRepeat) {
            return super.distanceForVelocity(velocity);
        } else {
            if (selectedView == null) {
                return 0;
            }
            // In this mode a fling ignores its velocity and only settles onto the selected tab,
            // the same as getDistanceOnScrollIntoSlots.
            return selectedView.getLeft() - mSelectorCurrentLocation;
        }
    }

    @Override
    protected int getDistanceForSlots(int slots) {
        if (mShouldRepeat) {
            return super.getDistanceForSlots(slots);
        } else {
            int itemCount = getItemCount();
            if (itemCount > 0) {
                // Each slot spans contentWidth/itemCount; multiplying first keeps small slot
                // counts from rounding to 0.
                return slots * getContentWidth() / itemCount;
            }
            return 0;
        }
    }

    @Override
    protected int getPositionOf(View view) {
        if (mShouldRepeat) {
            return super.getPositionOf(view);
        } else {
            int childCount = getItemCount();
            if (childCount > 0) {
                // The slot width is truncated before dividing. With contentWidth 400 and 3 tabs
                // the slot is 133, so a view whose left edge is at 266 maps to position 2.
                return view.getLeft() / (getContentWidth() / childCount);
            }
            return -1;
        }
    }

    private void layoutNonRepeat(int left, int top, int right, int bottom) {
        // Recycles the old children, asks the adapter for each position and measures every view to
        // an equal share of the inner width. It then places the views side by side and restores
        // the selection with the selector on it.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            recycleView(getChildAt(i));
        }
        if (selectedView != null) {
            selectedView.setSelected(false);
        }
        removeAllViewsInLayout();

        int adapterCount = getItemCount();
        // With no items, every index is reset to -1 and selectedView to null, so dispatchDraw
        // skips the selector.
        if (adapterCount <= 0) {
            selection = -1;
            lastPosition = -1;
            firstPosition = -1;
            mSelectorCurrentLocation = 0;
            selectedView = null;
            invalidate();
            return;
        }

        final int width = (right - getPaddingRight()) - left - getPaddingLeft();
        final int height = bottom - getPaddingBottom() - top - getPaddingTop();
        firstPosition = 0;
        lastPosition = adapterCount - 1;

        // Equal slot width by integer division; any remainder goes to the last tab.
        final int w = (adapterCount > 0) ? width / adapterCount : 0;
        LogUtils.e("w = " + w);
        for (int i = 0, h = 0; i < adapterCount; i++) {
            final View existing = obtainRecycledView();
            final View child = adapter.getView(i, existing, this);
            if (child == null) {
                continue;
            }
            // When the adapter builds a new view instead of reusing the recycled one, the recycled
            // view goes back to the pool.
            if (child != existing) {
                recycleView(existing);
            }

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp == null) {
                lp = (LayoutParams) generateDefaultLayoutParams();
                child.setLayoutParams(lp);
            }

            final int childWidthSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
            final int childHeightSpec;
            // Exact heights and MATCH_PARENT are used as they are. WRAP_CONTENT is capped at the
            // bar's measured height and read back after measuring. Any other negative value gives
            // 0.
            if (lp.height >= 0) {
                h = lp.height;
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.MATCH_PARENT) {
                h = height;
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
            } else if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.AT_MOST);
            } else {
                h = 0;
                childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
            }
            child.measure(childWidthSpec, childHeightSpec);
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                h = child.getMeasuredHeight();
            }

            final int l = w * i;
            // The last tab stretches to the full inner width. With width 400 and 3 tabs the slots
            // are 0-133, 133-266 and 266-400.
            final int r = i < lastPosition ? w * (i + 1) : width;
            final int t = getContentTop();
            final int b = t + h;
            LogUtils.e(child + ": " + l + ", " + t + ", " + r + ", " + b);
            child.layout(l, t, r, b);

            addViewInLayout(child, -1, lp);
        }
        // A selection that no longer fits, such as one past a shrunk adapter, falls back to the
        // first tab.
        if (selection == -1 || selection >= getChildCount()) {
            selection = 0;
            selectedView = getChildAt(0);
        }
        // The selector starts on the selected tab's slot; for example, selection 2 with w 133
        // gives 266.
        mSelectorCurrentLocation = selection * w;
        selectedView = getChildAt(selection);
        selectedView.setSelected(true);
        invalidate();
    }

    @Override
    protected void moveContent(int distance) {
        if (mShouldRepeat) {
            super.moveContent(distance);
        } else {
            final int contentWidth = getContentWidth();
            final int halfSlot = contentWidth / (getItemCount() * 2);
            // Shifting by half a slot before wrapping makes the selector wrap once it passes
            // halfway into the slot after the last tab. With contentWidth 400 and 4 tabs, halfSlot
            // is 50. Offset 300 plus 80 gives 430, which wraps to 30, then -20 after the shift,
            // which rounds to tab 0. Offset 0 minus 80 gives -30, then 400 - 30 = 370, then 320,
            // which is tab 3.
            final int position = (mSelectorCurrentLocation + distance + halfSlot);
            // wrap the selector location around the content width
            mSelectorCurrentLocation = (position >= 0 ? position % getContentWidth()
                    : contentWidth - -position % contentWidth) - halfSlot;
            refreshSelection();
            invalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mShouldRepeat) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            // A change in bounds forces a rebuild; any other layout pass keeps the existing
            // children and the selector offset.
            mLayoutNeedInit |= changed;
            if (mLayoutNeedInit) {
                mLayoutNeedInit = false;
                layoutNonRepeat(left, top, right, bottom);
            }
            // Pending runnables, such as those from selectTab, run after each non-repeat layout
            // pass, even when nothing was rebuilt.
            runPendingRunnables();
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Drawn before super.dispatchDraw, so the selector sits beneath the tabs.
        if (mSelector != null && selection != -1 && selectedView != null) {
            final int w;
            if (mScaleSelector) {
                w = selectedView.getWidth();
            } else {
                w = mSelector.getIntrinsicWidth();
            }
            final int h = mSelector.getIntrinsicHeight();
            final int l;
            if (mShouldRepeat) {
                // Repeat mode centres the selector on the content centre.
                l = (int) (getContentCenterX() - w / 2f);
            } else {
                // Centres the selector within the selected tab's width, starting from the selector
                // offset. With a 100-pixel tab and a 40-pixel drawable, it starts 30 pixels right
                // of the offset.
                l = mSelectorCurrentLocation + (int) ((selectedView.getWidth() - w) / 2f);
            }
            final int t = getContentTop();
            mSelector.setBounds(l, t, l + w, t + h);
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onPageScrolled(int position, int offset, int pageWidth) {
        if (!mIsActionFromTab) {
            mIsActionFromPager = true;
            // Page index plus the fraction scrolled; page 2 at offset 270 of a 540-pixel page
            // gives 2.5.
            scrollToPosition(position + ((float) offset / pageWidth), false);
            mIsActionFromPager = false;
        }
    }

    @Override
    public void onScrollUpdate(int distance) {
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            int pagedistance;
            if (isRepeat()) {
                // Repeat mode scales by the column count, with the sign reversed.
                pagedistance = -((int) getColumnCount()) * distance;
            } else {
                // Scales tab pixels to pager pixels so that one slot matches one page. With the
                // pager and the bar both 1080 wide and 4 tabs, a 27-pixel tab move scrolls the
                // pager 108 pixels.
                pagedistance = mViewPager.getWidth() * getItemCount() * distance / getWidth();
            }
            mViewPager.scrollBy(pagedistance, 0);
            mIsActionFromTab = false;
        }
    }

    @Override
    public void onScrollEnd() {
        if (!mIsActionFromPager && mViewPager != null) {
            mIsActionFromTab = true;
            // When the tab scroll settles, the pager is set to the selected tab's page, with false
            // passed as the second argument.
            mViewPager.selectPage(getSelection(), false);
            mIsActionFromTab = false;
        }
    }

    @Override
    protected boolean moveRight() {
        if (mShouldRepeat) {
            return super.moveRight();
        } else {
            if (focusedView == null) {
                return false;
            }
            // At the last tab the key is not consumed; otherwise wrapIndex, which clamps in this
            // mode, advances by one.
            if (focusedPosition < getItemCount() - 1) {
                focusedPosition = wrapIndex(focusedPosition, 1);
            } else {
                return false;
            }

            int childPos = indexOfChild(focusedView);
            // Focus moves to the next child, which is made focusable while the previous child
            // loses focusability.
            if (childPos < getChildCount() - 1) {
                View previousView = focusedView;

                focusedView = getChildAt(childPos + 1);

                focusedView.setFocusable(true);

                if (previousView != null) {
                    previousView.setFocusable(false);
                }

                resetAutoplay();
                focusedView.requestFocus(FOCUS_RIGHT);
            }

            // Returns true once focusedPosition has moved, even when no neighbouring child exists.
            return true;
        }
    }

    @Override
    protected boolean moveLeft() {
        if (mShouldRepeat) {
            return super.moveLeft();
        } else {
            if (focusedView == null) {
                return false;
            }
            // At the first tab the key is not consumed, mirroring moveRight.
            if (focusedPosition > 0) {
                focusedPosition = wrapIndex(focusedPosition, -1);
            } else {
                return false;
            }

            int childPos = indexOfChild(focusedView);

            if (childPos > 0) {
                View previousView = focusedView;

                focusedView = getChildAt(childPos - 1);

                focusedView.setFocusable(true);

                if (previousView != null) {
                    previousView.setFocusable(false);
                }

                resetAutoplay();
                focusedView.requestFocus(FOCUS_LEFT);

            }
            return true;
        }
    }

    @Override
    protected int wrapIndex(int index, int step) {
        if (mShouldRepeat) {
            return super.wrapIndex(index, step);
        } else {
            // Without repeat, the index is clamped to 0..count rather than wrapped. moveRight and
            // moveLeft stop at the ends before calling it, so their result stays on a real tab.
            index = index + step;
            int count = getItemCount();
            if (index > count) {
                index = count;
            } else if (index < 0) {
                index = 0;
            }
            return index;
        }
    }

    /**
     * Receives the position when a tab is clicked, or when selectTab is called with scroll set.
     */
    public static interface OnTabSelectListener {
        void onTabSelected(int index);
    }
}
