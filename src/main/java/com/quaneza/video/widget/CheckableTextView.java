/*
 * Maps the Checkable state onto the view's selected state, so selector resources keyed on
 * state_selected show whether it is checked, and toggle flips it.
 */
package com.quaneza.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class CheckableTextView extends TextView implements Checkable {

	public CheckableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isChecked() {
		return super.isSelected();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setSelected(checked);
	}

	@Override
	public void toggle() {
		super.setSelected(!isChecked());
	}

}
