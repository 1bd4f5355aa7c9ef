/*
 * A vertical layout scrolls itself between 0 and mTopViewHeight so that the top view slides away
 * and the tab bar sticks at the top while the inner scrollable content fills the rest. onMeasure
 * sizes the container (view pager or list) to the layout height minus the tab height and margin,
 * so the container fills the screen once the top is hidden. onInterceptTouchEvent decides on each
 * move whether this layout or the current inner scroll view, found by getCurrentScrollView from
 * the selected page, takes the gesture. onTouchEvent scrolls the layout and, at either limit,
 * hands the gesture to the child with a synthetic ACTION_DOWN. On release an OverScroller animates
 * to fully shown or fully hidden, driven by computeScroll through scrollTo. scrollTo clamps the
 * position, updates isTopHidden and notifies the listener.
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
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quaneza.video.R;

public class StickyNavLayout extends LinearLayout {

	/**
	 * When set from outside, the next ACTION_DOWN is intercepted once, so that gesture goes to
	 * this layout, and the flag is cleared.
	 */
	public boolean mNeedIntecept;
	/**
	 * Marks a pending hand-off to a child; the runnable posted in onTouchEvent redispatches only
	 * while it is still set, and every intercept call, ACTION_UP and ACTION_CANCEL clear it.
	 */
	public boolean mIsSendToChild;

	private View mTop;
	private View mPullView;// 最里面的pullview
	private MarketViewPager mViewPager;
	private ListView mListView;
	private ViewGroup mInnerScrollView;
	private boolean isTopHidden = false;
	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private float mLastY;
	private float mLastX;
	private float mStartY;
	private boolean mDragging;
	private int mMinimumVelocity, mMaximumVelocity;
	/**
	 * Release speed in pixels per second, since ACTION_UP computes velocity per 1000 ms; above it
	 * the snap follows the direction of travel regardless of position.
	 */
	private int mAutomaticVelocity = 1500;
	private OnStickyScrollChangedListener mScrollListener;
	private String TAG = "StickyNavLayout";

	/**
	 * Largest scrollY the layout accepts; at this value the top view is fully hidden and
	 * isTopHidden becomes true.
	 */
	private int mTopViewHeight;

	/**
	 * 动画节奏
	 */
	private int mAutomaticDuration = 400;

	private int mTopMargin;

	public StickyNavLayout(Context context) {
		super(context);
		init(context);
	}

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		mScroller = new OverScroller(context);
		mVelocityTracker = VelocityTracker.obtain();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMaximumVelocity = ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
		mMinimumVelocity = ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity();

	}

	public void setTopMargin(int topMargin) {
		mTopMargin = topMargin;
	}

	public void setTopView(View top) {
		this.mTop = top;
	}

	public void setViewPager(MarketViewPager viewpager) {
		mViewPager = viewpager;
	}

	public void setListView(ListView list) {
		mListView = list;
	}

	protected ViewGroup getContainer() {
		// A view pager takes precedence over the list when both are set.
		return mViewPager == null ? mListView : mViewPager;
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		adjustContainerHeight(widthMeasureSpec, heightMeasureSpec);
	}

	protected void adjustContainerHeight(int widthMeasureSpec,
			int heightMeasureSpec) {
		ViewGroup container = getContainer();
		// Example: measured height 1800, tab height 120 and margin 0 give the container 1680 px,
		// the space left below the tab bar once the top view is scrolled away; getActionHeight
		// returns 0, so it subtracts nothing.
		if (container != null && container.getLayoutParams() != null)
			container.getLayoutParams().height = getMeasuredHeight()
					- getTabHeight() - getActionHeight() - mTopMargin;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: a 600 px top view with mTopMargin 100 lets the layout scroll 500 px, so 100 px
		// of the top view stay visible when it is hidden.
		if (mTop != null)
			setTopViewHeight(mTop.getMeasuredHeight() - getActionHeight());
	}

	public int getTabHeight() {
		return getResources().getDimensionPixelSize(R.dimen.tab_bar_height);
	}

	public int getActionHeight() {
		return 0;
	}

	public void setActionBarHeight(int actionbarHeight) {
	}

	public int getTopViewHeight() {
		return mTopViewHeight;
	}

	public void setTopViewHeight(int height) {
		this.mTopViewHeight = height - mTopMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// Raw screen coordinates are used because this layout's own scrolling would shift
		// view-relative y during the drag.
		final float x = ev.getRawX();
		final float y = ev.getRawY();

		float dy = 0;

		mIsSendToChild = false;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			mLastX = x;
			mStartY = y;
			if (mNeedIntecept) {
				mNeedIntecept = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			dy = y - mLastY;
			dx = x - mLastX;

			getCurrentScrollView();

			// A move counts as a drag once vertical travel beats horizontal travel and either the
			// top is already hidden or the travel exceeds the touch slop; once dragging, every
			// later move takes this path until UP or CANCEL.
			if (mDragging
					|| (Math.abs(dy) > Math.abs(dx) && (isTopHidden || Math.abs(dy) > mTouchSlop))) {
				mDragging = true;
				mLastX = x;
				mLastY = y;

				if (mInnerScrollView == null) {
					return super.onInterceptTouchEvent(ev);
				} else if (mInnerScrollView.getId() == R.id.no_content_view
						|| mInnerScrollView.getId() == R.id.offline_view) {
					// 无内容或者断网的时候，拦截子view的处理事件，自己处理
					return true;
				} else if (getScrollY() >= mTopViewHeight && dy < 0) {
					// 此时如果顶部已经隐藏，并且是上滑的话，就不要拦截
					return super.onInterceptTouchEvent(ev);
				}

				// 如果是listview
				if (mInnerScrollView instanceof ListView) {
					ListView innerListView = (ListView) mInnerScrollView;
					View childView = innerListView.getChildAt(innerListView
							.getFirstVisiblePosition());

					boolean mid = false;
					if (mPullView != null && mPullView.getScrollY() < 0) {
						mid = true;
					}
					// For a list, the layout takes the move while the top is partly scrolled, or
					// when it sits at 0 and the finger moves up with no pull-to-refresh offset (a
					// negative mPullView scrollY). When the top is hidden, it takes a downward
					// move only if the child fetched for the first visible position has top 0.
					if (((!isTopHidden && (getScrollY() > 0 || (getScrollY() == 0 && dy < 0 && !mid))) || (childView != null
							&& childView.getTop() == 0 && dy > 0 && isTopHidden))
							&& innerListView != null) {
						return true;
					}

					// 如果是gridview
				} else if (mInnerScrollView instanceof GridView) {
					GridView innerGridView = (GridView) mInnerScrollView;
					View childView = innerGridView.getChildAt(innerGridView
							.getFirstVisiblePosition());

					if (((!isTopHidden && (getScrollY() > 0 || (getScrollY() == 0 && dy < 0))) || (childView != null
							&& childView.getTop() == 0 && dy > 0 && isTopHidden))
							&& innerGridView != null) {
						return true;
					}

					// 如果是webview
				} else if (mInnerScrollView instanceof WebView ) {

					WebView innerWebView = (WebView) mInnerScrollView;

					// A WebView counts as at its top when its own scrollY is 0.
					if (((!isTopHidden && (getScrollY() > 0 || (getScrollY() == 0 && dy < 0)))
							|| (innerWebView != null && innerWebView.getScrollY() == 0 && dy > 0 && isTopHidden))
							&& innerWebView != null) {

						return true;
					}
				} else {
					// 其他
					if ((getScrollY() == 0 && dy < 0)  || (!isTopHidden && getScrollY() > 0) 
							|| (mInnerScrollView.getScrollY() == 0 && isTopHidden && dy > 0 ) 
							) {
						// Any other inner view is treated as at its top when its own scrollY is 0.
						return true;
					}

				}

			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Clearing mDragging means the next gesture must pass the slop test again.
			mDragging = false;
			mNeedIntecept = false;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 是否最上面了
	 * 
	 * @param listView
	 * @return
	 */
	private boolean atTopEdge(ListView listView) {
		int childCount = listView.getChildCount();
		if (childCount == 0)
			return false;
		View topView = getChildAt(0);
		int top = topView.getTop();
		int firstViewPosition = listView.getFirstVisiblePosition();
		if (firstViewPosition == 0 && top >= listView.getListPaddingTop()) {
			return true;
		} else {
			return false;
		}
	}

	private void getCurrentScrollView() {
		if (mListView != null) {
			mInnerScrollView = mListView;
		} else if (mViewPager != null) {
			Adapter adapter = mViewPager.getAdapter();
			// Adapters other than PageGroup.PageAdapter leave mInnerScrollView and mPullView as
			// the previous call set them.
			if (adapter instanceof PageGroup.PageAdapter) {
				LoadingFrame frame = (LoadingFrame) adapter
						.getItem(mViewPager.getSelection());
				View rootView = frame.getLoadedView();
				// Both views are reset before each lookup, so a page without the content id does
				// not reuse the previous page's views.
				mInnerScrollView = null;
				mPullView = null;
				if (rootView != null) {
					int visible = rootView.getVisibility();
					if (visible == View.VISIBLE) {
						mInnerScrollView = (ViewGroup) rootView
								.findViewById(R.id.id_stickynavlayout_contentview);
						mPullView = rootView.findViewById(R.id.id_pulltorefreshview_wrapper);
					}
				}
				if (mInnerScrollView == null) {
					// Falls back to the frame's current visible view when the loaded view is
					// hidden or lacks the content id.
					rootView = frame.getCurrentVisibleView();
					if (rootView != null && rootView instanceof ViewGroup)
						mInnerScrollView = (ViewGroup) rootView;
				}
			}
		}
	}
	
	/**
	 * Horizontal delta of the latest intercepted move, compared with dy to decide whether the move
	 * is mostly vertical.
	 */
	private float dx;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		final float y = ev.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Aborting a running snap or fling lets the finger take over from the current
			// position; returning true keeps the following events coming here.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(ev);
			mLastY = y;
			mIsSendToChild = false;
			return true;
		}
		case MotionEvent.ACTION_MOVE:

			float dy = y - mLastY;

			if (!mDragging && Math.abs(dy) > mTouchSlop) {
				mDragging = true;
			}

			if (mDragging) {

				mLastY = y;

				// 越界处理,进行临界值控制
				if ((getScrollY() >= mTopViewHeight && dy < 0)
						|| (getScrollY() == 0 && dy > 0)) {
					// At either limit (fully hidden and moving up, or fully shown and moving down)
					// the layout stops consuming. A copy of the event turned into ACTION_DOWN is
					// dispatched on a later pass so the child starts its own gesture, and later
					// moves then reach the child through onInterceptTouchEvent.
					mIsSendToChild = true;
					final MotionEvent cancelEvent = MotionEvent
							.obtainNoHistory(ev);
					cancelEvent.setAction(MotionEvent.ACTION_DOWN);// 因为接下来的move全部不走onTouch了，靠的是onInercept然后子view收到，所以这里给一个DOWN获得焦点！

					post(new Runnable() {
								@Override
								public void run() {
									if (mIsSendToChild) {
										mIsSendToChild = false;
										dispatchTouchEvent(cancelEvent);// 重新分发，交给子view处理

									}
								}
							});

					return false;// 这一轮给child用，全部不消耗

				} else {
					// Moving the finger down (dy > 0) lowers scrollY and reveals the top; scrollTo
					// clamps the result.
					scrollBy(0, (int) (-dy));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mScrollListener != null)
				mScrollListener.onStickyTouchUp();
			mDragging = false;
			mIsSendToChild = false;
			mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
			int velocityY = (int) mVelocityTracker.getYVelocity();

			if (mStartY > y) {// 往上
				// Direction comes from the start point recorded in onInterceptTouchEvent, and
				// velocity is compared by magnitude only. With mTopViewHeight 500, a slow upward
				// release at scrollY 300 passes 300 >= 250 and animates 200 px to 500. A slow
				// downward release at 300 fails 300 <= 250 and also ends hidden, while one at 200
				// returns to 0.
				if (Math.abs(velocityY) > mAutomaticVelocity
						|| getScrollY() >= mTopViewHeight / 2) {
					mScroller.startScroll(0, getScrollY(), 0, mTopViewHeight
							- getScrollY(), mAutomaticDuration);
				} else {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(),
							mAutomaticDuration);
				}
			} else {
				if (Math.abs(velocityY) > mAutomaticVelocity
						|| getScrollY() <= mTopViewHeight / 2) {
					mScroller.startScroll(0, getScrollY(), 0, -getScrollY(),
							mAutomaticDuration);
				} else {
					mScroller.startScroll(0, getScrollY(), 0, mTopViewHeight
							- getScrollY(), mAutomaticDuration);
				}
			}
			invalidate();
			mVelocityTracker.clear();
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// onStickyTouchUp is delayed 200 ms and skipped if a new drag has begun by then.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (mScrollListener != null && !mDragging)
						mScrollListener.onStickyTouchUp();
				}
			}, 200);
			mIsSendToChild = false;
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 惯性滑动
	 * 
	 * @param velocityY
	 */
	public void fling(int velocityY) {
		// The y range 0 to mTopViewHeight keeps a fling within the same limits scrollTo enforces.
		mScroller.fling(0, getScrollY(), // start
				0, velocityY, // velocities
				0, 0, // x
				0, mTopViewHeight); // y
		invalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// 将滚动值限制在0到指定值之间
		if (y < 0) {
			y = 0;
		}
		if (y > mTopViewHeight) {
			y = mTopViewHeight;
		}
		// Listeners hear only real changes; while not dragging, for example during a snap
		// animation, each frame's change also fires onStickyTouchUp.
		if (y != getScrollY()) {
			super.scrollTo(x, y);
			if (mScrollListener != null) {
				mScrollListener.onStickyScrollChanged(x, y);
				if(!mDragging)
					mScrollListener.onStickyTouchUp();
			}
		}
		// Recomputed on every call, even when the position did not change.
		isTopHidden = getScrollY() == mTopViewHeight;
	}

	public boolean isTopHidden() {
		return isTopHidden;
	}

	@Override
	public void computeScroll() {
		// On each frame while the scroller runs, the layout moves to the scroller's position and
		// invalidates to request the next frame.
		if (mScroller.computeScrollOffset()) {

			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * 外部的监听回调
	 * 
	 * @param listener
	 */
	public void setOnScrollChangedListener(OnStickyScrollChangedListener listener) {
		mScrollListener = listener;
	}

	public interface OnStickyScrollChangedListener {
		/**
		 * Receives the new clamped scroll position from scrollTo, not a difference.
		 */
		public void onStickyScrollChanged(int deltaX, int deltaY);

		public void onStickyTouchUp();
	}

}
