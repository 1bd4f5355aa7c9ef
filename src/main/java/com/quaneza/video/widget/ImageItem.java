/*
 * Contract for items that load or cancel their images and expose a root view.
 */
package com.quaneza.video.widget;

import android.view.View;

public interface ImageItem
{
	public void loadImages();
	
	public void cancelLoadImages();
	
	public View getRootView();
}
