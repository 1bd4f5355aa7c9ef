/*
 * Reports after every scroll change whether the visible window reaches the end of the content. It
 * can also be switched so that it never takes touch gestures away from its children.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.quaneza.video.util.LogUtils;

public class QuaneZaScrollView extends ScrollView {

    private ZhiYooScrollViewListener mScrollViewListener;
    private boolean mEnableInterceptTouchEvent = true;

    public QuaneZaScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnZhiYooScrollViewListener(ZhiYooScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mScrollViewListener) {
            // The bottom is reached when the scroll offset plus the view's height covers the whole
            // scroll range. For example, with range 2000 and height 800, t = 1200 gives true and t
            // = 1199 gives false. The listener is told on every change, not only when the state
            // flips.
            if (t + getHeight() >= computeVerticalScrollRange())
                mScrollViewListener.onScrolledToBottom(true);
            else
                mScrollViewListener.onScrolledToBottom(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (mEnableInterceptTouchEvent) {
                return super.onInterceptTouchEvent(ev);
            } else {
                // With interception off, the children keep every gesture.
                return false;
            }
        } catch (Exception e) {
            // An exception from the base handling is logged, and the event is left to the
            // children.
            LogUtils.e(e);
        }
        return false;
    }

    public interface ZhiYooScrollViewListener {
        void onScrolledToBottom(boolean isBottom);
    }

    public void setEnableInterceptTouchEvent(boolean enable) {
        mEnableInterceptTouchEvent = enable;
    }
}
