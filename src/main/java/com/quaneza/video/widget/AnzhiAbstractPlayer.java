package com.quaneza.video.widget;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for a player backend, where T is the type of the underlying media player that
 * getMediaPlayer returns. It holds the state shared by all backends: the owning activity, surface,
 * seek bar, timer and playback counters. Subclasses implement the *Inner operations.
 */
public abstract class AnzhiAbstractPlayer<T> {
	public static final int PLAYER_NO_INIT = 0;
	public ThemeBasedActivity mActivity;
	public MarketVideoPlayer mMarketVideoPlayer;
	public SurfaceView mSurface;
	public SeekBar skbProgress;
	public Timer mTimer;
	public TimerTask mTimerTask;
	public SurfaceHolder surfaceHolder;

	public int duration;

	/**
	 * These fields are volatile so that a write from one thread is visible to a read from another;
	 * the progress value starts at -1 rather than 0.
	 */
	public volatile int bufferPositionProg = -1;
	public volatile int bufferPositionCnt;
	public RelativeLayout mLayout;
	public volatile long playPosition;
	public int countToastNetSlow = -1;

	public AnzhiAbstractPlayer(MarketVideoPlayer videoPlayer) {
		mMarketVideoPlayer = videoPlayer;
		// The activity is copied once from the video player, so videoPlayer must be non-null and
		// already hold its activity.
		mActivity = mMarketVideoPlayer.activity;
	}

	/**
	 * Whether the display can be attached now: the surface is being created or already valid.
	 */
	protected boolean isSurfaceReady() {
		// A surface that is still being created counts as ready, even before isValid() turns true.
		return surfaceHolder != null && (surfaceHolder.isCreating()
				|| (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()));
	}

	public abstract float getDisplayAspectRatio();
	
	public abstract void initMediaInner();

	public abstract void initTask();
	
	public abstract void playInner();

	public abstract void cancelTimer();

	public abstract void stopInner();

	public abstract void setVolumeInner(float leftVolume, float rightVolume);

	public abstract int getVideoWidthInner();

	public abstract int getVideoHeightInner();

	public abstract boolean isPausedInner();
	
	public abstract void pauseInner(boolean needProceess);

	public abstract void seekToInner(int pos);

	public abstract void destroyInner();

	public abstract int getCurrentDurationInner();

	public abstract int getBufferPositionProgInner();
	
	public abstract int getVideoDurationInner();
	
	public  abstract T getMediaPlayer();


}
