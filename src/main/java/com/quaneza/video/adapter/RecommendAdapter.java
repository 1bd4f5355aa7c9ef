/*
 * Supplies list rows for videos in one of two fixed modes. With images on, every row comes from
 * SearchResultAdapter. With images off, each row is a padded TextView showing only the video's
 * name in the activity's theme text color.
 */
package com.quaneza.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.List;

/**
 * Videos as search rows (poster, title, description) or, without images, as one line of name each.
 */
public class RecommendAdapter extends SearchResultAdapter {
    private final ThemeBasedActivity mActivity;
    private final boolean mShowImage;

    public RecommendAdapter(ThemeBasedActivity activity, List<VideoInfo> list) {
        this(activity, list, true);
    }

    public RecommendAdapter(ThemeBasedActivity activity, List<VideoInfo> list, boolean showImage) {
        super(activity, list);
        mActivity = activity;
        mShowImage = showImage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mShowImage) {
            return super.getView(position, convertView, parent);
        }
        // The recycled view is reused only when it is a TextView; anything else is replaced by a
        // new one.
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        int padding = mActivity.getDimensionPixel(R.dimen.general_rule_padding);
        text.setPadding(padding, padding, padding, padding);
        text.setTextColor(mActivity.getThemeColor(R.color.txt_color));
        VideoInfo info = getItem(position);
        // A null item gives an empty row rather than an exception.
        text.setText(info == null ? "" : info.getName());
        return text;
    }
}
