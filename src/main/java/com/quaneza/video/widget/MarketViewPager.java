/*
 * Lets horizontally scrollable children and an optional external dispatcher take touches before
 * the pager swipes pages. Each touch first goes to the TouchDispatcher in screen coordinates; if
 * it is consumed, the pager and the current page's pull wrapper get a cancel. Otherwise
 * onInterceptTouchEvent feeds DOWN to the pager's own onTouchEvent. On MOVE it first asks the
 * registered interceptor views, through checkInterceptorViews, whether they claim the gesture, and
 * if none does it decides by direction, slop and speed. mLastMotionEvent holds the last event the
 * pager accepted, and isScrollEnd measures drag direction against it.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.quaneza.video.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 源代理市场首页容器 </br> 
 * 处理ListView水平滑动时和ViewPager的滑动事件冲突，模型图如下
 *  <pre>
 * ------------------------------------- 
 * | ViewPager | onInterceptTouchEvent |
 * -------------------------------------
 *       |                |       ^
 *       | 判断           |       |
 *       v                |       |
 *       ------------------       |
 *       | 需要拦截      |        |
 *       v                |       |
 * ------------------      |   ------------------------------
 * | childView(listview) | |   | super.onInterceptTouchEvent(event);
 * ------------------      |   ------------------------------
 *       |                v              ^    getActivity().dispatchTouchEvent(event);
 *       |        ------------------     |     ^      |
 *       v        | return true    |     |     |      v
 *      ------------------    ------------------------------
 *      | onTouchEvent  |     | super.dispatchTouchEvent     |
 *      |               |     |                              |
 *      ------------------    ------------------------------
 * 
 * </pre>
 *
 */
public class MarketViewPager extends ViewPager {

	/**
	 * Views that may claim MOVE events before the pager; entries whose parent is null are dropped
	 * during checkInterceptorViews.
	 */
	private List<View> mInterceptorViews;
	/**
	 * Null means no gesture is tracked: MOVE then never intercepts, and UP and CANCEL are not
	 * forwarded.
	 */
	private MotionEvent mLastMotionEvent = null;
	/**
	 * When null, dispatchTouchEvent goes straight to the superclass.
	 */
	private TouchDispatcher mTouchDispatcher;


	/**
	 * Touch事件派发器
	 */
	public interface TouchDispatcher {
		/**
		 * Receives a copy in screen coordinates; returning true consumes the event and cancels the
		 * pager's drag.
		 */
		boolean dispatchTouchEvent(MotionEvent motionEvent);
	}

	public MarketViewPager(Context context) {
		super(context);
		init(context);
	}

	public MarketViewPager(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}

	private void init(Context context) {
		this.setShowEdge(context, true);
		this.mInterceptorViews = new ArrayList<View>(16);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 获取Touch事件派发器
	 */
	public TouchDispatcher getTouchDispatcher() {
		return mTouchDispatcher;
	}

	/**
	 * 设置Touch事件派发器
	 */
	public void setTouchDispatcher(TouchDispatcher touchDispatcher) {
		this.mTouchDispatcher = touchDispatcher;
	}

	/**
	 * 添加拦截
	 */
	public void addInterceptorView(View view) {
		// Duplicates are ignored, so each view is checked at most once per event.
		if (!mInterceptorViews.contains(view)) {
			mInterceptorViews.add(view);
		}
	}

	/**
	 * 清空所有拦截View
	 */
	public void clearInterceptorViews(){
		if (mInterceptorViews != null) {
			mInterceptorViews.clear();
		}
	}


	/**
	 * 移除拦截
	 */
	public void removeInterceptorView(View view) {
		mInterceptorViews.remove(view);
	}

	/**
	 * 获取拦截的view
	 */
	protected List<View> getInterceptorView() {
		return mInterceptorViews;
	}


	/**
	 * 检查是否有拦截view需要处理此次事件
	 */
	protected boolean checkInterceptorViews(MotionEvent event) {
		// Returns on the first view that claims the event, so list order sets priority.
		for (int i = 0; i < mInterceptorViews.size(); i++) {
			View view = mInterceptorViews.get(i);
			if (view.getParent() == null) {
				// view已经被删除
				this.mInterceptorViews.remove(view);
				// Removal shifts later entries down, so the index steps back to avoid skipping the
				// next view.
				i -= 1;
				continue;
			}
			// Views implementing OnItemTouchListener decide for themselves; other views claim the
			// event while the touch is inside them and isScrollEnd reports false.
			if (view instanceof OnItemTouchListener) {
				if (((OnItemTouchListener) view).onInterceptTouchEvent2(event)) {
					return true;
				}

			} else {
				// 如果不是OnItemTouchListener 监听，则对滚动视图进行特殊处理
				// 在滑动区域中，不拦截滑动事件
				if (isTouchInView(event, view) ) {
					if (!isScrollEnd(event, view)) {
						return true;
					}

				}

			}
		}
		return false;
	}

	/**
	 * 判断view(即子listview,子view)是否首尾，true为尾端，即可以拦截区域滑动时间
	 */
	private boolean isScrollEnd(MotionEvent event, View view) {
		// With no recorded previous event the direction is unknown, so the view is treated as not
		// at its end and keeps the gesture.
		if ( (view == null) || (mLastMotionEvent == null) )
			return false;

		boolean  result = false;
		// 判断滑动方向
		// 向左滑动，dir>0; 右滑，dir<0
		float dir = mLastMotionEvent.getX() - event.getX();
		// isRight is true when x has decreased since the last accepted event, e.g. 300 then 250
		// gives dir 50.
		boolean isRight = (dir > 0 ? true : false);

		// 获取子视图
		View child = null;
		// Measures the first child, or the banner_scrollview descendant when the first child is
		// not a HorizontalScrollView and that id exists.
		if (view instanceof ViewGroup) {
			child = ((ViewGroup)view).getChildAt(0);
			if ( !(child instanceof HorizontalScrollView) ) {
				View bannerView = view.findViewById(R.id.banner_scrollview);
				if (bannerView != null) {
					child = bannerView;
				}
			}
		}

		if (child == null)
			return false;


		// 子视图窗口宽度
		int show_width = view.getMeasuredWidth();

		// 实际子视图宽度
		int child_width = child.getMeasuredWidth();

		// 滚动视图起始点位置
		int scroll_offset = view.getScrollX();

		// 滚动视图的padding
		int padding = view.getPaddingLeft() + view.getPaddingRight();

		// Content narrower than the viewport cannot scroll, so the pager may take the swipe;
		// otherwise the end is reached when scrollX equals content width minus viewport width plus
		// padding, e.g. 800 - 480 + 0 = 320.
		result = (show_width > child_width);
		if (!result) {
			result = ( isRight 				// 向右滑动
					&& (scroll_offset > 0) 		// 滚动起始点大于0
					&& ((child_width - show_width + padding) == scroll_offset) ); //子视图尾端
		}

		return result;

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mTouchDispatcher != null) {
			// The copy is shifted by this view's screen position, while the original event goes
			// unchanged to the superclass.
			MotionEvent offsetEvent = MotionEvent.obtain(event);
			int[] lacation = new int[2];
			getLocationOnScreen(lacation);
			offsetEvent.offsetLocation(lacation[0], lacation[1]);
			if (mTouchDispatcher.dispatchTouchEvent(offsetEvent)) {
				//取消遗漏的拖拽事件
				MotionEvent teEvent = MotionEvent.obtain(event);
				// A consumed event ends any drag already under way, so the pager and the
				// home_pull_wrapper in the current page each get a cancel copy.
				teEvent.setAction(MotionEvent.ACTION_CANCEL);
				this.onTouchEvent(teEvent); //发送事件到VIEWPAGE 自身
				sendEventToTarget(teEvent, this.getCurrentPage(),R.id.home_pull_wrapper);//发送事件到VIEEWPAGE 当前pager
				offsetEvent.recycle();
				teEvent.recycle();
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void sendEventToTarget(MotionEvent event,View sourceV,int targetID){
		// Does nothing when the source is null or holds no view with the target id; the target's
		// onTouchEvent is called directly, bypassing dispatch.
		if (sourceV!=null){
			View view=sourceV.findViewById(targetID);
			if (view!=null){
				view.onTouchEvent(event);
			}
		}
	}

	private int mTouchSlop;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// 是否拦截事件
		boolean isIntercept = false;
		// DOWN is never intercepted; it starts the pager's drag state and is recorded only if the
		// pager accepts it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (onTouchEvent(event)) {
				// ViewPager处理了按下事件时记录起点
				mLastMotionEvent = MotionEvent.obtain(event);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// 判断是否需要拦截
			if (checkInterceptorViews(event)) {
				// 向ViewPager发送取消事件
				if (mLastMotionEvent != null) {
					// An interceptor view claimed the move, so the pager's drag is cancelled and
					// the event is left to children.
					MotionEvent teEvent = MotionEvent.obtain(event);
					teEvent.setAction(MotionEvent.ACTION_CANCEL);
					onTouchEvent(teEvent);
				}
				isIntercept = false;
			}

			else if (mLastMotionEvent != null) {
				// Distances are measured from the last accepted event, which is the DOWN until the
				// pager accepts a move.
				float distanceX = event.getX() - mLastMotionEvent.getX();
				float distanceY = event.getY() - mLastMotionEvent.getY();
				// 当前Touch为水平滑动
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// 认为此次滑动切换pager
					if (Math.abs(distanceX) > (mLastMotionEvent.getAction() == MotionEvent.ACTION_DOWN ? mTouchSlop
							: 0)) {
						// Right after DOWN the move must exceed the touch slop, e.g. 12 px with an
						// 8 px slop intercepts; after an accepted move, any horizontal distance
						// does.
						if (onTouchEvent(event)) {
							mLastMotionEvent = MotionEvent.obtain(event);
							isIntercept = true;
						}
					}

					// 被认为是快速滑动
					else if ((Math.abs(distanceX)
							/ (event.getEventTime() - mLastMotionEvent
									.getEventTime()) > (mLastMotionEvent
							.getAction() == MotionEvent.ACTION_DOWN ? 100 : 0))) {
						// Below the slop, a move right after DOWN intercepts when its speed,
						// horizontal pixels per millisecond since the DOWN, exceeds 100; e.g. 6 px
						// in 2 ms gives 3 and does not.
						if (onTouchEvent(event)) {
							mLastMotionEvent = MotionEvent.obtain(event);
							isIntercept = true;
						}
					}
				} else {
					// 向ViewPager发送取消事件
					if (mLastMotionEvent != null) {
						// A mostly vertical move cancels the pager's drag and leaves the event to
						// children.
						MotionEvent teEvent = MotionEvent.obtain(event);
						teEvent.setAction(MotionEvent.ACTION_CANCEL);
						onTouchEvent(teEvent);
					}

					isIntercept = false;
				}
			} else {
				isIntercept = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Forwarding lets the pager finish its drag, and the reset stops a later MOVE from
			// being measured against this gesture.
			if (mLastMotionEvent != null) {
				// 发送UP消息给viewpager
				onTouchEvent(event);
				// 直接将mLastMotionEvent置为空
				mLastMotionEvent = null;
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mLastMotionEvent != null) {
				// 发送cancel消息给viewpager视图
				onTouchEvent(event);
				// 直接将mLastMotionEvent置为空
				mLastMotionEvent = null;

			}
		}
		// Only the slop and speed branches return true.
		return isIntercept;
	}

	public interface OnItemTouchListener {
		/**
		 * Return true to keep the event for this view and stop the pager from taking the gesture.
		 */
		boolean onInterceptTouchEvent2(MotionEvent event);
	}

	/**
	 * 判断touch事件是否落在view内
	 */
	public static boolean isTouchInView(MotionEvent event, View view) {
		// Both sides use screen coordinates and the edges are inclusive, so a touch on the right
		// or bottom border counts as inside.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		float mx = event.getRawX();
		float my = event.getRawY();
		return mx >= location[0] && mx <= location[0] + view.getWidth()
				&& my >= location[1] && my <= location[1] + view.getHeight();
	}

}
