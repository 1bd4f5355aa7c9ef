/*
 * Draws a layered image view: a background, then either a foreground or a fallback default
 * drawable clipped to the padded area, then a cover and a decor, each stretched over the view.
 * Setters store the drawables and request layout and redraw. onMeasure sizes the view from the
 * largest intrinsic drawable size unless the size is exact, and records the view and content
 * rectangles that onDraw relies on. Setting a foreground or decor with animation stores a start
 * time, and onDraw then fades the foreground in over 300 ms with an easing curve, optionally
 * shrinking bounds, and keeps reposting redraws until alpha reaches 1. In round mode the
 * foreground is painted through a bitmap shader as a rounded rectangle.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.quaneza.video.util.GraphicUtils;
import com.quaneza.video.util.LogUtils;

public class IconView extends View {
	
	/**
	 * Sentinel start time meaning no fade is running; both alpha functions return 1 when they see
	 * it.
	 */
	public static final long NULL_TIME = -0x7fffffffffffffffL;
	/**
	 * Shrinks every drawn rectangle inward while a fade is in progress.
	 */
	public static final int FLAG_PLAY_SCALE_ANIMATION = 1;
	/**
	 * When set, the default drawable fills the content rectangle (or the setScaleSize box) instead
	 * of being drawn at its intrinsic size, centred.
	 */
	public static final int FLAG_SCALE_DEFAULT_ICON = 0x10;
	/**
	 * When set, onMeasure replaces the content rectangle with an aspect-preserving fit of the
	 * foreground's intrinsic size.
	 */
	public static final int FLAG_SCALE_DEFAULT_SIZE = 0x100;

	/**
	 * Fade length in milliseconds.
	 */
	private static final int FADE_IN_DURATION = 300;
	private static final boolean FADE_IN_ENABLED = true;


	/**
	 * -1 marks "no resource"; the stored ids let repeated calls with the same id skip reloading.
	 */
	private int mResDefault = -1;
	private int mResBackground = -1;
	private int mResCover = -1;
	private Drawable mDrbDefault;
	public Drawable mDrbForeground;
	private Drawable mDrbBackground;
	private Drawable mDrbCover;
	private Drawable mDrbDecor;
	/**
	 * Content rectangle with origin 0,0, because onDraw translates the canvas by the padding
	 * before using it.
	 */
	private Rect mRawForegroundBounds = new Rect(0,0,0,0);;
	private Rect mRawViewBounds = new Rect(0,0,0,0);;

	/**
	 * Enables the alpha computation in onDraw; once 300 ms have passed the computed alpha stays at
	 * 1, so a finished fade draws normally.
	 */
	private boolean mFadeIn;
	private long mFadeInStartTime;
	
	/**
	 * Set when a frame finishes at full alpha; only read in the animated decor branch.
	 */
	private boolean animationed = false;

	// styles
	private int mStyles = FLAG_PLAY_SCALE_ANIMATION | FLAG_SCALE_DEFAULT_ICON;
	private int mScaleWidth = 0;
	private int mScaleHeight = 0;
	
	/**
	 * Only consulted when FLAG_SCALE_DEFAULT_ICON is set.
	 */
	private boolean mUseScaleSize = false;
	
	private boolean isRound = false;
	
	//用于绘制圆角
	private Paint mPaint;
	
	public boolean hasForeground() {
		return mDrbForeground != null;
	}
	
	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconView(Context context) {
		super(context);
	}
	
	/**
	 * Has to be set before setForegroundDrawable, since that is where the shader is built.
	 */
	public void setRoundDrawble(boolean isRound){
		this.isRound = isRound;
	}

	/**
	 * Sets or clears the given bits, e.g. clearing FLAG_SCALE_DEFAULT_ICON turns 0x11 into 0x01;
	 * nothing is invalidated, so the change shows on the next measure or draw.
	 */
	public void setStyle(int styles, boolean enable) {
		if (enable) {
			mStyles |= styles;
		} else {
			mStyles &= ~styles;
		}
	}

	/**
	 * Null clears the default; an unchanged id returns early; a failed lookup resets both fields
	 * so the next call retries.
	 */
	public void setDefaultResource(Integer id) {
		if (id == null) {
			mResDefault = -1;
			mDrbDefault = null;
			requestLayout();
			invalidate();
			return;
		}
		if (mResDefault == id) {
			return;
		}
		mResDefault = id;
		try {
			mDrbDefault = getResources().getDrawable(id);
		} catch (Exception e) {
			LogUtils.e("Unable to find resource: " + id, e);
			mDrbDefault = null;
			mResDefault = -1;
		}
		requestLayout();
		invalidate();
	}

	public void setForegroundDrawable(Drawable drawable) {
		setForegroundDrawable(drawable, false);
	}

	
	/**
	 * Stores the background directly, bypassing setBackgroundDrawable's equality check and the
	 * reset of mResBackground.
	 */
	public void setForegroundDrawable(Drawable drawable,
			Drawable bckdrawable, boolean needAnim) {
		mDrbBackground = bckdrawable;
		setForegroundDrawable(drawable, needAnim);
	}
	
	public void setForegroundDrawable(Drawable drawable, boolean needAnim) {
		// Same instance returns early, so re-setting the current drawable never restarts the fade.
		if (mDrbForeground == drawable) {
			return;
		}
		mDrbForeground = drawable;
		
		if(drawable != null){
			//圆角显示，需要设置BitmapShader
			if(isRound){
				if(mPaint == null){
					mPaint = new Paint();
					mPaint.setAntiAlias(true);
				}
				
				// The shader scale is the larger of the width and height ratios so the bitmap
				// covers the view; e.g. a 200x100 view with a 100x100 bitmap gives max(2, 1) = 2,
				// and the overflow is cut by the rounded rectangle.
				Bitmap bitmap = GraphicUtils.drawableToBitmap(drawable);
				BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				
				//需要对图片做缩放处理，使图片铺满View
				float scaleX = getWidth()*1.0f/bitmap.getWidth();
				int scaleY = getHeight();
				float sale = Math.max(scaleX, scaleY*1.0f/bitmap.getHeight());
				Matrix matrix = new Matrix();
				matrix.setScale(sale, sale);
				shader.setLocalMatrix(matrix);
				mPaint.setShader(shader);
			}
		}
		
		// fade-in animation
		if (needAnim && FADE_IN_ENABLED) {
			if (mDrbForeground != null) {
				mFadeIn = true;
				mFadeInStartTime = System.currentTimeMillis();
			} else {
				mFadeIn = false;
				mFadeInStartTime = NULL_TIME;
			}
		} else {
			mFadeInStartTime = NULL_TIME;
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Shares the foreground's fade timer, so an animated decor restarts the foreground fade; the
	 * decor itself is drawn without alpha.
	 */
	public void setDecorDrawable(Drawable drawable, boolean needAnim) {
		mDrbDecor = drawable;

		// fade-in animation
		if (needAnim && FADE_IN_ENABLED) {
			if (mDrbDecor != null) {
				mFadeIn = true;
				mFadeInStartTime = System.currentTimeMillis();
			} else {
				mFadeIn = false;
				mFadeInStartTime = NULL_TIME;
			}
		} else {
			mFadeInStartTime = NULL_TIME;
		}
		requestLayout();
		invalidate();
	}

	/**
	 * Unlike the animated overload, leaves the fade state untouched and skips an identical
	 * instance.
	 */
	public void setDecorDrawable(Drawable drawable) {
		if (mDrbDecor == drawable) {
			return;
		}
		mDrbDecor = drawable;
		requestLayout();
		invalidate();
	}

	/**
	 * Returning false sends onDraw down the plain decor branch.
	 */
	public boolean decorAnimEnabled() {
		return false;
	}
	
	/**
	 * Neither requests layout nor redraws; the box is read on the next onDraw.
	 */
	public void setScaleSize(int scaleWith, int scaleHeight, boolean useScale){
		mScaleWidth = scaleWith;
		mScaleHeight = scaleHeight;
		mUseScaleSize = useScale;
	}

	/**
	 * Loads into this view's own mBackground layer, not the View background. The id is recorded
	 * after setBackgroundDrawable resets it to -1, even when loading failed, so the same id is not
	 * retried.
	 */
	public void setBackgroundResource(int id) {
		if (mResBackground == id) {
			return;
		}
		try {
			Drawable drawable = getResources().getDrawable(id);
			setBackgroundDrawable(drawable);
		} catch (Exception e) {
			LogUtils.e("Unable to find resource: " + id, e);
		}
		mResBackground = id;
		requestLayout();
		invalidate();
	}

	public void setBackgroundColor(int color) {
		setBackgroundDrawable(new ColorDrawable(color));
	}
	
	public void setBackgroundDrawable(Drawable drawable) {
		if (drawable == mDrbBackground) {
			return;
		}
		// Clearing the id lets a later setBackgroundResource with the previous id load again.
		mResBackground = -1;
		mDrbBackground = drawable;
		requestLayout();
		invalidate();
	}

	public void setCoverResource(int id) {
		if (mResCover == id) {
			return;
		}
		mResCover = id;
		try {
			mDrbCover = getResources().getDrawable(id);
		} catch (Exception e) {
			LogUtils.e("Unable to find resource: " + id, e);
			mDrbCover = null;
			mResCover = -1;
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;

		//
		// Determine how big the view wants to be
		//

		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			int maxIntrinsicWidth = 0;
			if (mDrbBackground != null) {
				maxIntrinsicWidth = Math.max(maxIntrinsicWidth,
						mDrbBackground.getIntrinsicWidth());
			}
			if (mDrbForeground != null) {
				maxIntrinsicWidth = Math.max(maxIntrinsicWidth,
						mDrbForeground.getIntrinsicWidth());
			}
			if (mDrbDefault != null) {
				maxIntrinsicWidth = Math.max(maxIntrinsicWidth,
						mDrbDefault.getIntrinsicWidth());
			}
			if (mDrbDecor != null) {
				maxIntrinsicWidth = Math.max(maxIntrinsicWidth,
						mDrbDecor.getIntrinsicWidth());
			}
			if (mDrbCover != null) {
				maxIntrinsicWidth = Math.max(maxIntrinsicWidth,
						mDrbCover.getIntrinsicWidth());
			}
			width = maxIntrinsicWidth;
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(widthSize, width);
			}
		}

		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			int maxIntrinsicHeight = 0;
			if (mDrbBackground != null) {
				maxIntrinsicHeight = Math.max(maxIntrinsicHeight,
						mDrbBackground.getIntrinsicHeight());
			}
			if (mDrbForeground != null) {
				maxIntrinsicHeight = Math.max(maxIntrinsicHeight,
						mDrbForeground.getIntrinsicHeight());
			}
			if (mDrbDefault != null) {
				maxIntrinsicHeight = Math.max(maxIntrinsicHeight,
						mDrbDefault.getIntrinsicHeight());
			}
			if (mDrbDecor != null) {
				maxIntrinsicHeight = Math.max(maxIntrinsicHeight,
						mDrbDecor.getIntrinsicHeight());
			}
			if (mDrbCover != null) {
				maxIntrinsicHeight = Math.max(maxIntrinsicHeight,
						mDrbCover.getIntrinsicHeight());
			}
			height = maxIntrinsicHeight;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(heightSize, height);
			}
		}

		// These rectangles are only updated here, so onDraw depends on a prior measure pass.
		mRawViewBounds.set(0, 0, width, height);
		// E.g. width 100 with padding 10 on both sides gives a content width of 80.
		mRawForegroundBounds.set(0, 0, width
				- getPaddingLeft() - getPaddingRight(), height
				- getPaddingTop() - getPaddingBottom());

		// Fits the foreground by the smaller scale; e.g. area 80x80 and image 160x80 give scale
		// 0.5, half sizes 40 and 20, so the rect becomes (0,20,80,60) around centre (40,40).
		if ((mStyles & FLAG_SCALE_DEFAULT_SIZE) == FLAG_SCALE_DEFAULT_SIZE) {
			if (mDrbForeground != null) {
				final int centerX = mRawForegroundBounds.centerX();
				final int centerY = mRawForegroundBounds.centerY();
				int areaW = mRawForegroundBounds.width();
				int areaH = mRawForegroundBounds.height();
				final int imgW0 = mDrbForeground.getIntrinsicWidth();
				final int imgH0 = mDrbForeground.getIntrinsicHeight();
				final int left;
				final int top;
				final int right;
				final int bottom;
				final float scaleW = areaW / (float) imgW0;
				final float scaleH = areaH / (float) imgH0;
				if (scaleW <= scaleH) {
					top = (int) (imgH0 * scaleW / 2f + 0.5);// rounding
					bottom = (int) (imgH0 * scaleW / 2f + 0.5);
					left = (int) (imgW0 * scaleW / 2f + 0.5);
					right = (int) (imgW0 * scaleW / 2f + 0.5);
				} else {
					top = (int) (imgH0 * scaleH / 2f + 0.5);
					bottom = (int) (imgH0 * scaleH / 2f + 0.5);
					left = (int) (imgW0 * scaleH / 2f + 0.5);
					right = (int) (imgW0 * scaleH / 2f + 0.5);
				}
				mRawForegroundBounds.set(centerX - left,
						centerY - top, centerX + right, centerY + bottom);
			}
		}

		setMeasuredDimension(width, height);
	}

	/**
	 * Reused on every frame instead of being allocated per draw.
	 */
	private Rect scaledViewBounds = new Rect();
	private Rect scaledForegroundBounds = new Rect();
	private Rect scaledDefaultBounds = new Rect();

	// alpha: linear
	public float computeLinearFactor() {
		float alpha;
		final long startTime = mFadeInStartTime;
		if (startTime != NULL_TIME) {
			// Calculate and store the current animation alpha
			long time = System.currentTimeMillis();
			float frac = (time - mFadeInStartTime) / (float) FADE_IN_DURATION;
			alpha = frac > 1 ? 1.0f : frac < 0 ? 0.0f : frac;
		} else {
			alpha = 1.0f;
		}
		return alpha;
	}

	// alpha: deccelerate
	public float computeDeccelerateFactor() {
		float alpha;
		final long startTime = mFadeInStartTime;
		if (startTime != NULL_TIME) {
			int current = (int) (System.currentTimeMillis() - mFadeInStartTime);
			if (current < 0) {
				alpha = 0.0f;
			} else if (current > FADE_IN_DURATION) {
				alpha = 1.0f;
			} else {
				alpha = 2.0f * current / FADE_IN_DURATION - (float) current * current / (1.0f * FADE_IN_DURATION * FADE_IN_DURATION);
			}
		} else {
			alpha = 1.0f;
		}
		return alpha;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		final boolean useDefaultIconScale = (mStyles & FLAG_SCALE_DEFAULT_ICON) == FLAG_SCALE_DEFAULT_ICON;
		if (mDrbDefault != null) {
			// Intrinsic size centred using halves from >>1, so an odd size loses one pixel.
			if (!useDefaultIconScale) {
				final int centerX = mRawForegroundBounds.centerX();
				final int centerY = mRawForegroundBounds.centerY();
				final int left = mDrbDefault.getIntrinsicWidth() >> 1;
				final int top = mDrbDefault.getIntrinsicHeight() >> 1;
				final int right = left;
				final int bottom = top;
				scaledDefaultBounds.set(centerX - left, centerY - top, centerX
						+ right, centerY + bottom);
			}else{
				if(mUseScaleSize){
					final int centerX = mRawForegroundBounds.centerX();
					final int centerY = mRawForegroundBounds.centerY();
					final int left = mScaleWidth >> 1;
					final int top = mScaleHeight >> 1;
					final int right = left;
					final int bottom = top;
					scaledDefaultBounds.set(centerX - left, centerY - top, centerX
							+ right, centerY + bottom);
					// Side effect: background, cover and decor are then drawn over the content
					// rectangle instead of the full view until the next measure.
					mRawViewBounds.set(mRawForegroundBounds);
				}else{
					scaledDefaultBounds.set(mRawForegroundBounds);
				}
			}
		}

		// alpha
		float alpha;
		// Alpha is only computed while mFadeIn is set; otherwise everything draws at full opacity
		// with raw bounds.
		if (mFadeIn) {
			alpha = computeDeccelerateFactor();

			// scale animation
			if ((mStyles & FLAG_PLAY_SCALE_ANIMATION) == FLAG_PLAY_SCALE_ANIMATION) {
				// Inset is 10% of each dimension at alpha 0 and none at alpha 1; e.g. a 200-wide
				// view at alpha 0.75 uses factor 0.025, i.e. 5 px per side.
				float factor = 0.1f * (1.0f - alpha);
				final int vbX = (int) (factor * mRawViewBounds.width());
				final int vbY = (int) (factor * mRawViewBounds.height());
				scaledViewBounds.set(mRawViewBounds.left + vbX,
						mRawViewBounds.top + vbY,
						mRawViewBounds.right - vbX,
						mRawViewBounds.bottom - vbY);
				final int fbX = (int) (factor * mRawForegroundBounds.width());
				final int fbY = (int) (factor * mRawForegroundBounds.height());
				scaledForegroundBounds.set(mRawForegroundBounds.left + fbX,
						mRawForegroundBounds.top + fbY,
						mRawForegroundBounds.right - fbX,
						mRawForegroundBounds.bottom - fbY);
				if (scaledDefaultBounds != null) {
					final int dbX = (int) (factor * scaledDefaultBounds.width());
					final int dbY = (int) (factor * scaledDefaultBounds.height());
					scaledDefaultBounds.set(scaledDefaultBounds.left + dbX,
							scaledDefaultBounds.top + dbY,
							scaledDefaultBounds.right - dbX,
							scaledDefaultBounds.bottom - dbY);
				}
			} else {
				scaledViewBounds.set(mRawViewBounds);
				scaledForegroundBounds.set(mRawForegroundBounds);
			}
		} else {
			alpha = 1.0f;
			scaledViewBounds.set(mRawViewBounds);
			scaledForegroundBounds.set(mRawForegroundBounds);
		}

		// background
		if (mDrbBackground != null) {
			mDrbBackground.setBounds(scaledViewBounds);
			mDrbBackground.draw(canvas);
		}

		// foreground
		final int sc = canvas.getSaveCount();
		canvas.save();
		canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY()
				+ getPaddingTop(),
				getScrollX() + getRight() - getLeft() - getPaddingRight(),
				getScrollY() + getBottom() - getTop() - getPaddingBottom());

		// left, top
		canvas.translate(getPaddingLeft(), getPaddingTop());

		if (mDrbForeground != null) {
			//如果需要绘制圆角图片
			if(isRound && (mPaint != null)){
				mPaint.setAlpha((int) (255 * alpha));
				//圆角矩形，使用scaledForegroundBounds
				RectF rect = new RectF(scaledForegroundBounds);
				canvas.drawRoundRect(rect, 60, 60, mPaint);
			} else {
				mDrbForeground.setAlpha((int) (255 * alpha));
				mDrbForeground.setBounds(scaledForegroundBounds);
				mDrbForeground.draw(canvas);
			}
		} else if (mDrbDefault != null) {
			mDrbDefault.setBounds(scaledDefaultBounds);
			mDrbDefault.draw(canvas);
		}
		canvas.restoreToCount(sc);

		// cover
		if (mDrbCover != null) {
			mDrbCover.setBounds(scaledViewBounds);
			mDrbCover.draw(canvas);
		}

		// decor
		if (mDrbDecor != null) {
			if (decorAnimEnabled()) {
				canvas.save();
				if (!animationed) {
					canvas.clipRect(scaledViewBounds.left,
							scaledViewBounds.top, scaledViewBounds.right,
							scaledViewBounds.bottom);
					mDrbDecor.setBounds(scaledViewBounds);
					mDrbDecor.setAlpha((int) (255 * alpha));
				}
				mDrbDecor.draw(canvas);
				canvas.restore();
			} else {
				mDrbDecor.setBounds(scaledViewBounds);
				mDrbDecor.draw(canvas);
			}
		}

		// Each partly faded frame schedules another draw, which is what advances the animation.
		if (alpha != 1.f) {
			postInvalidate();
		} else {
			animationed = true;
		}
	}

	public void setAnimationed(boolean animationed) {
		this.animationed = animationed;
	}

	@Override
	protected void drawableStateChanged() {
		int[] state = getDrawableState();
		if (mDrbBackground != null && mDrbBackground.isStateful()) {
			mDrbBackground.setState(state);
		}
		if (mDrbDefault != null && mDrbDefault.isStateful()) {
			mDrbDefault.setState(state);
		}
		if (mDrbForeground != null && mDrbForeground.isStateful()) {
			mDrbForeground.setState(state);
		}
		if (mDrbDecor != null && mDrbDecor.isStateful()) {
			mDrbDecor.setState(state);
		}
		if (mDrbCover != null && mDrbCover.isStateful()) {
			mDrbCover.setState(state);
		}
		invalidate();
	}
}
