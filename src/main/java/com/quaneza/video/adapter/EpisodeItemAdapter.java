/*
 * Lists a video's episodes as text cells 40dp high whose width depends on the video's type. The
 * VideoInfo constructor takes the episode list from the video and resolves its MovieType, while
 * the list constructor leaves the type null so every cell spans the full width.
 */
package com.quaneza.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.MovieType;
import com.quaneza.video.model.VideoEpisodes;
import com.quaneza.video.model.VideoInfo;

import java.util.List;

public class EpisodeItemAdapter extends BaseAdapter {

    public List<VideoEpisodes> channelList;

    private Context context;
    private MovieType mt;
    /**
     * Reassigned on every getView call, so it only ever refers to the most recently built cell.
     */
    private TextView item_text;

    public EpisodeItemAdapter(Context context, List<VideoEpisodes> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    public EpisodeItemAdapter(Context context, VideoInfo videoInfo) {
        this.context = context;
        this.channelList = videoInfo.getEpisodes();
        this.mt=MovieType.valueOfNameOrType(videoInfo.getType());
    }

    /**
     * 获取剧集数量
     */
    @Override
    public int getCount() {
        return (channelList == null) ? 0 : channelList.size();
    }

    /**
     * 获取剧集实体
     */
    @Override
    public VideoEpisodes getItem(int position) {
        VideoEpisodes item = null;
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
        // A fresh view is inflated for each position and convertView is never reused.
        convertView = LayoutInflater.from(context).inflate(R.layout.video_episode_item, null);
        item_text = (TextView) convertView.findViewById(R.id.episode_item_content);
        int width=0;
        if(mt!=null){
            // Variety shows get 140dp wide cells and teleplays 86dp; any other type, or a null
            // type, keeps width 0, which selects MATCH_PARENT below.
            switch (mt){
                case VARIETY_TYPE:
                    width=140;
                    break;
                case TELEPLAY_TYPE:
                    width=86;
                    break;
                default:
                    width=0;
                    break;
            }
        }
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width==0?ViewGroup.LayoutParams.MATCH_PARENT:dip2px(width),dip2px(40));
        item_text.setLayoutParams(params);
        VideoEpisodes channelItem = getItem(position);
        item_text.setText(channelItem.getName());
        return convertView;
    }

    private int dip2px(float dpValue) {
        // Adds 0.5 before the int cast to round to the nearest pixel: 40dp at density 2.0 gives
        // 80.5, cast to 80; 86dp at density 1.5 gives 129.5, cast to 129.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
