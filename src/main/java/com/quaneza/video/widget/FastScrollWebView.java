/*
 * Wraps a WebView and an overlaid Button, which acts as a draggable fast-scroll thumb, in an
 * AbsoluteLayout. As the page scrolls, the inner WebView's onOverScrolled moves the thumb in
 * proportion. onScrollChanged shows it once the finger has moved and the content is at least twice
 * the view's height. Touches on the thumb are intercepted, and onTouchEvent maps the thumb's
 * position back to a web scroll offset. After each finger lift, detectPositionTask polls the
 * offset on a background executor until it stops changing, then hides the thumb through the
 * handler.
 */
package com.quaneza.video.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.quaneza.video.async.net.CommonTaskExecutor;
import com.quaneza.video.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class FastScrollWebView extends AbsoluteLayout {

	private WebView mWebView;
	private Button mBtnFastScroll;
	/**
	 * True when the current gesture began on the thumb; only then do moves drag it.
	 */
	private boolean isMoved = false;
	/**
	 * Last offset seen by detectPositionTask; read and written on the executor thread and kept
	 * across runs.
	 */
	private int prePosition = -1;
	/**
	 * Set by any finger movement on this layout and cleared on lift; the thumb is only revealed
	 * while it is true.
	 */
	private boolean manual = false;
	private boolean mFastScrollEnable = true;//是否显示快速滚动条，默认显示
	/**
	 * Its intrinsic size fixes the thumb's width and height in onLayout; it starts as the button's
	 * default background.
	 */
	private Drawable mFastScrollBarDrawable;
    //页面滑动的监听器
    private OnWebViewScrollChangedListener scrollChangedListener;
    //页面滑动和空闲状态的监听器
    private IScrollFlingAndIdleListener scrollFlingAndIdleListener; 

	/**
	 * Message 0 comes from the polling task and is forwarded as 1, which hides the thumb on this
	 * handler's thread, the one that built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg != null) {
				if (msg.what == 0) {
					Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessage(message);
				} else if (msg.what == 1) {
					mBtnFastScroll.setVisibility(INVISIBLE);
				}
			}
		};
	};

	/**
	 * A run started when the offset has not changed since the last run exits at once. Example:
	 * prePosition 0, page settles at 300, so the run reads 300, sleeps a second, reads 300 again
	 * and posts the hide.
	 */
	private Runnable detectPositionTask = new Runnable() {

		@Override
		public void run() {
			while (prePosition != mWebView.getScrollY()) {
				prePosition = mWebView.getScrollY();
				SystemClock.sleep(1000);
			}
			Message message = handler.obtainMessage();
			message.what = 0;
			handler.sendMessage(message);
		}
	};
	public FastScrollWebView(Context context) {
		super(context);
		initView();
	}
	
	public WebView getWebView(){
		return mWebView;
	}
	
	/**
	 * 设置是否显示快速滚动条
	 */
	public void setFastScrollBarEnable(boolean enable){
		this.mFastScrollEnable = enable;
	}
	/**
	 * 设置快速滚动条的图片
	 */
	public void setFastScrollBarResourceId(int resId){
		mBtnFastScroll.setBackgroundResource(resId);
		mFastScrollBarDrawable = getContext().getResources().getDrawable(resId);
	}
	/**
	 * 设置快速滚动条的图片
	 */
	public void setFastScrollBarBackground(Drawable drawable){
		mBtnFastScroll.setBackgroundDrawable(drawable);
		mFastScrollBarDrawable = drawable;
	}
    /**
     * 设置页面滑动和空闲状态的监听器
     */
    public void setScrollFlingAndIdleListener(IScrollFlingAndIdleListener listener){
    	scrollFlingAndIdleListener = listener;
    }
    /**
     * 设置页面滑动的监听器
     */
    public void setScrollChangedListener(OnWebViewScrollChangedListener listener){
    	scrollChangedListener = listener;
    }
	@SuppressLint("NewApi")
	private void initView() {
		mBtnFastScroll = new Button(getContext());
		mFastScrollBarDrawable = mBtnFastScroll.getBackground();
		// The thumb stays hidden until scrolling reveals it.
		mBtnFastScroll.setVisibility(GONE);
		mWebView = new WebView(getContext()){
			boolean mHasScrolled = false;
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				super.onLayout(changed, l, t, r, b);
			}
			@Override
			protected void onOverScrolled(int scrollX, int scrollY,
					boolean clampedX, boolean clampedY) {
				super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
				if(mFastScrollEnable){
					// per is content pixels scrolled per pixel of thumb travel. Example: content
					// 3000, view 1000, thumb 100 gives per = 2000/900 ≈ 2.22, so scrollY 1000 puts
					// the thumb's top at 450.
					float mTotalHeight = getContentHeight() * getScale();
					int mShowHeight = getHeight();
					float per = (mTotalHeight - mShowHeight)
							/ (mShowHeight - mBtnFastScroll.getHeight()) * 1.0f;
					mBtnFastScroll.layout(mBtnFastScroll.getLeft(),
							(int) (scrollY / per),
							mBtnFastScroll.getRight(),
							(int) (scrollY / per) + mBtnFastScroll.getHeight());
					
				}
			}
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
                // The thumb appears only for pages at least two screens tall, during finger-driven
                // scrolling, and only when enabled.
                if (getContentHeight() * getScale() >= getHeight() * 2 && manual &&mFastScrollEnable) {
                    mBtnFastScroll.setVisibility(VISIBLE);
                }
				// Records whether the page is away from its top; the move handling below uses it
				// to decide whether parents may intercept.
				mHasScrolled = getScrollY()!=0;
				if(scrollChangedListener != null){
					scrollChangedListener.onScrollScreen(l, t, oldl, oldt);
				}
			}

			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				// The base shouldHandleScroll returns false, so this block runs only in subclasses
				// that override it.
				if(shouldHandleScroll()){
					if(ev.getAction()!=MotionEvent.ACTION_MOVE){
						// Every non-move event (down, up, cancel) frees the parents to intercept
						// again and reports idle.
						this.requestDisallowInterceptTouchEvent(false);	
						mHasScrolled = false;
						if(scrollFlingAndIdleListener != null){
							scrollFlingAndIdleListener.onScrollIdle();
						}
					}else{
						if(mHasScrolled){
							// Once the page has left its top, moves are kept from the parents; at
							// the top the parents may take them.
							this.requestDisallowInterceptTouchEvent(true);
						}else{
							this.requestDisallowInterceptTouchEvent(false);
						}
						if(scrollFlingAndIdleListener != null){
							scrollFlingAndIdleListener.onScrollFling();
						}
					}
				}
				return super.dispatchTouchEvent(ev);
			}
			
		};
		mWebView.setVerticalScrollBarEnabled(false);
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0, 0);
		
		addView(mWebView, params);
		
		params = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, 0, 0);
		
		addView(mBtnFastScroll, params);
	}
	protected boolean shouldHandleScroll() {
		return false;
	}

	private float startY = 0;
	private float dy = 0f;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Local y-coordinates, reset on every move so that dy is the step since the previous
			// event.
			startY = ev.getY();
			break;

		case MotionEvent.ACTION_UP:
			// Each finger lift starts the poll that hides the thumb once scrolling settles.
			CommonTaskExecutor.execute(detectPositionTask);
			manual = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dy = ev.getY() - startY;
			int touchSlop = ViewConfiguration.get(getContext())
					.getScaledTouchSlop();
			startY = ev.getY();
			// Any nonzero vertical step marks the gesture as manual, which lets onScrollChanged
			// reveal the thumb.
			if (Math.abs(dy) > 0) {
				manual = true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void loadUrl(String url) {
		try {
			Uri uri=null;
			uri=Uri.parse(url);
			// If parsing or reading the query throws, the catch below retries a plain load without
			// the header.
			if("1".equals(uri.getQueryParameter("anZhiReferer"))){
				Map<String,String> map= new HashMap<String, String>();
				map.put("Referer", "http://www.referer.example");
				mWebView.loadUrl(url,map);
			}else{
				mWebView.loadUrl(url);
			}
		} catch (Exception e) {
			try {
				mWebView.loadUrl(url);
			} catch (Exception e1) {
		        LogUtils.e(e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void postUrl(String url, byte[] postData) {
		// WebView.onResume exists from API 11 on, so only there is a paused WebView resumed before
		// posting.
		if (Build.VERSION.SDK_INT >= 11){
			mWebView.onResume();
		}
		mWebView.postUrl(url, postData);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
			mWebView.layout(left, top, right, bottom);
			// Keeps the thumb on the right edge at the drawable's intrinsic size while leaving the
			// top that scroll tracking last set.
			mBtnFastScroll.layout(
					right - mFastScrollBarDrawable.getIntrinsicWidth(),
					mBtnFastScroll.getTop(),
					right,
					mBtnFastScroll.getTop()
							+ mFastScrollBarDrawable.getIntrinsicHeight());
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercept only when the thumb is enabled, visible and under the touch, so all other
		// touches reach the WebView.
		if (!mFastScrollEnable || mBtnFastScroll.getVisibility() != VISIBLE) {
			return false;
		} else {
			if(ev.getX() < mBtnFastScroll.getLeft() || ev.getX() > mBtnFastScroll.getRight()
					|| ev.getY() < mBtnFastScroll.getTop() || ev.getY() > mBtnFastScroll.getBottom()){
				return false;
			} else {
				return true;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mFastScrollEnable) {
				isMoved = false;
				break;
			}
			if(event.getX() < mBtnFastScroll.getLeft() || event.getX() > mBtnFastScroll.getRight()
					|| event.getY() < mBtnFastScroll.getTop() || event.getY() > mBtnFastScroll.getBottom()){
				isMoved = false;
			} else {
				// A down inside the thumb starts a drag, and the following moves reposition it.
				isMoved = true;
				mBtnFastScroll.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			CommonTaskExecutor.execute(detectPositionTask);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mFastScrollEnable) {
				break;
			}
			if (isMoved) {
				if(event.getX() >= mBtnFastScroll.getLeft() && event.getX() <= mBtnFastScroll.getRight()
						&& event.getY() >= mBtnFastScroll.getTop() && event.getY() <= mBtnFastScroll.getBottom()){
					mBtnFastScroll.setVisibility(VISIBLE);
				}
				float mTotalHeight = mWebView.getContentHeight() * mWebView
						.getScale();
				int mShowHeight = mWebView.getHeight();
				float per = (mTotalHeight - mShowHeight)
						/ (mShowHeight - mBtnFastScroll.getHeight()) * 1.0f;
				// The finger's y becomes the thumb's center.
				int top = (int) event.getY();
				mBtnFastScroll.layout(mWebView.getWidth()
						- mBtnFastScroll.getWidth(), top
						- mBtnFastScroll.getHeight() / 2, mWebView.getWidth(),
						top + mBtnFastScroll.getHeight() / 2);
				// At the top the thumb is pinned to 0 and top is set to half its height, so the
				// computed scroll offset becomes 0.
				if (mBtnFastScroll.getTop() < 0) {
					mBtnFastScroll.layout(mWebView.getWidth()
							- mBtnFastScroll.getWidth(), 0,
							mWebView.getWidth(),
							mBtnFastScroll.getHeight());
					top = mBtnFastScroll.getHeight() / 2;
				}
				// At the bottom the thumb is pinned to this layout's bottom edge, with top as its
				// matching center.
				if (mBtnFastScroll.getBottom() > getHeight()) {
					mBtnFastScroll.layout(
							mWebView.getWidth() - mBtnFastScroll.getWidth(),
							getHeight() - mBtnFastScroll.getHeight(),
							mWebView.getWidth(), getHeight());
					top = getHeight() - mBtnFastScroll.getHeight() / 2;
				}
				// Thumb top times per gives the offset, the inverse of onOverScrolled. Example:
				// per 2.22 and thumb 100, finger at 500 gives thumb top 450 and scroll about 1000.
				mWebView.scrollTo(
						0,
						(int) ((top - mBtnFastScroll.getHeight() / 2) * per));
			}
			break;
		}
		// Consumes every event that reaches this layout's own touch handling.
		return true;
	}
	public interface OnWebViewScrollChangedListener {
		public void onScrollScreen(int l, int t, int oldl, int oldt);
	}
}
