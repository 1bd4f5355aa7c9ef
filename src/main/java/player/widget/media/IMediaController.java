package player.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * Controls for a MediaPlayer.
 */
public interface IMediaController {
	
	/**
	 * Show the controller on screen.
	 */
	void show();

	/**
	 * Enables or disables the controller's controls.
	 */
	void setEnabled(boolean enabled);

    /**
     * Hide the controller from the screen.
     */
	void hide();

	/**
	 * @return   Whether or not the controller is currently showing.
	 */
	boolean isShowing();

	/**
	 * Display the controller on screen.
	 * @param timeout The timeout in milliseconds.
	 */
	void show(int timeout);

	/**
	 * Binds the player that the controller's controls act on.
	 */
	void setMediaPlayer(MediaController.MediaPlayerControl player);

	/**
	 * Set the view that acts as the anchor for the control view.
	 */
	void setAnchorView(View view);

	/**
	 * Shows the controller once, relative to the given view.
	 */
	void showOnce(View view);
}
