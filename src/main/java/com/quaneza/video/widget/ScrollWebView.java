/*
 * A WebView that passes every scroll-offset change to an optional listener and can insert a header
 * view as its first child.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

public class ScrollWebView extends WebView {
	
	OnScrollChangedListerner listener;

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context) {
		super(context);
	}

	public void setHeaderView(final View headerView) {
		// Posted so the header is added on a later message-queue pass, at index 0 ahead of
		// existing children.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				addView(headerView,0);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The listener gets the new and old left/top offsets after the superclass has handled the
		// change.
		if(listener!=null){
			listener.onSChanged(l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChangedListerner(OnScrollChangedListerner listerner){
		this.listener=listerner;
	}
	
	public interface OnScrollChangedListerner{
		public void onSChanged(int l, int t, int oldl, int oldt);
	}
}
