/*
 * Supplies one untitled page. loadPage fetches the main tab list, requests the first tab's channel
 * detail with the stored channel, parses its data array into VideoInfo items and swaps them into
 * mVideos. createLoadedView then shows mVideos in a two-column grid whose taps start
 * VideoDetailActivity with the tapped item. The refresh, tab and node hooks do nothing or return
 * 0.
 */
package com.quaneza.video.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.quaneza.video.adapter.RecommendAdapter;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.control.DataControlManager;
import com.quaneza.video.model.TabInfo;
import com.quaneza.video.model.VideoInfo;
import com.quaneza.video.model.VideoInfoDto;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.ui.VideoDetailActivity;
import com.quaneza.video.util.DataPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The recommend page of the main screen: one page of the first channel's videos, loaded from the
 * server's channel list and that channel's detail; a tap opens the video's detail.
 */
public class RecommendPageGroup extends PageGroup {
    /**
     * Written by loadPage under a lock, and read by the grid's adapter and click handler.
     */
    private final List<VideoInfo> mVideos = new ArrayList<VideoInfo>();

    public RecommendPageGroup(ThemeBasedActivity activity) {
        super(activity, false, true);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public boolean loadPage(int page, View view) {
        List<TabInfo> tabs = new ArrayList<TabInfo>();
        // Fills tabs in place; with no tabs there is no channel to ask for, so the load fails.
        DataControlManager.requestMainList(getActivity(), tabs);
        if (tabs.isEmpty()) {
            return false;
        }
        String json = HttpEngine.getInstance(getActivity()).request("movie/v1/channel/detail?key=" + tabs.get(0).getTabId()
                + "&channel=" + DataPref.getInstance(getActivity()).getChannel());
        Map<String, Object> root = null;
        try {
            // Gson reads the reply as a generic map, in which nested JSON objects become
            // LinkedTreeMap instances. A parse failure, a null root, or a missing or non-array
            // data field makes the load fail.
            root = new Gson().fromJson(json, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception e) {
            return false;
        }
        if (root == null || !(root.get("data") instanceof List)) {
            return false;
        }
        List<VideoInfo> videos = new ArrayList<VideoInfo>();
        for (Object item : (List<?>) root.get("data")) {
            videos.add(VideoInfoDto.getVideoInfo((LinkedTreeMap) item));
        }
        // The new list is built first and swapped in whole, so a failed load leaves the previous
        // items in place.
        synchronized (mVideos) {
            mVideos.clear();
            mVideos.addAll(videos);
        }
        // A well-formed but empty data array still clears the old items and reports failure.
        return !videos.isEmpty();
    }

    @Override
    public View createLoadedView(int page) {
        GridView grid = new GridView(getActivity());
        grid.setNumColumns(2);
        grid.setAdapter(new RecommendAdapter(getActivity(), mVideos));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                // The position indexes mVideos, the same list the adapter shows.
                intent.putExtra("EXTRA_VIDEO_INFO", mVideos.get(position));
                getActivity().startActivity(intent);
            }
        });
        return grid;
    }

    @Override
    public void onPageRefresh(int page) {
    }

    @Override
    public void currentTabClicked(int position) {
    }

    @Override
    public long getRootUiNode() {
        return 0;
    }

    @Override
    public long getUiNode(int position) {
        return 0;
    }

    @Override
    public long getOpNode(int position) {
        return 0;
    }
}
