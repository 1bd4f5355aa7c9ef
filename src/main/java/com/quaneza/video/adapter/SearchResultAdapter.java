/*
 * Feeds a list widget with VideoInfo search results, letting SearchItemHolder build and fill each
 * row and keeping the holder as the row view's tag for reuse.
 */
package com.quaneza.video.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quaneza.video.Holder.SearchItemHolder;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private ThemeBasedActivity context;

    public List<VideoInfo> channelList;

    public SearchResultAdapter(ThemeBasedActivity activity, List<VideoInfo> channelList) {
        this.context = activity;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public VideoInfo getItem(int position) {
        // Gives null for a null or empty list and for any position at or past the end, instead of
        // throwing.
        return channelList == null || channelList.size() == 0 || position >= channelList.size() ? null
                : channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchItemHolder holder;
        // A recycled view is reused only when its tag is a SearchItemHolder; setData runs on both
        // paths, so a new holder gets its item once in the constructor and again here.
        if (convertView != null && convertView.getTag() instanceof SearchItemHolder) {
            holder = (SearchItemHolder) convertView.getTag();
        } else {
            holder = new SearchItemHolder(context, getItem(position));
            convertView = holder.getRootView();
            convertView.setTag(holder);
        }
        holder.setData(getItem(position));
        return convertView;
    }

}
