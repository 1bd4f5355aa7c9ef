/*
 * Static touch helpers: a rapid-repeat detector with shared state and a hit test of a motion event
 * against a view's bounds.
 */
package com.quaneza.video.util;

import android.view.MotionEvent;
import android.view.View;

public class CommonUtils {

	private static long previousClickTime = -1;

	/**
	 * The timestamp is updated only when the method returns false. With a limit of 800, calls at
	 * 0, 500 and 900 ms return false, true and false, because 900 is measured from 0.
	 */
	public static boolean isDoubleClick(int millisecond) {
		if (previousClickTime >= 0 && System.currentTimeMillis() - previousClickTime <= millisecond) {
			return true;
		}
		previousClickTime = System.currentTimeMillis();
		return false;
	}

	public static boolean isDoubleClick() {
		return isDoubleClick(800);
	}

	public static boolean inRangeOfView(View view, MotionEvent ev, boolean isScreen) {
		if (view == null) {
			return false;
		}
		int left, top;
		if (isScreen) {
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			top = location[1];
			left = location[0];
		} else {
			top = view.getTop();
			left = view.getLeft();
		}
		// Edges are inclusive, so a point exactly at left plus width still counts as inside.
		if (ev.getX() < left || ev.getX() > left + view.getWidth() || ev.getY() < top || ev.getY() > top + view.getHeight()) {
			return false;
		}
		return true;
	}
}
