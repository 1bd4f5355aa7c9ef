/*
 * Shows one video category as a single horizontal row: the category name in one colour, followed
 * by its tags in another, both on one line at the same text size. The constructor builds the views
 * and then fills them; setData fills them again from the new item. The row has no images, so its
 * image-loading callbacks do nothing.
 */
package com.quaneza.video.Holder;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.TagItem;
import com.quaneza.video.model.VideoCategoryInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.widget.ImageItem;

import java.util.List;

public class VideoCategoryHolder extends BaseHolder<VideoCategoryInfo> implements ImageItem {

	private LinearLayout mRootView;

	private TextView mTitle;
	private TextView mValue;

	public VideoCategoryHolder(ThemeBasedActivity activity, VideoCategoryInfo data) {
		super(activity, data);
		// initView must come first because setupHolder writes into mTitle and mValue.
		initView();
		setupHolder();
	}

	private void initView() {
		mRootView = new LinearLayout(getActivity());
		mRootView.setOrientation(LinearLayout.HORIZONTAL);
		int pad = getActivity().dip2px(4);
		// Pads 4 dp above and below the row, with no horizontal padding.
		mRootView.setPadding(0, pad, 0, pad);

		mTitle = new TextView(getActivity());
		mTitle.setId(R.id.txt_link_title);
		mTitle.setLines(1);
		// A long name is cut in the middle so its start and end stay visible, while the value is
		// cut at the end.
		mTitle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_3));
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,// 将单位设置为像素
				getActivity().getDimensionPixel(R.dimen.text_size_15_pt));

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(mTitle, titleParams);

		mValue = new TextView(getActivity());
		mValue.setId(R.id.txt_link_value);
		mValue.setLines(1);
		mValue.setEllipsize(TextUtils.TruncateAt.END);
		mValue.setGravity(Gravity.CENTER);
		mValue.setTextColor(getActivity().getThemeColor(R.color.general_rule_c_5));
		mValue.setTextSize(TypedValue.COMPLEX_UNIT_PX,// 将单位设置为像素
				getActivity().getDimensionPixel(R.dimen.text_size_15_pt));

		LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(mValue, valueParams);

	}

	public void setData(VideoCategoryInfo data) {
		super.setData(data);
		setupHolder();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setValue(String value) {
		mValue.setText(value);
	}

	public void setValueMaxLines(int maxLines) {
		// Sets an exact line count rather than a maximum, so the row keeps that many lines even
		// for short values.
		mValue.setLines(maxLines);
	}

	public void setupHolder() {
		// A null item leaves the previous text in place.
		if (getData() == null)
			return;
		setTitle(getData().getName());
		StringBuffer buffer = new StringBuffer();
		List<TagItem> items = getData().getItem();
		// Each tag's string form is appended with no separator, so tags printing as "A" and "B"
		// give "AB"; a null or empty list gives an empty value.
		if(items != null && items.size()>0){
			for(int i = 0;i < items.size();i++){
				buffer.append(items.get(i) );
			}
		}
		setValue(buffer.toString());
	}

	@Override
	public View getRootView() {
		return mRootView;
	}

	@Override
	public void loadImages() {
	}

	@Override
	public void cancelLoadImages() {
	}

}
