/*
 * Backs a grid of channels shown as text tiles, with new channels added at the front of the list.
 * A drag controller uses setPlaceHolder, setVisible and setRemove to reserve an empty trailing
 * cell, hide the first tile, or blank a tile before remove deletes it. getView reads these flags
 * every time it builds a tile.
 */
package com.quaneza.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.ChannelItem;
import com.quaneza.video.util.StringUtils;

import java.util.List;

public class OtherAdapter extends BaseAdapter {

    public List<ChannelItem> channelList;


    boolean visible = true;

    public int remove_position = -1;
    private int mCurrentItem = -1;
    /**
     * When true, getCount reports one extra cell past the end of the list, and getView draws that
     * cell invisible.
     */
    private boolean isPlaceHolder = false;

    private Context context;
    private TextView item_text;


    public OtherAdapter(Context context, List<ChannelItem> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    /**
     * 获取频道数量
     */
    @Override
    public int getCount() {
        // With 5 channels and the placeholder on, the count is 6 and position 5 is the empty cell.
        int count = (channelList == null) ? 0 : channelList.size();
        // 加一项，是给placeHolder使用的
        count = isPlaceHolder ? count + 1 : count;
        return count;
    }

    /**
     * 获取频道实体
     */
    @Override
    public ChannelItem getItem(int position) {
        ChannelItem item = null;
        if (channelList != null && channelList.size() != 0 && position < channelList.size()) {
            item = channelList.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_subscribe_category, null);
        item_text = (TextView) convertView.findViewById(R.id.text_item);
        // The placeholder position equals the list size, where getItem would return null, so it is
        // handled before any item is read.
        if (isPlaceHolder && (position == channelList.size())) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            ChannelItem channelItem = getItem(position);
            item_text.setText(StringUtils.substring(channelItem.getName(), 10, true));
            item_text.setSelected(mCurrentItem == position);
            // Position 0 is hidden when visible is false; addItem puts new channels at index 0, so
            // this is the slot of the most recently added channel.
            if (!visible && (position == 0)) {
                item_text.setText("");
                convertView.setVisibility(View.INVISIBLE);
            }
            if (remove_position == position) {
                item_text.setText("");
                convertView.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    /**
     * 添加频道列表
     */
    public void addItem(ChannelItem channel) {
        // Inserts at the front without refreshing; the new tile appears only after the next
        // notifyDataSetChanged.
        channelList.add(0, channel);
    }

    public void setRemove(int position) {
        remove_position = position;
    }

    public void setPlaceHolder(boolean placeHolder) {
        this.isPlaceHolder = placeHolder;
    }

    public void remove() {
        // Ignored when no position is marked or the mark is out of range; otherwise the item is
        // deleted, the mark reset to -1 and the grid refreshed.
        if (remove_position != -1 && remove_position < channelList.size()) {
            channelList.remove(remove_position);
            remove_position = -1;
            notifyDataSetChanged();
        }
    }

    public void setListDate(List<ChannelItem> list) {
        channelList = list;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
