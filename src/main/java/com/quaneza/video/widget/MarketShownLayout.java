/*
 * Reports the frame as shown only while its on-screen top-left corner lies inside the screen and
 * at or below a settable top offset. In landscape, the platform's own visibility check alone
 * decides.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MarketShownLayout extends FrameLayout {
	private int mDisplayWidth;
	private int mDisplayHeight;
	private int mOffsetTop = 0;

	
	public MarketShownLayout(@NonNull Context context) {
		super(context);
	}

	public MarketShownLayout(@NonNull Context context,
			@Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public MarketShownLayout(@NonNull Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOffsetTop(int offsetTop) {
		mOffsetTop = offsetTop;
	}

	@Override
	public boolean isShown() {
		if (getContext().getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE) {
			return super.isShown();
		}
		// Screen size is read on the first portrait check and cached; a zero width means it has
		// not been read yet.
		if (mDisplayWidth == 0) {
			GlobalData.getInstance();
			mDisplayWidth = GlobalData.screenWidth;
			mDisplayHeight = GlobalData.screenHeight;
		}
		int[] location = new int[2];
		// If the location lookup throws, location stays {0, 0}, so the bounds test then reduces to
		// 0 >= mOffsetTop plus the superclass check.
		try {
			getLocationOnScreen(location);
		} catch (Throwable e) {
		}
		return location[0] >= 0 && location[1] >= mOffsetTop
				&& location[1] < mDisplayHeight
				&& location[0] < mDisplayWidth
				&& super.isShown();
	}

	
}
