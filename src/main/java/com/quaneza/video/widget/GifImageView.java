/*
 * Plays an animated GIF decoded into a Movie, drawing the frame for the current playback time
 * scaled to a target size and centred in the view, and falls back to normal ImageView drawing when
 * no movie is set. A movie can come from an XML attribute, a resource id, a byte array, a cache
 * tag or a Movie object. While playing, onDraw derives the frame time from uptime modulo the
 * duration, draws it and posts the next invalidation 100 ms later. Pausing freezes
 * mCurrentAnimationTime, and resuming moves mMovieStart back so playback continues from there. The
 * mVisible flag gates every redraw request and is updated by layout, visibility callbacks and a
 * screen broadcast receiver registered while attached.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.quaneza.video.R;
import com.quaneza.video.control.ImageMemCache;
import com.quaneza.video.util.LogUtils;

import java.io.InputStream;

@SuppressLint("AppCompatCustomView")
public class GifImageView extends ImageView {
    private static final int ANIM_DURATION = 300;
    /**
     * Cycle length in ms used when the movie reports a duration of 0, so the modulo in
     * updateAnimationTime never divides by zero.
     */
    private static final int DEFAULT_MOVIEW_DURATION = 1000;
    /**
     * Delay in ms between frame redraws while playing, giving about ten frames per second.
     */
    private static final int REFRESH_PERIOD = 100;
    /**
     * Target size in px that the movie is drawn at; a value of -1 makes onMeasure take the view's
     * own measured size instead.
     */
    private int mMeasuredMovieHeight;
    private int mMeasuredMovieWidth;
    private Movie mMovie;
    private int mMovieResourceId;
    /**
     * Uptime at which the cycle counts as started; 0 means not started, and the next played frame
     * sets it to the current time.
     */
    private long mMovieStart;
    /**
     * Playback position in ms within one cycle; it is kept while paused so that resuming continues
     * from it.
     */
    private int mCurrentAnimationTime = 0;
    /** 图片的初始X轴缩放比 */
    private float mScaleWidth = 1;
    /** 图片的初始Y轴缩放比 */
    private float mScaleHeight = 1;
    /** View距离顶部的距离 */
    private float mTop;
    /** View距离左边的距离 */
    private float mLeft;
    /**
     * Intrinsic movie size; a width of 0 tells onMeasure to derive the scale from screen density.
     */
    private int mMovieWidth = 0;
    private int mMovieHeight = 0;
    /** 屏幕是否亮着 */
    private boolean mVisible = true;
    /** 是否注册了屏幕开关监听器 */
    private boolean mReceiverRegister = false;
    /** 是否暂停 */
    private boolean mPaused = false;
    /** 是否需要重新测量 */
    private boolean mNeedMeasure = true;
    /** 始终需要重新测量 */
    private boolean mAlwaysMeasure = false;
    /**
     * Cleared by setAnim after the entrance animation starts, so the animation runs once unless a
     * caller sets it again.
     */
    public boolean isAnim = true;// 是否要执行动画
    private AnimationSet mAnimSet;
    private Context mContext;

    public interface onMovieDrawingListener {
        void onDrawn();
    }

    public GifImageView(Context context) {
        this(context, null);
    }

    public GifImageView(Context context, AttributeSet attribute) {
        this(context, attribute, 0);
    }

    public GifImageView(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
        setViewAttributes(context, attribute, defStyle);
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(Context context, AttributeSet attribute, int defStyle) {
        mContext = context;
        // Forces software rendering for this view so the Movie drawing in onDraw goes to a
        // software canvas.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Attribute index 0 holds the GIF resource (-1 when absent) and index 1 the initial paused
        // state.
        TypedArray array = context.obtainStyledAttributes(attribute, R.styleable.GifMoviewView, defStyle, R.style.Widget_GifMoviewView);
        mMovieResourceId = array.getResourceId(0, -1);
        mPaused = array.getBoolean(1, false);
        array.recycle();
        if (mMovieResourceId != -1) {
            // Only the movie is set here, so the first onMeasure computes its size from screen
            // density.
            mMovie = Movie.decodeStream(getResources().openRawResource(mMovieResourceId));
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // Setting the GIF that is already showing only changes the plain image and keeps it playing.
        if (mMovie != null && resId == mMovieResourceId)
            return;

        // Resetting the start makes a newly chosen movie begin at its first frame.
        mMovieStart = 0;
        mMovie = null;

        if (resId > 0) {
            try {
                InputStream is = getResources().openRawResource(resId);
                mMovieResourceId = resId;
                mMovie = Movie.decodeStream(is);
                if (mMovie != null) {
                    // The same stream is decoded again as a bitmap only to read a width and height
                    // as the target draw size, and the bitmap is then freed.
                    Bitmap movieBitmap = BitmapFactory.decodeStream(is);
                    mMeasuredMovieWidth = movieBitmap.getWidth();
                    mMeasuredMovieHeight = movieBitmap.getHeight();
                    movieBitmap.recycle();
                    requestLayout();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike setMovie, this always assigns and re-measures, even for the movie already shown.
     */
    public void resetMovie(Movie movie) {
        mMovie = movie;
        measureMovie();
    }

    public void setMovie(Movie movie) {
        if (mMovie == null || mMovie != movie) {
            mMovie = movie;
            measureMovie();
        }
    }

    public Movie getMovie() {
        return mMovie;
    }

    /**
     * 跳到某一进度
     *
     * @param lProgress 进度位置
     */
    public void setMovieTime(int lProgress) {
        // While paused this frame is what gets drawn; while playing, the next updateAnimationTime
        // overwrites it from mMovieStart.
        mCurrentAnimationTime = lProgress;
        invalidate();
    }

    /**
     * 设置成GIF
     *
     * @param movieByteArray GIF的字节数据byte{}数组
     */
    public void setMovieByteArray(byte[] movieByteArray) {
        // Only the movie is replaced; sizes and scales are not recomputed.
        mMovie = Movie.decodeByteArray(movieByteArray, 0, movieByteArray.length);
        invalidate();
    }

    /**
     * 通过Tag加载GIF
     *
     * @param tag Tag
     * @return 是否设置成功
     */
    public boolean setMovieByteDrawable(Object tag) {
        boolean result = false;
        // Returns true only when the cache has a movie for the tag that differs from the current
        // one; otherwise the view is left unchanged.
        Movie movie = ImageMemCache.getGifIcon(tag);
        if (movie != null && mMovie != movie) {
            mMovie = movie;
            measureMovie();
            result = true;
        }

        return result;
    }

    private void measureMovie() {
        if (mMovie != null) {
            mMovieWidth = mMovie.width();
            mMovieHeight = mMovie.height();
            // Scale is target size over intrinsic size, e.g. target 300 px and movie 200 px gives
            // 1.5.
            mScaleWidth = (float) mMeasuredMovieWidth / (float) mMovieWidth;
            mScaleHeight = (float) mMeasuredMovieHeight / (float) mMovieHeight;
        }

        requestLayout();
        invalidate();

        setAnim();
    }

    private void setAnim() {
        // The animation set is built once and reused: alpha 0.3 to 1 and scale 0.8 to 1 about the
        // centre over 300 ms.
        if (isAnim && mMovie != null) {
            isAnim = false;// 播放完之后动画没了
            if (mAnimSet == null) {
                mAnimSet = new AnimationSet(true);
                ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
                mAnimSet.addAnimation(alphaAnim);
                mAnimSet.addAnimation(scaleAnim);
                mAnimSet.setDuration(300);
            }
            // Clearing first lets a restart replace an animation that is still running.
            clearAnimation();
            setAnimation(mAnimSet);
            mAnimSet.start();

        }
    }

    /**
     * 暂停GIF
     *
     * @param gifPaused 是否暂停
     */
    public void setPaused(boolean gifPaused) {
        // Does nothing if the state is unchanged or no movie is loaded, so a pause requested
        // before loading is not stored.
        if (mPaused == gifPaused)
            return;

        if (mMovie == null)
            return;

        mPaused = gifPaused;

        // Rebase so that now minus start equals the saved position, e.g. paused at 400 ms and
        // resumed at uptime 10000 gives start 9600, and the next frame is at 400.
        if (!gifPaused)
            mMovieStart = android.os.SystemClock.uptimeMillis() - mCurrentAnimationTime;

        invalidateView();
    }

    public void setAlwaysMeasure(boolean always) {
        mAlwaysMeasure = always;
    }

    /**
     * GIF是暂停状态
     */
    public boolean isPaused() {
        return mPaused;
    }

    /**
     * Fixes the target size and switches onMeasure to ordinary ImageView measuring; passing -1
     * lets that measured size be used as the target.
     */
    public void setGifViewParams(int width, int height) {
        mMeasuredMovieWidth = width;
        mMeasuredMovieHeight = height;
        mNeedMeasure = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is sized exactly to the target, ignoring the specs. On first use the scale is
        // density / 1.5, e.g. density 3.0 gives 2, so a 100x50 movie becomes 200x100.
        if (mMovie != null && mNeedMeasure) {
            if (mMovieWidth == 0) {
                mMovieWidth = mMovie.width();
                mMovieHeight = mMovie.height();
                mScaleWidth = mScaleHeight = (float) (getResources().getDisplayMetrics().density / 1.5);
                mMeasuredMovieWidth = (int) (mMovieWidth * mScaleWidth);
                mMeasuredMovieHeight = (int) (mMovieHeight * mScaleHeight);
            }
            setMeasuredDimension(mMeasuredMovieWidth, mMeasuredMovieHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Scales are recomputed from the measured size only when always-measure is set or the
            // target is still -1.
            if (mAlwaysMeasure || mMeasuredMovieWidth == -1 || mMeasuredMovieHeight == -1) {
                mMeasuredMovieWidth = getMeasuredWidth();
                mMeasuredMovieHeight = getMeasuredHeight();
                mScaleWidth = (float) mMeasuredMovieWidth / (float) mMovieWidth;
                mScaleHeight = (float) mMeasuredMovieHeight / (float) mMovieHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Centres the movie by splitting the leftover space, e.g. view 500 px and target 300 px
        // gives left 100; the offset is negative when the target is larger.
        mLeft = (getWidth() - mMeasuredMovieWidth) / 2.0f;
        mTop = (getHeight() - mMeasuredMovieHeight) / 2.0f;
        mVisible = getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
        } else {
            // Each played frame posts the next invalidation, forming the redraw loop. The loop
            // stops while mVisible is false because invalidateView then skips the redraw, and a
            // visibility change that calls invalidateView starts it again.
            if (!mPaused) {
                updateAnimationTime();
                drawMovieFrame(canvas);
                postDelayed(invalidateTask, REFRESH_PERIOD);
            } else {
                drawMovieFrame(canvas);
            }
        }
    }

    @SuppressLint("NewApi")
    private void invalidateView() {
        // Redraws are requested only while the view and the screen count as visible.
        if (mVisible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            invalidateView();
        }
    };

    /**
     * 更新播放时间
     */
    private void updateAnimationTime() {
        long now = android.os.SystemClock.uptimeMillis();

        // 如果没有开始，开始时间为当前
        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        // 获取GIF的总时间
        int dur = mMovie.duration();

        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }

        // 下次的播放时间
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawMovieFrame(Canvas canvas) {
        mMovie.setTime(mCurrentAnimationTime);
        canvas.save();
        // Because the canvas is scaled, offsets are divided by the scale so the frame lands at
        // mLeft and mTop in view pixels, e.g. left 100 at scale 2 is drawn at 50.
        canvas.scale(mScaleWidth, mScaleHeight);
        mMovie.draw(canvas, mLeft / mScaleWidth, mTop / mScaleHeight);
        canvas.restore();
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        mVisible = screenState == SCREEN_STATE_ON;
        invalidateView();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        mVisible = visibility == VISIBLE;
        invalidateView();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Records window visibility without requesting a redraw, unlike the other visibility
        // callbacks.
        mVisible = visibility == VISIBLE;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The flag prevents a second registration; the receiver stays registered until the view is
        // detached.
        if (!mReceiverRegister) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);

            try {
                getContext().registerReceiver(mReceiver, filter);
                mReceiverRegister = true;
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mReceiverRegister) {
            try {
                getContext().unregisterReceiver(mReceiver);
                // The flag is cleared only when unregistering succeeds.
                mReceiverRegister = false;
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen off stops the redraw loop; user present, sent after unlock, restarts it.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                mVisible = false;
                invalidateView();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                mVisible = true;
                invalidateView();
            }
        }
    };

    /**
     * 判断是否被Touch
     *
     * @param ev MotionEvent
     * @return 是否被Touch
     */
    public boolean contains(MotionEvent ev) {
        // Hit test in raw screen coordinates, with the left and top edges inclusive and the right
        // and bottom edges exclusive.
        if (ev == null)
            return false;

        int[] location = new int[2];
        getLocationOnScreen(location);
        int x1 = location[0];
        int x2 = location[0] + getWidth();
        int y1 = location[1];
        int y2 = location[1] + getHeight();

        return ev.getRawX() >= x1 && ev.getRawX() < x2 && ev.getRawY() >= y1 && ev.getRawY() < y2;
    }
}
