/*
 * Only the header's behavior instance keeps state. Its layout records the header and title views,
 * and setOffset clamps the header's translationY between -range and 0, toggles the title and
 * notifies the parent so dependents move. Every other child depends on its anchor sibling and
 * keeps its top at the anchor's bottom, including the header's translation, and each move is
 * passed down the chain. Upward nested scrolls collapse the header before the content scrolls;
 * downward scroll the content cannot use expands it.
 */
package com.quaneza.video.behavior;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quaneza.video.R;

/**
 * A collapsing header for the main screen. On the header ({@code news_view_header_layout}) it
 * slides the header up as the content scrolls up, until only the title bar
 * ({@code news_view_title_layout}) is left, which then shows over it; scrolling the content back to
 * its top opens the header again. On any other child it stacks the child under the one before it,
 * and a child that fills its parent gets the height left below the collapsed header.
 */
public class UCViewHeaderBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private View mHeader;
    private View mTitle;

    public UCViewHeaderBehavior() {
    }

    public UCViewHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static boolean isHeader(View v) {
        return v.getId() == R.id.news_view_header_layout;
    }

    /** The view this child is stacked under: the sibling before it, skipping the title bar. */
    private static View anchor(CoordinatorLayout parent, View child) {
        // Walks back from the child's index; with children [header, title, list] the list's anchor
        // is the header. The first child gets null.
        for (int i = parent.indexOfChild(child) - 1; i >= 0; i--) {
            View v = parent.getChildAt(i);
            if (v.getId() != R.id.news_view_title_layout) {
                return v;
            }
        }
        return null;
    }

    private static int range(View header, View title) {
        // The collapse distance, never negative; a 300px header over a 56px title can slide up
        // 244px.
        return Math.max(0, header.getHeight() - (title == null ? 0 : title.getHeight()));
    }

    /** The header is collapsed as far as it goes. */
    public boolean isClosed() {
        // Needs a positive range, so a header not yet laid out (height 0) or no taller than the
        // title never counts as closed.
        return mHeader != null && mHeader.getTranslationY() <= -range(mHeader, mTitle) && range(mHeader, mTitle) > 0;
    }

    /** Opens the collapsed header again. */
    public void openPager() {
        if (mHeader != null) {
            setOffset(0);
        }
    }

    private void setOffset(float offset) {
        // With range 244, an offset of -300 is clamped to -244 and 20 to 0. The title is visible
        // only at full collapse.
        mHeader.setTranslationY(Math.max(-range(mHeader, mTitle), Math.min(0, offset)));
        if (mTitle != null) {
            mTitle.setVisibility(isClosed() ? View.VISIBLE : View.INVISIBLE);
        }
        ((CoordinatorLayout) mHeader.getParent()).dispatchDependentViewsChanged(mHeader);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View dependency) {
        // The header depends on nothing; every other child depends only on its anchor, which forms
        // a chain.
        return !isHeader(child) && dependency == anchor(parent, child);
    }

    private static int anchorBottom(View anchor) {
        // Only the header's translation is added, because the other children are moved by
        // offsetting their layout, which getBottom already reflects.
        return anchor == null ? 0 : anchor.getBottom() + (int) (isHeader(anchor) ? anchor.getTranslationY() : 0);
    }

    @Override
    public boolean onMeasureChild(@NonNull CoordinatorLayout parent, @NonNull V child, int widthSpec, int widthUsed,
                                  int heightSpec, int heightUsed) {
        // Returning false leaves the header and children that do not fill the parent to the
        // parent's default measuring.
        if (isHeader(child) || child.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            return false;
        }
        // the height left under the collapsed header and the children stacked on it
        int above = 0;
        for (View v = anchor(parent, child); v != null; v = anchor(parent, v)) {
            // The header counts only its collapsed height, which works out to the title height;
            // with a 1000px parent, a 56px title and a 40px view between, a filling list is
            // measured at exactly 904px.
            above += isHeader(v) ? v.getMeasuredHeight() - measuredRange(v, parent.findViewById(R.id.news_view_title_layout)) : v.getMeasuredHeight();
        }
        int height = Math.max(0, View.MeasureSpec.getSize(heightSpec) - above);
        parent.onMeasureChild(child, widthSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY), 0);
        return true;
    }

    private static int measuredRange(View header, View title) {
        return Math.max(0, header.getMeasuredHeight() - (title == null ? 0 : title.getMeasuredHeight()));
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child, int layoutDirection) {
        if (isHeader(child)) {
            mHeader = child;
            mTitle = parent.findViewById(R.id.news_view_title_layout);
            // The header's current translation is re-applied through setOffset so the clamp and
            // title visibility match its new size after a relayout.
            parent.onLayoutChild(child, layoutDirection);
            setOffset(child.getTranslationY());
            return true;
        }
        parent.onLayoutChild(child, layoutDirection);
        // The child is laid out as usual, then shifted so its top sits at its anchor's bottom.
        ViewCompat.offsetTopAndBottom(child, anchorBottom(anchor(parent, child)) - child.getTop());
        return true;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View dependency) {
        int top = anchorBottom(dependency);
        // Returning false when nothing moved ends the chain of dispatches.
        if (top == child.getTop()) {
            return false;
        }
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
        parent.dispatchDependentViewsChanged(child);
        return true;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View directTarget,
                                       @NonNull View target, int axes, int type) {
        // Only the header's behavior joins nested scrolling, and only vertically.
        return isHeader(child) && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View target,
                                  int dx, int dy, @NonNull int[] consumed, int type) {
        float offset = child.getTranslationY();
        // Upward scroll goes to the header first until it is closed, and consumed gets the pixels
        // it actually moved; at offset -200 with range 244, dy 100 moves the header 44 and leaves
        // 56 for the content.
        if (dy > 0 && !isClosed()) {
            setOffset(offset - dy);
            consumed[1] = (int) (offset - child.getTranslationY());
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout parent, @NonNull V child, @NonNull View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        // Downward scroll the content could not use opens the header by that amount; dyUnconsumed
        // -30 at offset -244 moves it to -214.
        if (dyUnconsumed < 0) {
            setOffset(child.getTranslationY() - dyUnconsumed);
        }
    }
}
