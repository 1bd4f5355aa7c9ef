/*
 * A RelativeLayout subclass that adds nothing beyond passing the context to its superclass.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 统一ActionBar项目
 * */
public class ActionBar extends RelativeLayout {

	public ActionBar(Context context) {
		super(context);
	}
}
