/*
 * Shows a list of videos as single-line text rows in a RecyclerView and opens a detail screen for
 * the tapped video. The list and the source string given at construction are held by reference and
 * shared with subclasses through the getters. The source field is read inside the click handler,
 * so the detail screen gets the value current at tap time. addData appends to the held list and
 * redraws every row, while setmList swaps the list without any refresh.
 */
package com.quaneza.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaneza.video.R;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.ui.VideoDetailActivity;

import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Protected so subclasses can read it directly; it is also the Context used to inflate rows
     * and to start the detail activity.
     */
    protected Context context;

    private List<VideoInfo> mList;
    private String soure;

    public ContentAdapter(Context context, List<VideoInfo> list, String soure) {
        this.context=context;
        this.mList = list;
        this.soure = soure;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ContentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentViewHolder viewHolder= (ContentViewHolder) holder;
        // Final so the click listener keeps the video from this bind; a later rebind of the
        // recycled row installs a new listener with its own item.
        final VideoInfo videoInfo = mList.get(position);
        viewHolder.textView.setText(videoInfo.getName());
        viewHolder.textView.setTextColor(context.getResources().getColor(R.color.general_rule_c_3));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getmContext(),VideoDetailActivity.class);
                // VideoInfo goes into the Intent as an extra, so it has to be Serializable or
                // Parcelable for this putExtra call; the detail activity reads it back under this
                // key.
                intent.putExtra("EXTRA_VIDEO_INFO",videoInfo);
                intent.putExtra("EXTRA_SOURE_INFO",soure);
                getmContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public VideoInfo getItem(int position){
        return mList.get(position);
    }

    public void addData( List<VideoInfo> list){
        // Appends to the same list passed to the constructor, so the caller's list grows too; a
        // full notifyDataSetChanged rebinds every visible row rather than only the inserted range.
        mList.addAll(list);
        notifyDataSetChanged();
    }

    class ContentViewHolder extends RecyclerView.ViewHolder{
        TextView textView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            // The row layout is simple_list_item_1, whose root view is itself a TextView, so this
            // cast holds only while onCreateViewHolder keeps that layout.
            textView= (TextView) itemView;
        }
    }

    public List<VideoInfo> getmList() {
        return mList;
    }

    public void setmList(List<VideoInfo> mList) {
        this.mList = mList;
    }


    public Context getmContext() {
        return context;
    }

    public void setmContext(Context mContext) {
        this.context = mContext;
    }

    public String getSoure() {
        return soure;
    }

    public void setSoure(String soure) {
        this.soure = soure;
    }
}
