/*
 * Describes a list row that carries banner video data, its root view, position and player, and
 * lets callers start or destroy that player and re-initialize volume.
 */
package com.quaneza.video.control;

import android.view.View;

import com.quaneza.video.model.BannerVideoInfo;
import com.quaneza.video.widget.MarketVideoPlayer;

public interface AnzhiVideoHolder {
	BannerVideoInfo getVideoData();
	
	View getVideoRootView();
	
	int getitemPostion();
	
	MarketVideoPlayer getVideoPlayer();
	
	public void startPlayer(int displayScrean);
	
	public void destoryPlayer();
	
	public void reInitVolume();
}
