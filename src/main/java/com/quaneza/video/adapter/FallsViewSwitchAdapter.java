/*
 * Shows videos as image tiles with a title and plays a tapped tile either inline inside its own
 * row or in a full-screen activity. At most one inline player exists at a time: its holder and URL
 * live in static fields of SlidingActivity, startPlay always calls cancelPlay first, and
 * cancelPlay tears the player down and clears both fields. onBindViewHolder compares each row's
 * URL with the stored URL, so a recycled row shows its video area only while it holds the video
 * now playing. The list, context and source string come from ContentAdapter through its getters.
 */
package com.quaneza.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaneza.video.R;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoOnl;
import com.quaneza.video.ui.BaseActivity;
import com.quaneza.video.ui.FullScreenActivity;
import com.quaneza.video.ui.SlidingActivity;
import com.quaneza.video.util.StringUtils;

import java.util.List;

import player.widget.media.IjkVideoHolder;

public class FallsViewSwitchAdapter extends ContentAdapter{

    private LayoutInflater inflater;
    /**
     * The list this adapter feeds, kept so the static play helpers can look up a row's holder by
     * adapter position.
     */
    private RecyclerView mRecyclerView;

    public FallsViewSwitchAdapter(Context context, List<VideoInfo> list, String soure, RecyclerView recyclerView) {
        super(context,list,soure);
        inflater = LayoutInflater.from(context);
        this.mRecyclerView = recyclerView;
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.falls_count_switch, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        GridViewHolder viewHolder=(GridViewHolder)holder;
        final VideoInfo videoInfo = super.getmList().get(position);
        String img="";
        // News items keep several image addresses in one comma-separated string and only the first
        // is loaded; other types use the whole value.
        if(videoInfo.getTypeName()!=null&&videoInfo.getTypeName().equals("news")){
            img=videoInfo.getImg().split(",")[0];
        }else{
            img=videoInfo.getImg();
        }
        Glide.with(super.getmContext())
                .load(img)
                .asBitmap()
                .placeholder(R.drawable.fmoren)
                .error(R.drawable.fmoren)
                .into(viewHolder.iv);
        // The first online entry's URL drives both playback and the check below for which row is
        // playing.
        final String videoUrl = videoInfo.getOnlineList().get(0).getVideoUrl();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 首先关闭上一个播放的视频
                cancelPlay(context,mRecyclerView);
                // Only items typed "video" play inline; all others open FullScreenActivity in
                // landscape with the URL and title.
                if(videoInfo.getTypeName()!=null&&videoInfo.getTypeName().equals("video")){
                    startPlay((Activity)context,mRecyclerView,videoUrl, position);
                }else{
                    Intent intent = new Intent(getmContext(), FullScreenActivity.class);
                    intent.putExtra("EXTRA_URL",videoUrl);
                    intent.putExtra("EXTRA_TITLE",videoInfo.getName());
                    intent.putExtra("EXTRA_LANDSCAPE", true);
                    getmContext().startActivity(intent);
                }
            }
        });

        viewHolder.tv.setText(videoInfo.getName());
        // Rebinding a recycled row hides its video area unless the row's URL matches the one
        // playing, so the player area stays on the right item while scrolling.
        if (!StringUtils.isEmpty(SlidingActivity.mWatchingUrl) && videoUrl.equals(SlidingActivity.mWatchingUrl)) {
            viewHolder.layout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.layout.setVisibility(View.GONE);
        }
    }

    public static void cancelPlay(Context context,RecyclerView recyclerView) {
        if (SlidingActivity.mCurrentHolder != null) {
            // The row is found by the position saved in startPlay; if that row is off screen the
            // lookup returns null and only the player itself is destroyed.
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(SlidingActivity.mCurrentHolder.mPosition);
            if (viewHolder != null && viewHolder instanceof GridViewHolder) {
                GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
                if (gridViewHolder.layout.isShown()) {
                    gridViewHolder.layout.removeAllViews();

                    gridViewHolder.layout.setVisibility(View.GONE);
                }
            }
            try {
                // Exceptions from removing the lifecycle registration are swallowed so teardown
                // still reaches onDestroy and clears the static fields.
                if(context instanceof BaseActivity){
                    ((BaseActivity)context).removeLifecycle(SlidingActivity.mCurrentHolder);
                }
            }catch (Exception e){
            }
            SlidingActivity.mCurrentHolder.onDestroy();
            // Clearing both fields makes a repeated call a no-op, so the click handler's
            // cancelPlay and the one at the start of startPlay do not tear down twice.
            SlidingActivity.mCurrentHolder = null;
            SlidingActivity.mWatchingUrl = null;
        }
    }

    public static void startPlay(final Activity context,final RecyclerView mRecyclerView, String videoUrl, int position) {
        // 首先关闭上一个播放的视频
        cancelPlay(context,mRecyclerView);
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && viewHolder instanceof GridViewHolder) {
            final GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
            // Nothing is started when the row is not laid out or its video area is already
            // showing; the earlier cancelPlay still leaves no player running.
            if (!gridViewHolder.layout.isShown()) {
                gridViewHolder.layout.setVisibility(View.VISIBLE);
                // getFinishEnable returns false for this list-mode player; the holder is tied to
                // the activity's lifecycle only when the context is a BaseActivity.
                final IjkVideoHolder  holder = new IjkVideoHolder(context, videoUrl, "标题", 1, null, IjkVideoHolder.TYPE_LIST) {
                    @Override
                    public boolean getFinishEnable() {
                        return false;
                    }
                };
                if(context instanceof BaseActivity){
                    ((BaseActivity)context).setLifecycle(holder);
                }
                gridViewHolder.layout.addView(holder.getRootView());
                // The saved position lets cancelPlay find this row again later.
                holder.mPosition = position;
                holder.setOnVideoFinishListener(new IjkVideoHolder.onVideoFinishListener() {
                    @Override
                    public void onVideoFinish() {
                        // 播放完成就移除布局
                        gridViewHolder.layout.removeAllViews();
                        gridViewHolder.layout.setVisibility(View.GONE);
                        // Teardown runs only if this holder is still the current one, so a finish
                        // event cannot stop a newer player started in between.
                        if (SlidingActivity.mCurrentHolder == holder) {
                            cancelPlay(context, mRecyclerView);
                        }
                    }
                });
                // Both static fields are set only after a player is actually attached to the row.
                SlidingActivity.mCurrentHolder = holder;
                SlidingActivity.mWatchingUrl = videoUrl;
            }
        }
    }


    @Override
    public int getItemCount() {
        return super.getmList().size();
    }
    @Override
    public VideoInfo getItem(int position) {
        return super.getmList().get(position);
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv;
        public TextView tv;
        public RelativeLayout layout; // 可以显示视频的布局

        private GridViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
            tv = (TextView) itemView.findViewById(R.id.tv);
            layout = (RelativeLayout) itemView.findViewById(R.id.video_view);
        }
    }

}
