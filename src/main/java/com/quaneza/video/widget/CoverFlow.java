/*
 * Lays out adapter views in one horizontal row around the content center and moves that row as it
 * scrolls. Each child gets a scale, rotation and alpha from one of four flow styles, and the child
 * nearest the center becomes the selection. layoutChildren places the selected item at the center
 * and then fills both sides. moveContent shifts every child, recycles the children that leave the
 * content area, and refills the side that was exposed. When item sizing is adjusted, onMeasure
 * runs adjustSize first. That call sets interval, slotWidth and slotHeight before any child is
 * made, so setAdjustItemSize or setItemSize has to be called before layout.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;

import com.quaneza.video.util.ReflectUtils;

public class CoverFlow extends CarouselView {
	public static final int FIX_HEIGHT_FILL_PARENT	= -1;
	public static final int FIX_HEIGHT_WRAP_CONTENT = -2;

	public static final int STYLE_CASCADE = 0;
	public static final int STYLE_3D = 1;
	public static final int STYLE_FLAT = 2;
	public static final int STYLE_CONCAVE = 3;

	public interface OnSelectionChangeListener {
		void onSelectionChange(int selection, View selectedView);
	}

	public interface OnSelectedChangeListener {
		void onSelectedChange(int selection, View selectedView);
	}

	/**
	 * Distance in pixels between the centers of neighbouring items. Every slot step uses it,
	 * unless the style is flat with part-show on. getPositionOf, getColumnCount and moveContent
	 * divide by it.
	 */
	protected int interval;
	protected int selection;
	/**
	 * Adapter positions of the leftmost and rightmost children. The value -1 means no child has
	 * been placed yet.
	 */
	protected int firstPosition;
	protected int lastPosition;
	protected View selectedView;
	private float mPerspectiveFactor = 1.2f;
	private int mFlowStyle;
	/**
	 * Set only by adjustSize, so it stays 0 when item sizes are fixed with setItemSize.
	 */
	private int mGap;
	private boolean isPartShowEnable;
	private int mItemMargin;
	protected OnSelectionChangeListener selectionChangeListener;
	protected OnSelectedChangeListener selectedChangeListener;
	
	private int mPortraitColumnCount;
	private int mLandscapeColumnCount;
	private boolean mAdjustItemSize;
	private float mItemAspectRatio;
	private int mPortraitModeGap;
	private int mLandscapeModeGap;
	
	public int getInterval(){
		return interval;
	}
	
	/**
	 * Used as the denominator in getZoomFactor. With a width of 1000 and the default factor of 1.2
	 * it is 1200, so a larger factor makes items shrink more slowly as they move away from the
	 * center.
	 */
	public int getGalleryWidth(){
		return (int) (getWidth() * mPerspectiveFactor);
	}
	
	public int getItemMargin(){
		return mItemMargin;
	}
	
	public boolean isPartShowEnable(){
		return isPartShowEnable;
	}
	
	public float getItemAspectRatio(){
		return mItemAspectRatio;
	}
	public int getPortraitColumnCount() {
		return mPortraitColumnCount;
	}
	
	public int getLandscapeColumnCount() {
		return mLandscapeColumnCount;
	}

	public int getItemWidth(){
		return slotWidth;
	}
	
	public int getItemHeight(){
		return slotHeight;
	}
	
	public boolean isAdjustItemSize() {
		return mAdjustItemSize;
	}
	
	public int getSelection() {
		return selection;
	}
	
	public boolean isRepeat() {
		return mIsRepeat;
	}
	
	public void setOnSelectionChangeListener(final OnSelectionChangeListener listener) {
		this.selectionChangeListener = listener;
	}

	public void setOnSelectedChangeListener(final OnSelectedChangeListener listener) {
		this.selectedChangeListener = listener;
	}
	
	/**
	 * Kept at 1 or more because interval is used as a divisor.
	 */
	public void setInterval(int interval) {
		this.interval = Math.max(1,interval);
	}
	
	public void setFlowStyle(int style){
		this.mFlowStyle = style;
	}
	
	public void setPartShowEnable(boolean enable){
		this.isPartShowEnable = enable;
	}
	
	public void setItemMargin(int margin){
		this.mItemMargin = margin;
	}
	
	public void setPerspectiveFactor(float factor){
		this.mPerspectiveFactor = factor;
	}

	public void setAdjustItemSize(boolean adjust,float aspectRatio,int perColumnCount, int landColumnCount, int gap) {
		setAdjustItemSize(adjust, aspectRatio, perColumnCount, landColumnCount, gap, gap);
	}
	
	/**
	 * Column counts below 1 are stored as 1, so adjustSize never divides by zero. Nothing else is
	 * stored when adjust is false.
	 */
	public void setAdjustItemSize(boolean adjust,float aspectRatio,int perColumnCount, int landColumnCount, int gapP, int gapL) {
		mAdjustItemSize = adjust;
		if (adjust) {
			mItemAspectRatio = aspectRatio;
			mPortraitColumnCount = perColumnCount > 1 ? perColumnCount : 1;
			mLandscapeColumnCount = landColumnCount > 1 ? landColumnCount : 1;
			mPortraitModeGap = gapP;
			mLandscapeModeGap = gapL;
		}
	}
	
	private boolean mIsRepeat = true;
	/**
	 * Turning repeat on disables the edge effect. Turning it off leaves the edge effect as it is.
	 */
	public void setRepeat(boolean repeat) {
		mIsRepeat = repeat;
		if (repeat) {
			setEdgeEffectEnabled(false);
		}
	}
	
	/**
	 * Fixes the slot size and makes the step between item centers equal to the item width. It also
	 * switches off adjusted sizing, so onMeasure takes the spec height instead.
	 */
	public void setItemSize(int width,int height) {
		mAdjustItemSize = false;
		this.slotWidth = width;
		this.slotHeight = height;
		interval = slotWidth;
	}
	
	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Static transformations make getChildStaticTransformation apply to each child. Enabling the
	 * children drawing order, through ReflectUtils, makes getChildDrawingOrder decide which child
	 * is drawn on top.
	 */
	private void init()
	{
		interval = 1;
		selection = -1;
		firstPosition = -1;
		lastPosition = -1;
		focusedPosition = -1;
		focusedView = null;
		setStaticTransformationsEnabled(true);
		if (Build.VERSION.SDK_INT >= 7)
		{
			ReflectUtils.invoke(Object.class, ViewGroup.class, "setChildrenDrawingOrderEnabled", new Class<?>[] { boolean.class }, this, new Object[] { true }, true);
		}
	}

	/**
	 * Scale factor of a child at the given horizontal offset from the content center.
	 */
	private float getZoomFactor(float offset) {
		// Cascade and 3D use 1 - |offset| / galleryWidth, so an offset of 300 with a gallery width
		// of 1200 gives 0.75. Concave grows with distance: it is 0.667 at the center and 1.0 at
		// 600 px. Any unknown style falls through to the cascade formula.
		float factor = 1.0f;
		switch (mFlowStyle) {
		default:
		case STYLE_CASCADE:
			factor =  1.0f - Math.abs(offset) / getGalleryWidth();
			break;
		case STYLE_3D:
			factor =  1 - Math.abs(offset) / getGalleryWidth();
			break;
		case STYLE_FLAT:
			factor =  1.0f;
			break;
		case STYLE_CONCAVE:
			factor = (1 + Math.abs(offset) / getGalleryWidth()) / 1.5f;
			break;
		}
	   return factor;
	}

	/**
	 * The selected-change listener fires only when the index actually changes, and it fires before
	 * the fields are updated. The selection-change listener fires on every call, including
	 * repeated layouts that pick the same index.
	 */
	protected void updateSelection(int newSelection, View newSelectedView)
	{
		if (newSelection != selection)
		{
			notifySelectedChange(newSelection, newSelectedView);
		}

		selection = newSelection;
		if (selectedView != null)
		{
			selectedView.setSelected(false);
		}

		selectedView = newSelectedView;
		if (selectedView != null)
		{
			selectedView.setSelected(true);
		}
		
		if (selectionIndicator != null) {
			selectionIndicator.setCount(getItemCount());
			selectionIndicator.setSelection(selection);
		}

		notifySelectionChange(selection, selectedView);
	}

	/**
	 * Picks the child whose center is closest to the content center. Because the comparison is
	 * strict, a tie keeps the leftmost candidate. The child's index becomes an adapter position by
	 * stepping from firstPosition with wrapIndex.
	 */
	private void selectCenter()
	{
		int count = getChildCount();
		if (count <= 0)
		{
			return;
		}

		int first = firstPosition;
		float minLength = (float) Integer.MAX_VALUE;
		float center = getContentCenterX();
		int centerPosition = first;
		View centerChild = getChildAt(0);

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			float delta = Math.abs(getCenterXOf(child) - center);
			if (delta < minLength)
			{
				minLength = delta;
				centerPosition = wrapIndex(firstPosition, i);
				centerChild = child;
			}
		}

		updateSelection(centerPosition, centerChild);
	}

	/**
	 * Adds views leftward one step at a time from a right edge. It stops when makeAndAddView
	 * returns null, which happens when the next child would lie fully left of the content or its
	 * position is invalid. Without repeat it also stops at position 0.
	 */
	private void fillLeft(float rightEdge) {
		float edge = rightEdge;
	
		while ((mIsRepeat || firstPosition != 0)) {
			if (mFlowStyle == STYLE_FLAT && isPartShowEnable) {
				edge -= slotWidth + mGap;
			} else {
				edge -= interval;
			}
			
			int pos = firstPosition == -1 ? 0 : wrapIndex(firstPosition, -1);
			if (makeAndAddView(edge, pos, true) == null) {
				break;
			}
		}
		
		// Without repeat, item 0 must not sit right of center. left + right is twice the child
		// center, so with left 100, right 300 and a content center of 150, the offset is (400 -
		// 300) >> 1 = 50, and the content shifts 50 px left.
		if ((!mIsRepeat) && firstPosition == 0) {
			// Need to correct firstPosition position
			View c = getChildAt(0);
			if (c != null) {
				int centerX = c.getLeft() + c.getRight();
				float contentCenterX = getContentCenterX();
				int offsetX = (centerX - (int) (contentCenterX * 2)) >> 1;
				if (offsetX > 0) {
					// shift to center the child					
					stopScroll(); // stop scrolling especially when flinging
					shiftContent(-offsetX);
				}
			}
		}
	}

	/**
	 * Mirror of fillLeft: steps rightward from a left edge and stops at the last item unless
	 * repeat is on.
	 */
	private void fillRight(float leftEdge) {
		float edge = leftEdge;
		while ((mIsRepeat || lastPosition != getItemCount() - 1)) {
			if (mFlowStyle == STYLE_FLAT && isPartShowEnable) {
				edge += slotWidth + mGap;
			} else {
				edge += interval;
			}
			
			int pos = lastPosition != -1 ? wrapIndex(lastPosition, 1) : 0;
			if (makeAndAddView(edge, pos, false) == null) {
				break;
			}
		}
		
		// Pulls the last item back to the center if its center lies left of the content center.
		// This keeps a gap from opening on the right.
		if ((!mIsRepeat) && lastPosition == getItemCount() - 1) {
			// Need to correct lastPosition position
			View c = getChildAt(getChildCount() - 1);
			if (c != null) {
				int centerX = c.getLeft() + c.getRight();
				float contentCenterX = getContentCenterX();
				int offsetX = ((int) (contentCenterX * 2) - centerX) >> 1;
				if (offsetX > 0) {
					// shift to center the child					
					stopScroll(); // stop scrolling especially when flinging
					shiftContent(offsetX);
				}
			}
		}
	}

	/**
	 * x is the center of the new child. The child is returned only after it is measured, laid out
	 * and added at the matching end, so the order of children always follows adapter order. The
	 * cast needs adapter views to carry CoverFlow.LayoutParams or no params at all.
	 */
	private View makeAndAddView(float x, int position, boolean isOnLeft)	{
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return null;
		}

		View recycled = obtainRecycledView();
		View child = adapter.getView(position, recycled, this);
		if (child == null) {
			return null;
		}
		
		child.setFocusable(false);
		// The recycled view is handed back when the adapter made a new view instead of reusing it.
		if (child != recycled) {
			recycleView(recycled);
		}
		
		LayoutParams lp = (LayoutParams)child.getLayoutParams();
		if (lp == null) {
			lp = (LayoutParams)generateDefaultLayoutParams();
		}
		// slotHeight may hold FIX_HEIGHT_FILL_PARENT or FIX_HEIGHT_WRAP_CONTENT. These equal
		// FILL_PARENT and WRAP_CONTENT, so the branches below resolve them.
		if (mAdjustItemSize) {
			lp.width = slotWidth;
			lp.height = slotHeight;
		}

		int childWidthSpec = 0;
		int childHeightSpec = 0;

		int w = 0;
		int h = 0;

		if (lp.width >= 0)
		{
			w = lp.width;
			childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		}
		else if (lp.width == LayoutParams.FILL_PARENT)
		{
			if (mFlowStyle == STYLE_FLAT && isPartShowEnable) {
				w = getContentWidth() - (mGap * 2 + mItemMargin * 2);
			} else {
				w = getContentWidth() - mGap;
			}
			childWidthSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		}
		else if (lp.width == LayoutParams.WRAP_CONTENT)
		{
			childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST);
		}
		else
		{
			childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		}

		if (lp.height >= 0)
		{
			h = lp.height;
			childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		else if (lp.height == LayoutParams.FILL_PARENT)
		{
			h = getContentHeight();
			childHeightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		}
		else if (lp.height == LayoutParams.WRAP_CONTENT)
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		}
		else
		{
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
		}

		child.measure(childWidthSpec, childHeightSpec);

		// A wrap-content size is known only after measuring, so w and h are read back here.
		if (lp.width == LayoutParams.WRAP_CONTENT)
		{
			w = child.getMeasuredWidth();
		}

		if (lp.height == LayoutParams.WRAP_CONTENT)
		{
			h = child.getMeasuredHeight();
		}

		int left, right, top, bottom;

		int keyCode;
		if (isOnLeft) {
			// Despite its name, left holds the child's right edge: x minus getLeft() plus half the
			// width. The child is dropped if it would lie fully left of the content area.
			left = (int)(x - getLeft() + (w / 2));
			if (left <= getContentLeft()) {
				recycleView(child);
				return null;
			}
			
			top = (getContentHeight() - h) / 2 + getPaddingTop();
			bottom = top + h;
			firstPosition = position;
			child.layout(left - w, top, left, bottom);
			addViewInLayout(child, 0, lp);
			keyCode = FOCUS_LEFT;

		} else {
			// Here right holds the child's left edge. The child is dropped if it starts at or
			// beyond the content's right edge.
			right = (int)(x - getLeft() - (w / 2));
			if (right >= getContentRight()) {
				recycleView(child);
				return null;
			}
			
			top = (getContentHeight() - h) / 2 + getPaddingTop();
			bottom = top + h;
			lastPosition = position;
			child.layout(right, top, right + w, bottom);	
			addViewInLayout(child, -1, lp);
			keyCode = FOCUS_RIGHT;
		}
		
		// When the child for the remembered focused position is rebuilt, focus moves onto the new
		// view, so focus survives recycling.
		if (-1 != focusedPosition && position == focusedPosition) {
			if (focusedView != null) {
				focusedView.setFocusable(false);
			}
			
			focusedView = child;
			focusedView.setFocusable(true);
			resetAutoplay();
			
			focusedView.requestFocus(keyCode);
		}

		return child;
	}

	/**
	 * Example: a width of 1080 with no padding and 3 columns gives an interval of 360. A gap of 20
	 * gives a slotWidth of 340, and a ratio of 0.75 then gives a slotHeight of 453. The return
	 * value is that height plus the vertical padding, or a sentinel that onMeasure resolves.
	 */
	public int adjustSize(int widSpecSize) {
		int gap = 0;
		int scrWidth = widSpecSize;
		// An orientation of 1 selects the portrait column count and gap. Any other value selects
		// the landscape ones.
		int orientation = updateOrientation(scrWidth);
		int columnCount;
		if (1 == orientation) {
			columnCount = mPortraitColumnCount;
			gap = mPortraitModeGap;
		} else {
			columnCount = mLandscapeColumnCount;
			gap = mLandscapeModeGap;
		}
		
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		
		interval = (scrWidth - paddingLeft - paddingRight) / columnCount;
		
		mGap = gap;
		if (mFlowStyle == STYLE_FLAT && isPartShowEnable) {
			slotWidth = interval - mGap * 2 - mItemMargin * 2;
		} else {
			slotWidth = interval - mGap;
		}

		if (mItemAspectRatio == -1) {
			// Fill the height of parent
			return slotHeight = FIX_HEIGHT_FILL_PARENT;
		}
		
		if (mItemAspectRatio == -2) {
			// Wrap the height of child views
			return slotHeight = FIX_HEIGHT_WRAP_CONTENT;
		}
		
		slotHeight = (int) (slotWidth / mItemAspectRatio);
		
		int extraSpac = paddingTop + paddingBottom;
		
		return slotHeight + extraSpac;
	}
	
	/**
	 * When sizes are fixed, the count can be fractional: a width of 1000 with an interval of 300
	 * gives 3.33.
	 */
	public float getColumnCount() {
		float columnCount = 1;
		if (mAdjustItemSize) {
			int orientation = updateOrientation(getWidth());
			if (1 == orientation) {
				columnCount = mPortraitColumnCount;
			} else {
				columnCount = mLandscapeColumnCount;
			}
		} else {
			columnCount = (float) getWidth() / interval;
		}
		return columnCount;
	}
	
	protected void notifySelectionChange(int selection, View selectedView)
	{
		if (selectionChangeListener != null)
		{
			selectionChangeListener.onSelectionChange(selection, selectedView);
		}
	}

	protected void notifySelectedChange(int selection, View selectedView)
	{
		if (selectedChangeListener != null)
		{
			selectedChangeListener.onSelectedChange(selection, selectedView);
		}
	}

	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Every transform rotates and scales about the child's center. The matrix is moved so the
	 * center sits at the origin, transformed, and moved back.
	 */
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		t.clear();

		float childCenter = getCenterXOf(child);
		float contentCenter = getContentCenterX();
		float distanceToCenter = childCenter - contentCenter;
		float zoomFactor = getZoomFactor(distanceToCenter);
		float alpha = 1.0F;

		switch (mFlowStyle) {
		case STYLE_CASCADE: {
			Matrix matrix = t.getMatrix();
			matrix.setScale(zoomFactor, zoomFactor, child.getWidth() >> 1, child.getHeight() >> 1);
	
			// Alpha falls from 1 at the center to 0 at a zoom of 0.5, which is half the gallery
			// width away. Lower values are clamped to 0 below.
			alpha = (zoomFactor - 0.5F) * 2.0F;
			break;
		}
		case STYLE_3D: {
			float rotationAngle = 90.0F;
			// Within one interval of the center, the angle grows linearly with distance, scaled by
			// the zoom at one interval. Beyond that, the angle is 90 degrees times the zoom.
			// Children on the right turn negatively.
			if (Math.abs(distanceToCenter) > interval)
			{
				int flag = (childCenter > getContentCenterX()) ? -1 : 1;
				rotationAngle *= zoomFactor * flag;
			}else{
				rotationAngle *= -distanceToCenter / interval * getZoomFactor(interval);
			}
	
			Matrix matrix = t.getMatrix();
			Camera camera = new Camera();
	
			camera.save();
			camera.translate(0.0F, 0.0F, 0.0F);
			camera.rotateY(rotationAngle);
			camera.getMatrix(matrix);
			camera.restore();
	
			matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
			matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
			matrix.postScale(zoomFactor, zoomFactor, child.getWidth() / 2, child.getHeight() / 2);
	
			alpha = (zoomFactor - 0.5F) * 2.0F;
			break;
		}
		case STYLE_FLAT:{
			break;
		}
		case STYLE_CONCAVE: {
			int flag = (childCenter > getContentCenterX()) ? -1 : 1;
			// At the center the zoom is 2/3, so the angle is (1.5 * 2/3 - 1) * 180 = 0. The
			// rotation grows as the zoom rises toward 1 further out.
			float rotationAngle = (1.5F * zoomFactor - 1) * 90 * 2;
	
			Matrix matrix = t.getMatrix();
			Camera camera = new Camera();
	
			camera.save();
			camera.translate(0.0F, 0.0F, 0.0F);
			camera.rotateY(rotationAngle * flag);
			camera.getMatrix(matrix);
			camera.restore();
	
			matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
			matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
			
			matrix.postScale(zoomFactor + 0.2f, zoomFactor + 0.2f, child.getWidth() / 2, child.getHeight() / 2);
			break;
		}
		}
		
		t.setAlpha(alpha > 0 ? alpha : 0);
		
		child.forceLayout();
		
		return true;
	}

	/**
	 * Draws from both ends inward, so the middle child is drawn last and appears on top. With 5
	 * children and the selection on the right side, the order is 0, 4, 1, 3, 2. The side the
	 * selection is on decides which end goes first.
	 */
	protected int getChildDrawingOrder(int childCount, int i) {
		boolean leftSide = false;

		if ((childCount == 0) || (selectedView == null))
		{
			return 0;
		}

		if (getCenterXOf(selectedView) < getContentCenterX())
		{
			leftSide = true;
		}

		if (i % 2 == 0)
		{
			return leftSide ? childCount - 1 - i / 2 : i / 2;
		}

		return leftSide ? i / 2 : childCount - 1 - (i / 2);
	}

	/**
	 * Returns the on-screen bounds after cascade-style zoom scaling, centered on the child. It
	 * returns null when no child has that index.
	 */
	protected Rect getChildRect(int position)
	{
		View child = getChildAt(position);
		Rect rect;

		if (child != null)
		{
			rect = new Rect();
			float x = getCenterXOf(child);
			float y = getCenterYOf(child);

			float distance = getContentCenterX() - x;
			float factor = getZoomFactor(distance);

			float w = child.getWidth() * factor;
			float h = child.getHeight() * factor;

			rect.left = (int)(x - w / 2.0F);
			rect.top = (int)(y - h / 2.0F);
			rect.right = (int)(x + w / 2.0F);
			rect.bottom = (int)(y + h / 2.0F);
		}
		else
		{
			rect = null;
		}

		return rect;
	}

	public int getItemCount()
	{
		return adapter == null ? 0 : adapter.getCount();
	}

	protected int getDistanceForSlots(int n)
	{
		if (mFlowStyle == STYLE_FLAT && isPartShowEnable) {
			return (slotWidth + mGap) * n;
		}
		return interval * n;
	}

	/**
	 * The pixel shift that brings the selected child's center to the content center. The value is
	 * positive when the child lies left of center.
	 */
	protected int getDistanceOnScrollIntoSlots()
	{
		if (selectedView == null)
		{
			return 0;
		}

		return (int)(getContentCenterX() - getCenterXOf(selectedView));
	}

	/**
	 * A fling always lands on a slot in the direction of the velocity. With an interval of 300, an
	 * offset of 40 and a negative velocity, the result is -300 + 40 = -260. A velocity of 0 just
	 * snaps.
	 */
	protected int distanceForVelocity(float velocity)
	{
		if (selectedView == null)
		{
			return 0;
		}

		int distance = (int)(getContentCenterX() - getCenterXOf(selectedView));

		if (velocity < 0)
		{
			return distance <= 0 ? distance : mFlowStyle == STYLE_FLAT && isPartShowEnable ? -slotWidth + distance : -interval + distance;
		}
		else if (velocity > 0)
		{
			return distance >= 0 ? distance : mFlowStyle == STYLE_FLAT && isPartShowEnable ? slotWidth + distance : interval + distance;
		}

		return getDistanceOnScrollIntoSlots();
	}

	protected int getPositionOf(View child)
	{
		if (child == null || selection == -1 || selectedView == null)
		{
			return -1;
		}

		// Counts whole intervals between this child and the selected one; an interval below 1 is
		// treated as 1 here.
		int offset = (child.getLeft() - selectedView.getLeft()) / Math.max(1, interval);
		return wrapIndex(selection, offset);
	}

	public void scrollIntoSlots(boolean animated)
	{
		if (selectedView == null)
		{
			return;
		}

		super.scrollIntoSlots(animated);
	}

	public void scrollIntoSlots(float velocity, boolean animated)
	{
		if (selectedView == null)
		{
			return;
		}

		super.scrollIntoSlots(velocity, animated);
	}
	/**
	 * With repeat on, the scroll takes the shorter way round. With 10 items, selection 8 and
	 * target 1, the direct distance is -7 and the way round is 1 + 10 - 8 = 3, so the scroll goes
	 * 3 slots forward. The final shift is the snap distance minus pos times interval.
	 */
	public void scrollToPosition(float whichPosition, boolean animated)
	{
		int distance = getDistanceOnScrollIntoSlots();

		float pos = whichPosition;
		if (-1 != selection) {
			if (whichPosition == selection) {
				pos = 0;
			} else if (mIsRepeat) {
				// Take the shorter way round when the items repeat
				float diffPos = whichPosition - selection;
				int count = getItemCount();
				float opPos;
				if (whichPosition <= selection) {
					opPos = whichPosition + count - selection;
				} else {
					opPos = whichPosition + (float) (-selection - count);
				}
				pos = (Math.abs(diffPos) <= Math.abs(opPos)) ? diffPos : opPos;
			} else {
				pos = whichPosition - selection;
			}
		}
		scrollUsingDistance(distance - (int) (pos * interval), animated);
	}

	/**
	 * Rebuilds from scratch: every child is recycled, then the selected item is placed at the
	 * content center. The isOnLeft call gives it a right edge of center + w/2. If that fails, for
	 * example with an empty adapter, the selection resets to -1.
	 */
	protected void layoutChildren(int l, int t, int r, int b)
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			recycleView(getChildAt(i));
		}
		removeAllViewsInLayout();

		if (-1 == selection) {
			selection = 0;
		}
		
		float center = getContentCenterX();
		View child = makeAndAddView(center, selection, true);

		if (child != null)
		{
			firstPosition = selection;
			lastPosition = selection;
			fillLeft(center);
			fillRight(center);
			updateSelection(selection, child);
		}
		else
		{
			selection = -1;
		}

		invalidate();
	}

	/**
	 * Shifts children by delta. It recycles the ones that fall fully outside on the trailing side,
	 * updates firstPosition and lastPosition, fills the side that was exposed, and reselects the
	 * center. The removed children are contiguous at one end, so a single removeViewsInLayout call
	 * covers them.
	 */
	protected void moveContent(int delta) {
		int childCount = getChildCount();
		if (childCount == 0) {
			return;
		}
		
		int limitedScrollAmount = getLimitedMotionScrollAmount(delta);
		// When the shift is clamped at an end, the running scroll is stopped so it does not keep
		// pushing.
		if (limitedScrollAmount != delta) {
			stopScroll();
			delta = limitedScrollAmount;
		}
		if (delta == 0) {
			return;
		}

		boolean isLeft = delta < 0;
		int visibleLeft = getContentLeft();
		int visibleRight = getContentRight();

		int lastIndex = childCount - 1;

		float firstCenter = getCenterXOf(getChildAt(0));
		float firstCenterOfVisible = firstCenter + delta;

		View last = getChildAt(lastIndex);
		float lastCenter = getCenterXOf(last);
		float lastCenterOfVisible = lastCenter + delta;

		int start = lastIndex;
		int count = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			child.offsetLeftAndRight(delta);

			if (isLeft) {
				if (child.getRight() <= visibleLeft) {
					start = 0; 
					count++;
					recycleView(child);
				}
			} else {
				if (child.getLeft() >= visibleRight) {
					start = Math.min(start, i);
					count++;
					recycleView(child);
				}
			}
		}

		removeViewsInLayout(start, count);

		if (isLeft) {
			firstPosition = wrapIndex(firstPosition, count);
			int extraStep = 0;
			View child = getChildAt(getChildCount() - 1);
			float position_x;
			if (child != null){
				position_x = getCenterXOf(child);
			} else {
				int visibleLeftEdge = getContentLeft();
				// All children left at once, so the positions skipped are derived from the old
				// last center. With that center at -1000, a content left of 0 and an interval of
				// 300, extraStep = (int)(3.33 - 0.5) = 2. Filling then restarts from -1000 + 600 =
				// -400.
				extraStep = (int) ((visibleLeftEdge - lastCenterOfVisible) / interval - 0.5f);
				firstPosition = wrapIndex(firstPosition, extraStep);
				lastPosition = wrapIndex(firstPosition, -1);
				position_x = lastCenterOfVisible + extraStep * interval;
			}
			fillRight(position_x);
		} else {
			lastPosition = wrapIndex(lastPosition, -count);
			int extraStep = 0;
			View child = getChildAt(0);
			float position_x;
			if (child != null){
				position_x = getCenterXOf(child);
			} else {
				int visibleRightEdge = getContentRight();
				extraStep = (int) ((firstCenterOfVisible - visibleRightEdge) / interval - 0.5f);
				lastPosition = wrapIndex(lastPosition, -extraStep);
				firstPosition = wrapIndex(lastPosition, 1);
				position_x = firstCenterOfVisible - extraStep * interval;
			}
			fillLeft(position_x);
		}
		
		selectCenter();

		invalidate();
	}
	/**
	 * Limits the scroll amount so that, without repeating, the first or last item
	 * does not move past the content center.
	 */
	private int getLimitedMotionScrollAmount(int amount) {
		// When repeat is on, the row has no ends to limit.
		if (mIsRepeat) {
			return amount;
		}
		boolean isLeft = amount < 0;
		// Leftward motion is cut once the last item reaches the center. With an amount of -100 and
		// the last center 50 px right of center, the result is -50. It is 0 if that item is
		// already at or left of the center.
		if (isLeft) {
			if (lastPosition != getItemCount() - 1) {
				return amount;
			}
			View child = getChildAt(getChildCount() - 1);
			
			int centerX = child.getLeft() + child.getRight();
			int delta = ((int) (getContentCenterX() * 2) - centerX) >> 1;
			int scrollAmount;
			if (delta > 0) {
				scrollAmount = 0;
			} else {
				scrollAmount = delta;
			}
			return Math.max(amount, scrollAmount);			
		} else {
			// Mirror case: rightward motion stops when item 0 reaches the center.
			if (this.firstPosition != 0) {
				return amount;
			}
			View child = getChildAt(0);
			
			int centerX = child.getLeft() + child.getRight();
			int delta = ((int) (getContentCenterX() * 2) - centerX) >> 1;
			int scrollAmount;
			if (delta < 0) {
				scrollAmount = 0;
			} else {
				scrollAmount = delta;
			}
			return Math.min(amount, scrollAmount);			
		}
	}
	
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		// Focus returns to the previously focused view only while it still overlaps the content
		// area. Otherwise the selected view takes focus.
		if (gainFocus && (getChildCount() > 0)) {
			// Remove reference that its new focus is out of the gallery scrolling content area.
			if (focusedView != null
					&& focusedView.getLeft() < getContentRight()
					&& focusedView.getRight() > getContentLeft()) {
				focusView(focusedView, direction);
			} else {
				focusView(selectedView, direction);
			}
		}
	}
	
	/**
	 * An unspecified width becomes 0. Sentinel heights from adjustSize take the spec size under
	 * AT_MOST. A computed height is capped by an AT_MOST spec, and an EXACTLY spec always wins.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
			widthSpecSize = 0;
		}
		
		int columnHeight;
		if (mAdjustItemSize) {
			columnHeight = adjustSize(widthSpecSize);
		} else {
			columnHeight = heightSpecSize;
		}
	
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			// already measure
			columnHeight = heightSpecSize;
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			if (columnHeight == LayoutParams.FILL_PARENT) {
				columnHeight = heightSpecSize;
			} else if(columnHeight == LayoutParams.WRAP_CONTENT){
				columnHeight = heightSpecSize;
			} else {
				columnHeight = Math.min(heightSpecSize, columnHeight);
			}
		} else if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
			columnHeight = columnHeight == LayoutParams.FILL_PARENT ? heightSpecSize : columnHeight;
		} else {
			columnHeight = 0;
		}
		setMeasuredDimension(widthSpecSize, columnHeight);
	}
	
	/**
	 * writeToParcel and the Parcel constructor must keep the same order: first the superclass
	 * data, then selectedPosition.
	 */
	static class SavedState extends CarouselView.SavedState {
		int selectedPosition;

		SavedState(Parcel in) {
			super(in);
			selectedPosition = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(selectedPosition);
		}

		public static final Parcelable.Creator<SavedState> CREATOR
				= new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
	
	/**
	 * Moves focus to the next child when one exists. Otherwise it scrolls one slot, with a
	 * negative count meaning rightward. focusedPosition advances in both cases, and the method
	 * reports the key as handled whenever a focused view exists.
	 */
	@Override
    protected boolean moveRight() {
    	if (focusedView == null) {
    		return false;
    	}
    	
    	focusedPosition = wrapIndex(focusedPosition, 1);
    	int index = indexOfChild(focusedView);
    
    	if (index < getChildCount() - 1) {
    		focusedView.setFocusable(false);
			focusedView = getChildAt(index + 1);
    		focusedView.setFocusable(true);
    		resetAutoplay();
    		
    		focusedView.requestFocus(FOCUS_RIGHT);
    	} else {
    		scrollSlots(-1, true);
    	}
    	
    	return true;
    }
    
    @Override
    protected boolean moveLeft() {
    	if (focusedView == null) {
    		return false;
    	}
    	
    	focusedPosition = wrapIndex(focusedPosition, -1);
    	int index = indexOfChild(focusedView);

    	if (index > 0) {
    		focusedView.setFocusable(false);
			focusedView = getChildAt(index - 1);
			focusedView.setFocusable(true);
    		resetAutoplay();
    		
    		focusedView.requestFocus(FOCUS_LEFT);
    	} else {
    		scrollSlots(1, true);
    	}
    	return true;
    }
	
	/**
	 * The type that makeAndAddView casts child layout params to.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(final Context c, final AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
	}

	/**
	 * Public addView calls are ignored, so children enter only from the adapter through
	 * addViewInLayout.
	 */
	public void addView(View child) { }

	public void addView(View child, int index, ViewGroup.LayoutParams params) { }

	public void addView(View child, int index, int width) { }

	public void addView(View child, ViewGroup.LayoutParams params) { }

	public void addView(View child, int index) { }
}
