/*
 * A vertical scroll container that slides a top header of mTopViewHeight pixels out of view before
 * handing vertical drags to an inner scrolling view taken from the pager's selected page. On each
 * ACTION_DOWN, onInterceptTouchEvent resolves that inner view. On each move it decides who scrolls
 * from the drag direction, this view's own offset against the header height, and whether the inner
 * view sits at its top. onTouchEvent scrolls by the finger delta and, at either end of the header
 * range, returns the gesture to the child by posting a synthetic ACTION_DOWN. A release flings
 * through the OverScroller, whose steps computeScroll applies via scrollTo, which clamps at zero,
 * notifies the listener and refreshes isTopHidden.
 */
package com.quaneza.video.widget;

import android.widget.OverScroller;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import com.quaneza.video.R;

public class DetailScrollView extends WrapperScrollView {

	/**
	 * Receives every changed scroll position from scrollTo, plus touch-up notices from
	 * onTouchEvent and from non-drag scrolls.
	 */
	private OnStickyScrollChangedListener mScrollListener;
	private OverScroller mScroller;
	/**
	 * Obtained once in initScroller and cleared on each down, so one tracker serves every gesture.
	 */
	private VelocityTracker mVelocityTracker;
	private float mLastY;
	private float mLastX;
	private boolean mDragging;
	/**
	 * Header height; a scroll offset equal to it means the header is fully hidden.
	 */
	private int mTopViewHeight;
	private ObservableGridView mListView;
	/**
	 * Kept in sync by setTopViewHeight and scrollTo; true only when scrollY equals mTopViewHeight
	 * exactly.
	 */
	private boolean isTopHidden = false;
	private float mStartY;
	private int mTouchSlop;
	private int mMaximumVelocity, mMinimumVelocity;
	protected boolean mIsIdle = true;
	/**
	 * Set when a gesture starts while touch is disabled or gets cancelled midway;
	 * dispatchTouchEvent then refuses every event until the next down.
	 */
	private boolean mTouchCancelled;
	/**
	 * True while a posted synthetic down is pending; each intercept call and each down, up or
	 * cancel clears it, so the pending post then does nothing.
	 */
	public boolean mIsSendToChild;
	/**
	 * One-shot flag set from outside: the next ACTION_DOWN is intercepted and the flag reset.
	 */
	public boolean mNeedIntecept;
	public boolean mScrollAble = true;
	private boolean mTouchEnabled = true;
	private ViewGroup mInnerScrollView;
	private int mAutomaticVelocity = 1500;
	private int mAutomaticDuration = 400;
	private MarketViewPager mViewPager;

    public DetailScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScroller(context);
    }

    public DetailScrollView(Context context) {
        this(context, null);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initScroller(Context context) {
        mScroller = new OverScroller(context);
        mVelocityTracker = VelocityTracker.obtain();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context)
                .getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context)
                .getScaledMinimumFlingVelocity();
    }

	public void setViewPager(MarketViewPager viewPager){
		this.mViewPager = viewPager;
	}
	
	public void setListView(ObservableGridView listView) {
		this.mListView = listView;
	}
	
	public void setTouchEnabled(boolean enabled) {
		mTouchEnabled  = enabled;
	}
	
	public void setTopViewHeight(int height) {
		mTopViewHeight = height;
		// The current offset may already equal the new height, so the hidden state is recomputed
		// here and not only on the next scroll.
		isTopHidden = getScrollY() == mTopViewHeight;
	}

    public void setScrollAble(boolean scrollAble) {
        this.mScrollAble = scrollAble;
    }
	/**
	 * Uses the selected page's loaded view when it is visible and holds the content id, and also
	 * stores that view as mListView. Otherwise it falls back to the frame's current visible view
	 * if that is a ViewGroup. It leaves mInnerScrollView untouched when there is no pager or the
	 * adapter is not a PageAdapter.
	 */
	private void getCurrentScrollView(){
		if(mViewPager != null){
			Adapter adapter = mViewPager.getAdapter();
			if( adapter instanceof PageGroup.PageAdapter){
				LoadingFrame view = (LoadingFrame) adapter.getItem(mViewPager.getSelection());
				View loaderView = view.getLoadedView();
				// Reset first so that a page without a matching view does not keep the previous
				// page's target.
				mInnerScrollView = null;
				if (loaderView != null && loaderView.getVisibility() == View.VISIBLE) {
					mInnerScrollView = (ViewGroup) loaderView.findViewById(R.id.id_stickynavlayout_contentview);
					// The view found under this id must be an ObservableGridView or the cast
					// throws; a null lookup leaves mListView null as well.
					mListView = (ObservableGridView) mInnerScrollView;
				} 
				if(mInnerScrollView == null){
					View currentView = view.getCurrentVisibleView();
					if(currentView != null && (currentView instanceof ViewGroup)){
						mInnerScrollView = (ViewGroup) currentView;
					}
				}
            }
        }
    }

    @Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (!mTouchEnabled){
				// The refusal is remembered so that the following moves and the up of the same
				// gesture are also refused.
				mTouchCancelled = true;
				return false;
			}
			mTouchCancelled = false;
		} else if (mTouchCancelled){
			return false;
		} else if (!mTouchEnabled) {
			// Touch was disabled mid-gesture: a cancel copy tells children to stop tracking, and
			// the copy is recycled because obtain allocated it.
			final MotionEvent toCancel = MotionEvent.obtain(ev);
			toCancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(toCancel);
			toCancel.recycle();
			mTouchCancelled = true;
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Raw screen coordinates, matching onTouchEvent, so mLastY means the same thing in both
		// methods.
		final float y = event.getRawY();
		final float x = event.getRawX();
		mIsSendToChild = false;
		final boolean topViewHidden = isTopHidden;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down during a fling stops it, so the finger takes over at the current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			// Resolved again on every gesture because the selected page may have changed since the
			// last one.
			getCurrentScrollView();
			mLastY = y;
			mLastX = x;
			mStartY = y;
			// Intercepting the down itself sends the whole gesture to onTouchEvent.
			if (mNeedIntecept) {
				mNeedIntecept = false;
				return true;
			}
            break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mDragging = false;
			mNeedIntecept = false;
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
			}
            break;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker != null) {
				mVelocityTracker.addMovement(event);
			}
			float dy = y - mLastY;
			float dx = x - mLastX;
			// && binds tighter than ||, so a started drag stays on. Otherwise motion must be
			// mostly vertical and, with the header showing, beyond the slop. Example with slop 8:
			// dy=-5, dx=2 starts a drag only if the header is hidden. mLastY is not updated before
			// then, so dy builds up from the down.
			if (mDragging || Math.abs(dy) > Math.abs(dx)
					&& (isTopHidden || Math.abs(dy) > mTouchSlop)) {
				mDragging = true;
			} else {
				break;
			}

			mLastX = x;
			mLastY = y;
			if(mInnerScrollView == null){
				return super.onInterceptTouchEvent(event);
			}
			// Empty and offline pages have nothing to scroll, so this view takes every drag on
			// them.
			if(mInnerScrollView.getId() == R.id.no_content_view || mInnerScrollView.getId() == R.id.offline_view){
				return true;
			}
			// Header hidden and finger moving up means the content should scroll; the grid's flag
			// can forbid this view from taking it.
			if (getScrollY() >= mTopViewHeight && dy < 0) {
				if(mListView != null && !mListView.mAllowParentIntercept){
					return false;
				}
				return super.onInterceptTouchEvent(event);
			} else {
                if(mInnerScrollView instanceof ListView){
                    getCurrentScrollView();
					ListView innerScrollView = (ListView)mInnerScrollView;
					//判断listview是否滑动到顶部
					int position = innerScrollView.getFirstVisiblePosition();
					// getChildAt takes an index among visible children, and the result is only
					// used when position is 0, where index 0 is the first row.
					View view = innerScrollView.getChildAt(position);
					// Intercept while the header is still partly visible, when at offset 0 with
					// the finger moving up, or when the list's first row sits at its top and the
					// finger pulls down to bring back the header.
					if (!topViewHidden || getScrollY() == 0 && dy < 0
							|| (position == 0 && view != null && view.getTop() == 0 && dy > 0)) {
						return true;
					}
					return false;
				}else{
					// The same rule for non-list inner views, using their own scrollY to detect
					// the top.
					if (getScrollY() == 0 && dy < 0 || !topViewHidden
							&& getScrollY() > 0
							|| (mInnerScrollView.getScrollY() == 0 && topViewHidden && dy > 0)) {
						return true;
					}
				}

			}

			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			mLastY = y;
			mIsSendToChild = false;
			// Returning true on down makes this view the target for the rest of the gesture.
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mIsIdle = true;
			if (mScrollListener != null) {
				mScrollListener.onStickyTouchUp();
			}
			mDragging = false;
			mIsSendToChild = false;
			// Pixels per second capped at the maximum fling speed; negated because a downward
			// finger (positive) must lower scrollY.
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			// Example: a downward flick at 2000 px/s gives fling(-2000), moving toward the header
			// until scrollTo clamps at 0.
			fling(-(int) mVelocityTracker.getYVelocity());
			mVelocityTracker.clear();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = y - mLastY;
			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}
			if (!mDragging) {
				break;
			}
			mIsIdle = false;
			mLastY = y;
			// Header fully hidden with the finger moving up, or fully shown with it moving down:
			// this view cannot go further that way, so the gesture goes to the child.
			if (getScrollY() >= mTopViewHeight && dy < 0 || getScrollY() == 0
					&& dy > 0) {
				if (mListView != null) {
					mIsSendToChild = true;
					// The copy keeps the current position and is posted so that it is dispatched
					// after this event returns; any intercept, down or up in between cancels it
					// via mIsSendToChild.
					final MotionEvent down = MotionEvent.obtainNoHistory(event);
					down.setAction(MotionEvent.ACTION_DOWN);
					post(new Runnable() {

						@Override
						public void run() {
							if (mIsSendToChild) {
								mIsSendToChild = false;
								dispatchTouchEvent(down);
							}
						}
					});
					return false;
				}
			}
			// Negated delta: a finger moving down (dy>0) lowers the offset and reveals the header.
			scrollBy(0, (int) (-dy));
			break;
		default:
			break;
		}
		if (mVelocityTracker != null) {
			mVelocityTracker.addMovement(event);
		}
		return false;
	}

	@Override
	public void fling(int velocityY) {
		// The scroller's bounds allow any non-negative offset; scrollTo enforces the zero bound as
		// well.
		mScroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, Integer.MAX_VALUE);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each step applies the scroller position and invalidates to request
		// the next frame until the animation ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	@Override
	public void scrollTo(int x, int y) {

		// With scrolling disabled, every request, flings included, is dropped and isTopHidden is
		// left as it was.
		if (!mScrollAble){
			return;
		}

		if (y < 0) {
			y = 0;
		}
		// Unchanged offsets skip the super call and the listener notices.
		if (y != getScrollY()) {
			super.scrollTo(x, y);
			if (mScrollListener != null) {
				mScrollListener.onStickyScrollChanged(x, y);
				// Outside a drag (flings or calls from code) every position change also reports a
				// touch-up.
				if (!mDragging)
					mScrollListener.onStickyTouchUp();
			}
			
		}

		// Reads getScrollY back instead of using y, so the flag reflects whatever super.scrollTo
		// actually applied.
		isTopHidden = getScrollY() == mTopViewHeight;
	}

	/**
	 * Set a callback to be called when this view scrolls.
	 */
	public void setOnScrollChangedListener(OnStickyScrollChangedListener l) {
		mScrollListener = l;
	}

	/**
	 * Allows callbacks to be given when scrolling occurs.
	 */
	public interface OnStickyScrollChangedListener {
		public void onStickyScrollChanged(int x, int y);

		public void onStickyTouchUp();
	}
}
