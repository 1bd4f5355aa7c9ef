/*
 * A grid whose editable items can be reordered by dragging. A long press enters delete mode and
 * lifts the pressed cell. In delete mode, a touch that moves past a small slop also lifts the
 * cell. The lifted cell is shown as a scaled bitmap in a separate overlay window that follows the
 * finger while the real cell is hidden. Neighbouring cells animate into shifted slots as the
 * finger passes editable targets. On release the adapter swaps the start and drop positions and
 * its current item is re-pointed. Throughout a drag the enclosing QuaneZaScrollView is kept from
 * intercepting touches, and item clicks are routed through this grid's own handlers.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.adapter.DragAdapter;

public class DragGrid extends GridView implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {

	/**
	 * Notified by onDeleteModeChange only when the mode actually flips.
	 */
	public interface DeleteModeChangeListener {
		/**
		 * notify the delete mode change
		 * 
		 * @param isInDeleteMode
		 *            true if in delete mode, false means not in delete mode
		 */
		void onDeleteModeChange(boolean isInDeleteMode);
	}

	public DragGrid(Context context) {
		super(context);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Field initializers have already run, so the spacing of 30 set here replaces the field's 15;
	 * registering this as the superclass listener lets the public override keep the caller's
	 * listener for onItemClick to forward.
	 */
	public void init(Context context) {
		mHorizontalSpacing = 30;
		mTempOutTransformation = new Transformation();
		super.setOnItemClickListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down point is kept twice: downX/downY, and windowX/windowY, which prepare4StartDrag
		// uses for the finger's offset inside the cell.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			windowX = (int) ev.getX();
			windowY = (int) ev.getY();

			// Outside delete mode the long-click listener is reinstalled on every down, so it
			// captures the current press.
			if (!mInDeleteMode) {
				setOnItemClickListener(ev);
			} else if (mInDeleteMode && pointToPosition(downX, downY) > 0) {
				mQuaneZaScrollView.setEnableInterceptTouchEvent(false);
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The scroll view is looked up once by id from the root view; stopDrag and the intercept
		// logic depend on it.
		if (null == mQuaneZaScrollView) {
			mQuaneZaScrollView = (QuaneZaScrollView) getRootView().findViewById(
					R.id.editChannelLayout);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (null != dragImageView && startPosition != AdapterView.INVALID_POSITION) {
			int action = ev.getAction();
			int tmpX = (int) ev.getX();
			int tmpY = (int) ev.getY();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				windowX = (int) ev.getX();
				downY = (int) ev.getY();
				windowY = (int) ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The overlay follows raw screen coordinates, while reordering uses grid-local
				// ones.
				onDrag(tmpX, tmpY, (int) ev.getRawX(), (int) ev.getRawY());
				if (!isMoving) {
					onMove2(tmpX, tmpY);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// Release order: re-show the drop item, remove the overlay, let ancestors
				// intercept again, then commit the swap once.
				onDrop(tmpX, tmpY);
				stopDrag();
				requestDisallowInterceptTouchEvent(false);

				performExchange();
				break;
			default:
				break;
			}
		} else if (null == dragImageView && mInDeleteMode) {
			int tmpX = (int) ev.getX();
			int tmpY = (int) ev.getY();
			// Integer.MIN_VALUE marks that no anchor is recorded; the first DOWN sets it.
			if (mTouchDownX < 0 && mTouchDownY < 0
					&& MotionEvent.ACTION_DOWN == ev.getAction()) {
				mTouchDownX = tmpX;
				mTouchDownY = tmpY;
			} else if (mTouchDownX >= 0 && mTouchDownY >= 0
					&& MotionEvent.ACTION_MOVE == ev.getAction()) {
				// Slop test, e.g. a down at (100,50) gives the rect 90..110 by 40..60, and Rect
				// excludes its right and bottom edges, so a move to (110,50) is already outside
				// and starts a drag.
				mTempRect.left = mTouchDownX - TOUCH_DOWN_OFFSET;
				mTempRect.top = mTouchDownY - TOUCH_DOWN_OFFSET;
				mTempRect.right = mTouchDownX + TOUCH_DOWN_OFFSET;
				mTempRect.bottom = mTouchDownY + TOUCH_DOWN_OFFSET;
				if (!mTempRect.contains(tmpX, tmpY)) {
					// The anchor is cleared so a gesture can start at most one drag this way.
					mTouchDownX = Integer.MIN_VALUE;
					mTouchDownY = Integer.MIN_VALUE;
					// The dragged cell is the one under the current point, not under the down
					// point.
					int position = pointToPosition((int) ev.getX(),
							(int) ev.getY());
					if (position != AdapterView.INVALID_POSITION) {
						downX = tmpX;
						downY = tmpY;
						windowX = tmpX;
						windowY = tmpY;
						prepare4StartDrag(tmpX, tmpY, position);
					}
				}
			}

			if (MotionEvent.ACTION_UP == ev.getAction()) {
				mTouchDownX = Integer.MIN_VALUE;
				mTouchDownY = Integer.MIN_VALUE;
				stopDrag();
			}
		}
		// Always handed to GridView so normal click and long-click detection keep working.
		return super.onTouchEvent(ev);
	}

	/**
	 * The overlay's top-left is the raw point minus the grip offset, e.g. raw (400,600) with
	 * offset (30,25) gives (370,575), so the cell stays under the same spot of the finger.
	 */
	private void onDrag(int x, int y, int tmpX2, int tmpY2) {
		if (dragImageView != null) {
			windowParams.alpha = 0.6f;
			windowParams.x = tmpX2 - win_view_x;
			windowParams.y = tmpY2 - win_view_y;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
	}

	private void onDrop(int x, int y) {
		DragAdapter adapter = getAdapter();

		adapter.setShowDropItem(true);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Despite its name, installs a long-click listener that enters delete mode and starts a drag
	 * at the captured event's coordinates.
	 */
	public void setOnItemClickListener(final MotionEvent event) {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Delete mode is entered before the editability check, so a long press on a
				// non-editable item still switches modes but returns false.
				onDeleteModeChange(true);

				int x, y;
				x = (int) event.getX();
				y = (int) event.getY();
				return prepare4StartDrag(x, y, position);
			}
		});
	}

	private boolean prepare4StartDrag(int x, int y, int position) {
		DragAdapter adapter = getAdapter();
		if (adapter.getItem(position) != null && adapter.getItem(position).isEditable()) {
			startPosition = position;
			dropPosition = startPosition;
			// Children are indexed from the first visible position, so the adapter position is
			// converted to a child index.
			ViewGroup rowView = (ViewGroup) getChildAt(startPosition
					- getFirstVisiblePosition());
			TextView txtView = (TextView) rowView
					.findViewById(R.id.text_item);
			txtView.setSelected(true);
			txtView.setEnabled(false);

			itemHeight = rowView.getHeight();
			itemWidth = rowView.getWidth();
			itemTotalCount = getCount();

			// Rows are rounded up, e.g. 10 items in 4 columns give 2 rows with remainder 2, so 3
			// rows.
			int n = itemTotalCount / nColumns;
			Remainder = itemTotalCount % nColumns;
			if (Remainder != 0) {
				nRows = n + 1;
			} else {
				nRows = n;
			}
			if (startPosition != -1) {
				// Grip offset of the finger inside the cell, e.g. a down at (130,75) on a cell at
				// (100,50) gives (30,25).
				win_view_x = windowX - rowView.getLeft();
				win_view_y = windowY - rowView.getTop();

				dragItemView = rowView;

				// The cache is destroyed before being re-enabled so the snapshot reflects the cell
				// as it is now.
				rowView.destroyDrawingCache();
				rowView.setDrawingCacheEnabled(true);
				Bitmap dragBitmap = Bitmap.createBitmap(rowView.getDrawingCache());
				// The overlay is first placed from grid-local x,y; the first move repositions it
				// from raw coordinates.
				startDrag(dragBitmap, x, y);
				hideDropItem();

				// The source cell is hidden so only the floating copy is seen.
				rowView.setVisibility(View.INVISIBLE);
				isMoving = false;
				requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		return false;
	}

	/**
	 * Any earlier overlay is removed first, and the exchange flag is reset so the coming release
	 * commits once.
	 */
	public void startDrag(Bitmap dragBitmap, int x, int y) {
		stopDrag();
		mIsPerformExchange = false;

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - win_view_x;
		windowParams.y = y - win_view_y;

		// Scaled by dragScale, e.g. a 200x100 bitmap gives a 240x120 window.
		windowParams.width = (int) (dragScale * dragBitmap.getWidth());
		windowParams.height = (int) (dragScale * dragBitmap.getHeight());

		// Not focusable or touchable, so touches keep reaching the grid while the overlay floats
		// above it.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(dragBitmap);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	/**
	 * Re-enables interception by the scroll view on every call, even when no overlay exists.
	 */
	private void stopDrag() {
		mQuaneZaScrollView.setEnableInterceptTouchEvent(true);

		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size makes the grid measure its full content height inside a
		// scroll view; shifting right by 2 keeps the size within MeasureSpec's size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void hideDropItem() {
		getAdapter().setShowDropItem(false);
	}

	private void onMove2(int x, int y) {

        //get the position of dragView
		int tempPosition = pointToPosition(x, y);
		// Moves over no cell, over the last drop target, or onto a non-editable item change
		// nothing.
		if (tempPosition == AdapterView.INVALID_POSITION
				|| tempPosition == dropPosition) {
			return;
		} else if (getAdapter().getItem(tempPosition) == null
				|| !getAdapter().getItem(tempPosition).isEditable()) {
			return;
		}

		// Moving back, cells from the target up to before the start slide one slot forward; moving
		// ahead, e.g. start 2 and target 5, cells 3, 4 and 5 slide onto slots 2, 3 and 4; all
		// others animate back to their own slot.
		for (int i = 0; i < getChildCount(); i++) {
			if (tempPosition < startPosition) {
				if (i >= tempPosition && i < startPosition) {
					animatedFromTo(i, i + 1);
				} else {
					animatedFromTo(i, i);
				}
			} else if (tempPosition == startPosition) {
				if (i != startPosition) {
					animatedFromTo(i, i);
				}
			} else if (tempPosition > startPosition) {
				if (i > startPosition && i <= tempPosition) {
					animatedFromTo(i, i - 1);
				} else {
					animatedFromTo(i, i);
				}
			}
		}

		// The dragged cell is hidden again after the animations are set up.
		ViewGroup moveView = (ViewGroup) getChildAt(startPosition
				- getFirstVisiblePosition());
		moveView.setVisibility(View.INVISIBLE);
		dropPosition = tempPosition;
	}

	/**
	 * Builds a translation whose values are relative to the view's own size.
	 */
	public Animation getMoveAnimation(float toXValue, float toYValue) {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				toXValue, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, toYValue);
		// For example, a toXValue of 1 moves the view one of its own widths; fill-after keeps it
		// there once the 300 ms animation ends.
		anim.setFillAfter(true);
		anim.setDuration(300);
		return anim;
	}

	/**
	 * Builds an absolute translation moving fromView onto toView's place,
	 * starting from fromView's current animated offset; null if already there.
	 */
	public Animation getMoveAnimation(View fromView, View toView) {
		float mFromDeltaXValue = 0, mToDeltaXValue = 0, mFromDeltaYValue = 0, mToDeltaYValue = 0;

		float[] xy = new float[2];
		getFromValue(fromView, xy);
		mFromDeltaXValue = xy[0];
		mFromDeltaYValue = xy[1];

		// The target offset is toView's position relative to fromView's layout position.
		toView.getHitRect(mTempRect);
		mToDeltaXValue = mTempRect.left - fromView.getLeft();
		mToDeltaYValue = mTempRect.top - fromView.getTop();
		// distance
		if (Math.abs(mFromDeltaXValue - mToDeltaXValue) < 1
				&& Math.abs(mFromDeltaYValue - mToDeltaYValue) < 1) {
			return null;
		}

		TranslateAnimation anim = new TranslateAnimation(
				Animation.ABSOLUTE, mFromDeltaXValue, 
				Animation.ABSOLUTE, mToDeltaXValue, 
				Animation.ABSOLUTE,	mFromDeltaYValue, 
				Animation.ABSOLUTE, mToDeltaYValue);
		anim.setFillAfter(true);
		anim.setDuration(300);
		return anim;
	}

	/**
	 * Reads the translation of the view's current animation at its drawing time; with fill-after,
	 * a finished shift still reports its end offset, and no animation gives (0,0).
	 */
	private void getFromValue(View targetView, float[] xy) {
		float fromDeltaXValue = 0;
		float fromDeltaYValue = 0;
		float[] values = new float[9];
		Animation preAnim = targetView.getAnimation();
		if (preAnim != null) {
			targetView.getAnimation().getTransformation(
					targetView.getDrawingTime(), mTempOutTransformation);
			mTempOutTransformation.getMatrix().getValues(values);
			fromDeltaXValue = fromDeltaXValue + values[Matrix.MTRANS_X];
			fromDeltaYValue = fromDeltaYValue + values[Matrix.MTRANS_Y];
		}
		xy[0] = fromDeltaXValue;
		xy[1] = fromDeltaYValue;
	}

	/**
	 * Non-null while a drag is in progress; onTouchEvent and onItemClick test this.
	 */
	private View dragImageView = null;
	private ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;

	private int holdPosition;
	/**
	 * Last valid target of the drag; compared with startPosition on release.
	 */
	private int dropPosition;
	/**
	 * Adapter position of the dragged item; set to the drop position after each swap.
	 */
	private int startPosition;
	/**
	 * Fixed column count, used only for the row count.
	 */
	private int nColumns = 4;
	private int nRows;
	private int Remainder;

	public int downX;
	public int downY;
	public int windowX;
	public int windowY;
	private int win_view_x;
	private int win_view_y;

	private AdapterView.OnItemClickListener mItemClickListener;

	private boolean mInDeleteMode;
	private DeleteModeChangeListener mDeleteModeChangeListener;

	private String LastAnimationID;
	private int itemTotalCount;

	private int itemWidth;
	private int itemHeight;

	private Transformation mTempOutTransformation; //for animation
	private boolean isMoving = false;
	private static final int TOUCH_DOWN_OFFSET = 10;

	private QuaneZaScrollView mQuaneZaScrollView;

	private double dragScale = 1.2; //Drag png's scale
	private int mHorizontalSpacing = 15; //distance between columns
	private int mVerticalSpacing = 15;
	/**
	 * Shared scratch rect for hit tests, animation targets and the slop test; its values never
	 * outlive one call.
	 */
	private Rect mTempRect = new Rect();
	private int currentPosition = -1;
	/**
	 * Slop anchor for delete-mode drags; MIN_VALUE means unset.
	 */
	private int mTouchDownX = Integer.MIN_VALUE;
	private int mTouchDownY = Integer.MIN_VALUE;
	
	/**
	 * Ensures performExchange commits at most once per drag; startDrag clears it.
	 */
	private boolean mIsPerformExchange;

	/**
	 * Takes adapter positions; cells that are off screen are skipped, and a null animation leaves
	 * the current one running.
	 */
	public void animatedFromTo(int fromPosition, int toPosition) {
		int firstVisiblePosition = getFirstVisiblePosition();
		View fromView = getChildAt(fromPosition - firstVisiblePosition);
		View toView = getChildAt(toPosition - firstVisiblePosition);

		if (fromView == null || toView == null) {
			return;
		}
		Animation moveAnimation = getMoveAnimation(fromView, toView);
		if (moveAnimation != null) {
			fromView.startAnimation(moveAnimation);
		}
	}

	private synchronized void performExchange() {
		if (!mIsPerformExchange) {
			mIsPerformExchange = true;

			// A swap happens only when the item actually moved and both positions are valid.
			if (startPosition != dropPosition && startPosition >= 0 && dropPosition >= 0) {
				DragAdapter adapter =  getAdapter();
				//keep the current item pointing at the same entry after the move
				int currentItem = adapter.getCurrentItem();
				// Current item follows the data, e.g. start 1, drop 4, current 3 gives 2; start 5,
				// drop 2, current 3 gives 4; a current item equal to the start moves to the drop
				// position.
				if (startPosition == currentItem) {
					currentPosition = dropPosition;
				} else if (startPosition < currentItem && currentItem <= dropPosition) {
					currentPosition = currentItem - 1;
				} else if (startPosition > currentItem && currentItem >= dropPosition) {
					currentPosition = currentItem + 1;
				} else {
					currentPosition = currentItem;
				}
				// -1 means no current item, so the adapter is left alone.
				if(currentPosition != -1)
					adapter.setCurrentItem(currentPosition);
				
				adapter.exchange(startPosition, dropPosition);
				
				// Start now equals drop, so a repeated call would see no move.
				startPosition = dropPosition; 
			} 
			isMoving = false;
		}
	}
	
	@Override
	public int pointToPosition(int x, int y) {
		Rect frame = mTempRect;
		final int count = getChildCount();
		// Scans from the last child and skips only GONE views, so the invisible dragged cell still
		// counts as a hit.
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			child.getHitRect(frame);
			if (frame.contains(x, y)) {
				return getFirstVisiblePosition() + i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// Clicks are ignored during a drag; the tag marks delete mode (1) or clears it for the
		// forwarded listener.
		if (null == dragImageView && null != mItemClickListener) {
			if(mInDeleteMode) {
				view.setTag(1);
			} else {
				view.setTag(null);
			}
			mItemClickListener.onItemClick(adapterView, view, position, id);
		}
	}

	@Override
	public DragAdapter getAdapter() {
		return (DragAdapter) super.getAdapter();
	}

	/**
	 * The adapter must be a non-null DragAdapter; it sends its views' clicks to onClick.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		((DragAdapter) adapter).setOnClickListener(this);
	}

	/**
	 * Does nothing when the mode is unchanged; otherwise it notifies the listener, then resets the
	 * adapter's hold position and mode.
	 */
	public void onDeleteModeChange(boolean isInDeleteMode) {
		if(isInDeleteMode == this.mInDeleteMode) {
			return ;
		} else {
			this.mInDeleteMode = isInDeleteMode;
		}
		if (null != this.mDeleteModeChangeListener) {
			mDeleteModeChangeListener
					.onDeleteModeChange(this.mInDeleteMode);
		}
		getAdapter().initHoldPosition();
		getAdapter().onModeChange(mInDeleteMode);
	}

	public boolean isInDeleteMode() {
		return this.mInDeleteMode;
	}

	public void setOnDeleteModeChangeListener(
			DeleteModeChangeListener deleteModeChangeListener) {
		this.mDeleteModeChangeListener = deleteModeChangeListener;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.mItemClickListener = listener;
	}

	/**
	 * Only acts in delete mode; the clicked view's tag must hold a numeric adapter position, and
	 * that position is forwarded as both position and id.
	 */
	@Override
	public void onClick(View v) {
		if (mInDeleteMode && null != mItemClickListener) {
			int position = Integer.valueOf(v.getTag().toString());
			View view = getChildAt(position - getFirstVisiblePosition());
			view.setTag(1);
			mItemClickListener.onItemClick(this, view, position, position);
		}
	}

}
