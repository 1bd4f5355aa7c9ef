/*
 * Interface for a callback that runs once a background task finishes.
 */
package com.quaneza.video.async;

public interface AsyncCallback {
	public void onDoneInBackground();
}
