/*
 * Lists SelectTab names as tab rows, inflating video_tab_item for each position and giving the
 * btn_video_tab background to the row whose index equals bg.
 */
package com.quaneza.video.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.SelectTab;

import java.util.List;

public class TabItemAdapter extends BaseAdapter {

    private Context context;

    public List<SelectTab> channelList;

    private TextView item_text;

    /**
     * Index of the highlighted tab, 4 until setBg changes it; a value outside the list highlights
     * no row.
     */
    private	int bg = 4;

    public TabItemAdapter(Context ctx, List<SelectTab> channelList) {
        this.context = ctx;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public SelectTab getItem(int arg0) {
        return channelList == null || channelList.size() == 0 || arg0 >= channelList.size() ? null
                : channelList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    public void setBg(int bg){
        this.bg = bg;
    }

    /**
     * Inflates a new row on every call; getItem returns null out of range, so arg0 must be valid,
     * and setBackground needs API 16, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        View v_category = LayoutInflater.from(context).inflate(R.layout.video_tab_item, null);
        item_text = (TextView) v_category.findViewById(R.id.tab_item_content);
        SelectTab c = getItem(arg0);
        item_text.setText(c.getName());
        if(arg0 == bg){
            item_text.setBackground(context.getResources().getDrawable(R.drawable.btn_video_tab));
        }
        return v_category;
    }
    private	int dip2px(float f) {
        //获取屏幕的像素密度
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds instead of truncating: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cast
        // to 5, where plain truncation would give 4.
        return (int) (f * scale + 0.5f);

    }

}
