/*
 * Exposes a list's displayed items, its banner view type, and its scroll state.
 */
package com.quaneza.video.control;

import com.quaneza.video.widget.ImageItem;

import java.util.List;

public interface AnzhiVideoAdapter {
	List<ImageItem> getDisplayedAllItems();

	int getBannerHolderType();
	
	public boolean getOnScrollState();
}
