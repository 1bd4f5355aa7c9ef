/*
 * Backs a grid of channel tiles that can be reordered by dragging and, in delete mode, removed. A
 * drag controller calls exchange to move an item and mark the hidden hold slot, setRemove and
 * remove to blank then delete a tile, and setVisible and setShowDropItem to hide cells while the
 * drag runs. getView reads all these flags on each call to decide which tile is drawn blank or
 * invisible. Remove clicks go to one shared listener that finds the tile through the position
 * stored in the remove icon's tag.
 */
package com.quaneza.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.ChannelItem;
import com.quaneza.video.util.StringUtils;

import java.util.List;

public class DragAdapter extends BaseAdapter {


    public List<ChannelItem> channelList;
    // 控制动画状态的变量
    private boolean isItemShow = false;
    // 是否刚发生过拖动交换
    private boolean isChanged = false;
    boolean visible = true;
    /**
     * Position drawn invisible until remove() deletes it; -1 means no tile is marked.
     */
    public int remove_position = -1;
    /**
     * Index of the selected tile; -1 means no selection.
     */
    private int mCurrentItem = -1;
    // 拖动变更频道排序，当ACTION_MOVE时，被隐藏的position
    private int holdPosition;
    // 标识是否为【删除】模式
    private boolean mInDeleteMode;

    private LayoutInflater mInflater;
    private int mItemResourceId;
    private Context mContext;
    private GridView dragGridView;
    private View.OnClickListener mOnClickListener;

    public DragAdapter(Context context, List<ChannelItem> channelList, int resourceId, GridView dragGridView) {
        this.channelList = channelList;
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemResourceId = resourceId;
        this.dragGridView = dragGridView;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        if (channelList != null && channelList.size() != 0 && position < channelList.size()) {
            return channelList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every refresh goes through this override, including those from exchange, remove and
     * onModeChange, so the selection is clamped first: with 3 channels a selection of 5 becomes 2,
     * and an empty list gives -1.
     */
    @Override
    public void notifyDataSetChanged() {
        // 确保更新 view 时，不会越界
        mCurrentItem = Math.min(mCurrentItem, getCount() - 1);
        super.notifyDataSetChanged();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so no state from an
        // earlier tile carries over, such as visibility or an attached remove listener.
        convertView = mInflater.inflate(R.layout.item_subscribe_category, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.text_item);
        ChannelItem channelItem = getItem(position);
        if (channelItem != null) {
            final String itemName = StringUtils.substring(channelItem.getName(), 10, true);
            textView.setText(itemName);
            // Non-editable channels are drawn disabled and never get the remove icon, even in
            // delete mode.
            if (!channelItem.isEditable()) {
                textView.setEnabled(false);
            }
            textView.setSelected(mCurrentItem == position);
            View.OnClickListener listener = mOnClickListener;
            View removeView;
            textView.setBackgroundResource(mItemResourceId);
            if (channelItem.isEditable() && mInDeleteMode) {
                removeView = convertView.findViewById(R.id.icon_new);
                removeView.setVisibility(View.VISIBLE);

                if (listener != null) {
                    // The position travels in the tag so the single shared listener can tell which
                    // tile's icon was tapped.
                    removeView.setTag(Integer.valueOf(position));
                    removeView.setOnClickListener(listener);
                }
            }
        }
        // Blanks the drop target after an exchange while the dropped item is not yet shown;
        // isChanged is cleared here, so only the first getView for that position after the swap
        // draws it blank.
        if (isChanged && (position == holdPosition) && !isItemShow) {
            textView.setText("");
            textView.setSelected(true);
            textView.setEnabled(true);
            isChanged = false;
        }
        // When visible is false the last tile is hidden but its cell keeps its place in the grid
        // as an empty slot.
        if (!visible && (position == channelList.size() - 1)) {
            textView.setText("");
            textView.setSelected(true);
            textView.setEnabled(true);
            convertView.setVisibility(View.INVISIBLE);
        }
        if (remove_position == position) {
            textView.setText("");
            convertView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
    }

    /**
     * 添加频道列表
     */
    public void addItem(ChannelItem channel) {
        channelList.add(channel);
        int numColumnCount = mContext.getResources().getInteger(R.integer.channel_num_columns);
        // Skips the refresh when the new count leaves exactly one item in the last row: with
        // channel_num_columns at 4, reaching 5 items gives 5 % 4 = 1 and no notify, while reaching
        // 6 does refresh.
        if (getCount() % numColumnCount != 1) {
            notifyDataSetChanged();
        }
    }

    /**
     * 拖动变更频道排序
     */
    public void exchange(int dragPosition, int dropPosition) {
        holdPosition = dropPosition;
        ChannelItem dragItem = getItem(dragPosition);
        // Inserting before removing leaves the dragged item at dropPosition: for [A,B,C,D,E],
        // dragging 1 to 3 inserts B at 4 giving [A,B,C,D,B,E], then removing index 1 gives
        // [A,C,D,B,E]; dragging 3 to 1 inserts D at 1, then removes the old copy now at 4.
        if (dragPosition < dropPosition) {
            channelList.add(dropPosition + 1, dragItem);
            channelList.remove(dragPosition);
        } else {
            channelList.add(dropPosition, dragItem);
            channelList.remove(dragPosition + 1);
        }
        isChanged = true;
        notifyDataSetChanged();
    }

    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    public void setRemove(int position) {
        remove_position = position;
    }

    public void remove() {
        // Does nothing when no tile is marked or the mark is past the end; on success the mark is
        // reset to -1 before the grid refreshes.
        if (remove_position != -1 && remove_position < channelList.size()) {
            channelList.remove(remove_position);
            remove_position = -1;
            notifyDataSetChanged();
        }
    }

    public void setListDate(List<ChannelItem> list) {
        // Replaces the list reference without notifying; no refresh happens here.
        channelList = list;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setShowDropItem(boolean show) {
        isItemShow = show;
    }

    public void initHoldPosition() {
        holdPosition = -1;
    }

    /**
     * Toggling delete mode redraws every tile so the remove icons appear or disappear on editable
     * channels.
     */
    public void onModeChange(boolean inDeleteMode) {
        mInDeleteMode = inDeleteMode;
        notifyDataSetChanged();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
