/*
 * Builds a self-contained video widget: a surface for one of two player backends, plus overlay
 * panels for the title bar, play button, seek bar, time labels, volume, full-screen toggle,
 * loading and no-network states, all under one root view that a ThemeBasedActivity hosts. The
 * constructor inflates the layout, registers for market handler messages, system settings changes
 * and call state, and picks the backend from CPU ABI flags. MEDIA_PLAYER_BUFFERING_UPDATE messages
 * arriving in onHandleMessage drive the progress display, pausing when the view leaves the screen,
 * resuming, end-of-video detection and network-loss checks. Full-screen switching moves
 * videoLayout between its inline parent and the activity's full layout. destroyPlayer releases the
 * backend and removes the listeners.
 */
package com.quaneza.video.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.AsyncImageLoader;
import com.quaneza.video.control.VideoControlManager;
import com.quaneza.video.model.BannerVideoInfo;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.AppManager;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.SettingsManager;
import com.quaneza.video.util.SystemUtils;
import com.quaneza.video.util.VersionUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class MarketVideoPlayer implements View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		AppManager.MarketHanlderObserver {
	/**
	 * Message codes handled in onHandleMessage; the control-bar code is also sent delayed by
	 * changeControlViewVisibility to hide the controls.
	 */
	public static final int MEDIA_PLAYER_BUFFERING_UPDATE = 65537;
	public static final int MEDIA_PLAYER_CONTROLBAR_STATE = 65538;
	public static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";
	public static final int TIME_CONTROL_VIEW_HIDE = 3000;
	/**
	 * Margin in milliseconds used by checkNetChanged; not final, because initPlayer raises it to
	 * 5000 when the AnzhiPlayer backend is chosen.
	 */
	public static int BUFFER_PROGRESS_REMAIN = 500;
	public static final int BUFFER_SAME_TOAST = 5;
	public static final int BUFFER_SAME_COUNT = 20;
	public OnVideoListener onVideoListener;
	private AsyncImageLoader mLoader;

	/**
	 * Records why playback is paused. User comes from the play button, Auto from the widget
	 * leaving the screen, and None after the play button resumes.
	 */
	public enum EOptType {None, User, Auto}

	public RelativeLayout mRootView;
	public MarketShownLayout mTopRoot;
	public View mTopImageView;//image view shown over the video
	public View videoLayout;
	public ImageView imgPlay;
	public ImageView imgFull;
	public ImageView imVolume;
	public RelativeLayout surfaceLayout;
	public TextView txtCurTime, txtTotTime;
	public SeekBar seekBarVideo;

	public BannerVideoInfo mVideoInfo;
	protected ThemeBasedActivity activity;
	public View topLayout, bottomLayout, playLayout, netErrorLayout, loadingLayout;
	public SettingsContentObserver mSettingsContentObserver;
	public AudioManager audioManager;
	/**
	 * True while this widget has muted the player; SettingsContentObserver skips reapplying the
	 * system volume while it is set.
	 */
	public AtomicBoolean isSilence = new AtomicBoolean(false);
	/**
	 * Guard that stops changeFullScreen from running again while a switch is already in progress;
	 * it is reset on every exit path of that method.
	 */
	public AtomicBoolean canFullChange = new AtomicBoolean(true);
	/**
	 * Set while the user drags the seek bar, so that progress updates do not move the thumb under
	 * the finger.
	 */
	public boolean mTrackingTouch = false;
	public MarketDialog mConfirnDialog;
	public EOptType mPauseOptType = EOptType.None;
	private AnzhiAbstractPlayer player;
	/**
	 * Parent that held mTopImageView when it was set, used to put the overlay back when leaving
	 * full screen.
	 */
	private ViewGroup mHolderLayout = null;
	private MyPhoneListener mPhoneListener;

	public Drawable mBackDrawable;
	public int autoplay;

	/**
	 * The fields are assigned before initView because initView reads mVideoInfo and activity
	 * straight away.
	 */
	public MarketVideoPlayer(ThemeBasedActivity activity, BannerVideoInfo videoInfo, int autoplay) {
		this.mVideoInfo = videoInfo;
		this.activity = activity;
		this.autoplay = autoplay;
		initView();
	}

	public void initView() {
		mRootView = new RelativeLayout(activity);
		videoLayout = LayoutInflater.from(activity).inflate(R.layout.video_main, null);
		// Makes the hardware volume keys adjust the music stream, which is the stream
		// setSystemVolume reads.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mTopRoot = (MarketShownLayout) videoLayout.findViewById(R.id.layout_root);
		mTopRoot.setOnTouchListener(this);
		bottomLayout = mTopRoot.findViewById(R.id.layout_bottom);
		playLayout = mTopRoot.findViewById(R.id.layout_play);
		imgFull = (ImageView) bottomLayout.findViewById(R.id.btn_full_screen);

		topLayout = mTopRoot.findViewById(R.id.layout_top);

		topLayout.findViewById(R.id.btn_back).setOnClickListener(this);//back button

		TextView videoTitle = (TextView) topLayout.findViewById(R.id.txt_title);
		videoTitle.setText(mVideoInfo.getmTitle());
		mVideoInfo.setPaused(false);

		// Registered during construction, so settings and handler callbacks can arrive before the
		// player has loaded media.
		registerObserver();

		// Full-play styles always show the title bar and hide the full-screen button, because the
		// video already fills the screen.
		if (VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {
			topLayout.setVisibility(View.VISIBLE);
			imgFull.setVisibility(View.GONE);
		}
		bottomLayout.findViewById(R.id.btn_full_screen).setOnClickListener(this);//full screen and out button
		surfaceLayout = (RelativeLayout) mTopRoot.findViewById(R.id.surfaceView1);
		netErrorLayout = mTopRoot.findViewById(R.id.layout_no_net);
		netErrorLayout.setOnClickListener(this);
		netErrorLayout.setBackgroundColor(activity.getThemeColor(R.color.bg_banner_video_default));
		loadingLayout = mTopRoot.findViewById(R.id.layout_loading);
		loadingLayout.setBackgroundColor(activity.getThemeColor(R.color.bg_banner_video_default));
		imgPlay = (ImageView) playLayout.findViewById(R.id.btn_play);
		imgPlay.setOnClickListener(this);//playing button
		txtCurTime = (TextView) bottomLayout.findViewById(R.id.txt_currentTime);
		// With 0 ms, formateTime yields "00:00:00".
		txtCurTime.setText(formateTime(0));// current play time
		seekBarVideo = (SeekBar) bottomLayout.findViewById(R.id.progs_video);
		seekBarVideo.setOnSeekBarChangeListener(this);
		txtTotTime = (TextView) bottomLayout.findViewById(R.id.txt_totalTime);
		txtTotTime.setText(formateTime(0));// total video time

		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		imVolume = (ImageView) bottomLayout.findViewById(R.id.btn_volume);
		imVolume.setOnClickListener(this);
		changeControlViewVisibility(View.GONE);

		// Must run after surfaceLayout and seekBarVideo are looked up, because both are passed to
		// the backend constructor.
		initPlayer();
		mRootView.addView(mTopRoot, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		//add listening phone state
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// The listener is kept in a field so destroyPlayer can unregister the same instance.
		mPhoneListener = new MyPhoneListener();
		tm.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// Style 2 uses the full video height as the negative top offset; other styles use half of
		// it, e.g. a 400 px video gives -400 versus -200.
		if (mVideoInfo.getStyle() == 2) {
			mTopRoot.setOffsetTop(-VideoControlManager.getVideoHeight(activity, mVideoInfo));
		} else {
			mTopRoot.setOffsetTop(-VideoControlManager.getVideoHeight(activity, mVideoInfo) / 2);
		}
	}

	/**
	 * Pauses playback when a call rings and resumes it after the call ends; phonePaused makes sure
	 * only a pause made here is undone.
	 */
	final class MyPhoneListener extends PhoneStateListener {
		private boolean phonePaused = false;

		private MyPhoneListener() {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:  //call ended
					if (player == null) return;
					// Resumes 2000 ms after the line goes idle, and only if the view is still on
					// screen and the user had not paused it.
					activity.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (phonePaused && mTopRoot.isShown()) {
								phonePaused = false;
								if (!isUserPaused()) {
									player.playInner();
								}
							}
						}
					}, 2000);
					break;
				case TelephonyManager.CALL_STATE_RINGING: //incoming call
					if (player == null) return;
					// Passes false so the pause is not treated as a user click, which keeps
					// isUserPaused false and lets the idle handler resume.
					player.pauseInner(false);
					phonePaused = true;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK: //call in progress
					break;
			}
		}
	}

	/**
	 * Chooses the backend from the ABI bit mask: IjkPlayer only when none of bits 0x40, 8, 0x20
	 * and 4 is set. For example, abi 0x08 gives (abi & 8) = 8 > 0, so the condition fails and
	 * AnzhiPlayer is used with a 5000 ms buffer margin.
	 */
	private void initPlayer() {
		LogUtils.v("useIjkPlayer:" + true);
		int abi = SystemUtils.getABI();
		// any of these ABI flags selects the default player
		if ((abi & 0x40) <= 0 && (abi & 8) <= 0 && (abi & 0x20) <= 0 && (abi & 4) <= 0) {
			player = new IjkPlayer(this, surfaceLayout, seekBarVideo);
			LogUtils.v("player:IjkPlayer");
		} else {
			player = new AnzhiPlayer(this, surfaceLayout, seekBarVideo);
			BUFFER_PROGRESS_REMAIN = 5000;
			LogUtils.v("player:AnzhiPlayer");
		}
	}

	/**
	 * Handles messages dispatched through AppManager. A buffering update either pauses when the
	 * view is off screen, or resumes an automatic pause, or updates the seek bar and time and
	 * checks for end of video or network loss; the control-bar message hides the controls.
	 */
	@Override
	public void onHandleMessage(Message msg) {
		switch (msg.what) {
			case MEDIA_PLAYER_BUFFERING_UPDATE: {
				if (null == player || player.getMediaPlayer() == null || !mVideoInfo.ismMediaPlayerLoaded())
					return;
				// While paused, the stored playPosition is used instead of the live position, so a
				// seek bar drag made during the pause is what gets shown.
				int pos = player.isPausedInner() ? (int) player.playPosition : player.getCurrentDurationInner();
				int duration = player.getVideoDurationInner();
				LogUtils.w("Update Progress: pos=" + pos + ", duration=" + duration + "---" + mTopRoot.isShown() + "--mPauseOptType-" + mPauseOptType + "---" + isPaused());

				// A positive duration is required before any of the following steps, and it also
				// guards the division below.
				if (duration > 0) {
					// Marks the pause as Auto only if the player was playing, so an existing user
					// pause keeps its User type and is not resumed later.
					if (!mTopRoot.isShown()) {
						if (!isPaused()) {
							mPauseOptType = EOptType.Auto;
						}
						pausePlayer(false);
						break;
					}
					// Resumes only a non-user pause on a visible, non-style-2 widget with neither
					// the no-network nor the loading panel showing.
					if (mTopRoot.isShown() && isPaused() && !isUserPaused() && 2 != mVideoInfo.getStyle()
							&& netErrorLayout.getVisibility() == View.GONE && loadingLayout.getVisibility() == View.GONE && isPlayAllowed()) {
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							changeLoadingViewVisibility(View.GONE);
						}
						player.playInner();
						break;
					}
					if (mTopRoot.isShown()) {
						if (seekBarVideo != null) {
							// Maps the position onto the seek bar range. With max 1000, duration
							// 200000 and position 50000 this gives 250.0, and 251 is set.
							float progs = seekBarVideo.getMax() * 1.0f / duration * pos;
							// Once playback has advanced past the bar, or the player is paused, a
							// loading panel tagged 1 is hidden. A player that is running although
							// the video info says paused is paused again.
							if ((progs > seekBarVideo.getProgress() || player.isPausedInner()) && loadingLayout.isShown()) {
								if ((Integer) loadingLayout.getTag() == 1) {
									changeLoadingViewVisibility(View.GONE);
								}
								if (mVideoInfo.isPaused() && !isPaused()) {
									player.pauseInner(false);
								}
							}
							if (!mTrackingTouch) {
								seekBarVideo.setProgress((int) progs + 1);
							}
							// For example, with duration 200000 and position 199200 the remaining
							// 800 ms counts as finished; finishVideo(true, true) then also leaves
							// full screen, unless the player was released in the meantime.
							if (duration - pos <= 1000) {//update progress delay ,so if duration-pos<=1000we have finish
								LogUtils.e("onHandleMessage destroy------" + duration + "--position-" + pos);
								activity.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isReleased())
											finishVideo(true, true);
									}
								}, 1000);
							} else {
								// Only checked while more than one second remains, so network loss
								// near the end does not show the error panel.
								checkNetChanged();
							}
						}
						if (txtCurTime != null) {
							txtCurTime.setText(formateTime(pos));
						}
					}
				}
				break;
			}
			case MEDIA_PLAYER_CONTROLBAR_STATE: {
				changeControlViewVisibility(View.GONE);
				break;
			}
		}
	}

	/**
	 * Returns true here, so netErrorPlay calls play() directly when a network is available. A
	 * subclass in the same package can override it to route playback through the mobile-data
	 * dialog.
	 */
	boolean isPlayAllowed() {
		return true;
	}

	/**
	 * The AppManager registration is what routes messages to onHandleMessage. The settings
	 * observer is created once and reused, and it watches all descendants of the system settings
	 * URI, so a volume change triggers onChange.
	 */
	public void registerObserver() {
		AppManager.getInstance(activity).registerMarketHandler(this);
		if (mSettingsContentObserver == null)
			mSettingsContentObserver = new SettingsContentObserver(activity, new Handler());
		activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
	}

	/**
	 * Posted to the activity, so the removal runs after the current message; it undoes both
	 * registrations made in registerObserver.
	 */
	private void unregisterObserver() {
		activity.post(new Runnable() {
			@Override
			public void run() {
				AppManager.getInstance(activity).unRegisterMarketHandler(MarketVideoPlayer.this);
				if (mSettingsContentObserver != null)
					activity.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
			}
		});
	}

	public BannerVideoInfo getVideoInfo() {
		return mVideoInfo;
	}

	/**
	 * Shows or hides the title bar, bottom bar and play button together. A visible no-network
	 * panel forces GONE. Each show cancels the pending hide message and schedules a new one
	 * TIME_CONTROL_VIEW_HIDE ms later, so every show restarts the 3000 ms countdown.
	 */
	private void changeControlViewVisibility(int visible) {
		if (netErrorLayout.getVisibility() == View.VISIBLE) {
			visible = View.GONE;
		}
		if (visible == View.VISIBLE) {
			activity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
		}

		//header
		if (topLayout != null && (VideoControlManager.isFullPlay(mVideoInfo.getStyle()) || activity.isInFullVideoMode())) {
			topLayout.setVisibility(visible);
		}

		//progress
		if (bottomLayout != null) {
			bottomLayout.setVisibility(visible);
		}

		//play
		if (playLayout != null) {
			// The play button stays hidden while the loading or no-network panel covers the video.
			if (loadingLayout.getVisibility() == View.VISIBLE || netErrorLayout.getVisibility() == View.VISIBLE) {
				playLayout.setVisibility(View.GONE);
			} else {
				playLayout.setVisibility(visible);
			}
		}
		if (visible == View.VISIBLE) {
			activity.getDefaultHandler().sendEmptyMessageDelayed(MEDIA_PLAYER_CONTROLBAR_STATE, TIME_CONTROL_VIEW_HIDE);
		}
	}

	/**
	 * Null is ignored, and the drawable is applied only when there is no player or playback is
	 * under 1000 ms, so it serves as a placeholder before the video appears.
	 */
	public void setLoadingBackGround(Drawable mLoading) {
		if (mLoading != null && (player == null || player.getCurrentDurationInner() < 1000)) {
			loadingLayout.setBackgroundDrawable(mLoading);
			netErrorLayout.setBackgroundDrawable(mLoading);
		}
	}

	/**
	 * If the previous overlay had been moved into mTopRoot for full screen, it is returned to
	 * mHolderLayout at video height and made visible before the new one is stored. mHolderLayout
	 * is updated only when the new view is a ViewGroup, taken from its current parent, so it
	 * should be attached when passed in.
	 */
	public void setTopImageView(View mTopImageView) {
		if (this.mTopImageView != null) {
			if (this.mTopImageView.getParent() == mTopRoot) {
				mTopRoot.removeView(this.mTopImageView);
				if (mHolderLayout != null) {// re-add to layout
					mHolderLayout.addView(this.mTopImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, VideoControlManager.getVideoHeight(activity, mVideoInfo)));
				}
			}
			LogUtils.e("player setTopImageView mTopRoot.removeView!");
			this.mTopImageView.setVisibility(View.VISIBLE);
		}
		this.mTopImageView = mTopImageView;
		if (mTopImageView instanceof ViewGroup) {
			mHolderLayout = (ViewGroup) mTopImageView.getParent();
		}
	}

	public EOptType getOpType() {
		return mPauseOptType;
	}

	public void setOpType(EOptType opType) {
		mPauseOptType = opType;
	}

	/**
	 * Has no effect until the player reports a position above 0. Showing the panel hides the
	 * controls and cancels their auto-hide; hiding it makes its background transparent unless the
	 * no-network panel is up, which drops any drawable from setLoadingBackGround.
	 */
	public void changeLoadingViewVisibility(int visible) {
		LogUtils.e("changeLoadingViewVisibility" + loadingLayout + " --- visible :" + visible);
		if (null != loadingLayout && player != null && player.getCurrentDurationInner() > 0) {
			loadingLayout.setVisibility(visible);
			if (visible == View.VISIBLE) {
				changeControlViewVisibility(View.GONE);
				activity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
			} else {
				if (netErrorLayout.getVisibility() == View.GONE) {
					loadingLayout.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		}
	}

	private void changeNetViewVisibility(int visible) {
		if (netErrorLayout != null) {
			netErrorLayout.setVisibility(visible);
		}
		if (visible == View.VISIBLE) {
			changeControlViewVisibility(View.GONE);
		}
	}

	/**
	 * Returns true and pauses when the network is disabled and playback has nearly used up the
	 * buffered data. For example, with bufferPositionProg 40 and duration 300000, buffering ends
	 * at 120000 ms; a position of 119600 plus the 500 ms margin reaches 120100 ≥ 120000, so the
	 * error panel is shown. A buffer at 100 (fully loaded) never triggers it.
	 */
	public boolean checkNetChanged() {
		if (VideoApplication.isNetworkDisabled() && player != null && player.bufferPositionProg != 100 && !isPaused()
				&& player.getCurrentDurationInner() +
				BUFFER_PROGRESS_REMAIN >= (int) (player.bufferPositionProg / 100f * player.getVideoDurationInner())) {
			activity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
			changeNetViewVisibility(View.VISIBLE);
			changeLoadingViewVisibility(View.GONE);
			if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE)
				mTopImageView.setVisibility(View.GONE);
			// The pause is passed false, so it is not a user pause and the buffering handler may
			// resume it once the error panel is gone.
			if (!isPaused() && player.getCurrentDurationInner() > 0) {
				pausePlayer(false);
			}
			return true;
		}
		return false;
	}

	/**
	 * Sizes the surface to fit a target box chosen by mode: the screen in full-play or full-video
	 * mode, otherwise the inline video height with the screen width, minus padding on both sides
	 * for style 3. It returns early when no media player exists.
	 */
	public void reInitSurfaceParams() {
		if (player == null || player.getMediaPlayer() == null) {
			return;
		}
		int videoWidth = player.getVideoWidthInner();
		int videoHeight = player.getVideoHeightInner();
		GlobalData.getInstance();
		int screenWidth = 0;
		int screenHeight = 0;
		if (!VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {
			if (activity.isInFullVideoMode()) {
				// In full-video mode a video at least as wide as tall swaps the GlobalData width
				// and height for the box.
				if (videoWidth >= videoHeight) {
					screenWidth = GlobalData.screenHeight;
					screenHeight = GlobalData.screenWidth;
				} else {
					screenWidth = GlobalData.screenWidth;
					screenHeight = GlobalData.screenHeight;
				}
			} else {
				screenWidth = mVideoInfo.getStyle() == 3 ? GlobalData.screenWidth - activity.getThemeDimensionPixel(R.dimen.general_rule_padding) * 2 : GlobalData.screenWidth;
				screenHeight = VideoControlManager.getVideoHeight(activity, mVideoInfo);
			}
		} else {
			if (mVideoInfo.getOrientation() == 1) {
				screenWidth = GlobalData.screenHeight;
				screenHeight = GlobalData.screenWidth;
			} else {
				screenWidth = GlobalData.screenWidth;
				screenHeight = GlobalData.screenHeight;
			}
		}
		LogUtils.e("!! 1videoWidth " + videoWidth + ", videoHeight " + videoHeight + ", screenWidth " + screenWidth + ", screenHeight " + screenHeight);
		float displayAspectRatio = player.getDisplayAspectRatio();
		float rSur = (float) videoWidth / videoHeight;
		// Used when the player reports a display aspect ratio that differs from the pixel ratio.
		// For example, for a 1080x720 box (1.5) and a ratio of 1.778, the box is narrower, so the
		// height becomes (int)(1080 / 1.778) = 607 and the width stays 1080.
		boolean flag = displayAspectRatio > 0 && rSur != displayAspectRatio;
		if (flag) {// check video width or height not right !
			LogUtils.e("!! Wrong video width or height, use the displayAspectRatio! " + displayAspectRatio);
			float rScr = (float) screenWidth / screenHeight;
			if (rScr > displayAspectRatio) {// landscape surface
				screenWidth = (int) (screenHeight * displayAspectRatio);
			} else {//portrait surface,use width and height
				screenHeight = (int) (screenWidth / displayAspectRatio);
			}
		} else {

			float widRatio = videoWidth * 1.f / screenWidth;
			float heightRatio = videoHeight * 1.f / screenHeight;
			// A larger video is scaled down by the bigger ratio: 1280x720 in a 640x720 box gives
			// ratios 2 and 1, so 640x360. A smaller one is stretched on one axis: 320x240 in the
			// same box gives ratios 0.5 and 0.333, so the height becomes 480 and the width stays
			// 640.
			if (widRatio > 1 || heightRatio > 1) {
				float ratio = Math.max(widRatio, heightRatio);
				screenWidth = (int) (Math.ceil(videoWidth / ratio));
				screenHeight = (int) (Math.ceil(videoHeight / ratio));
			} else {
				float ratio = Math.max(widRatio, heightRatio);
				if (ratio == heightRatio) {
					screenWidth = (int) (videoWidth / ratio);
				} else {
					screenHeight = (int) (videoHeight / ratio);
				}
			}
		}
		LogUtils.e("!!2 videoWidth " + screenWidth + ", videoHeight " + screenHeight);
		// The cast requires surfaceLayout's parent to be a FrameLayout; any other parent type
		// throws ClassCastException here.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) surfaceLayout.getLayoutParams();
		lp.height = screenHeight;
		lp.width = screenWidth;
		surfaceLayout.setLayoutParams(lp);
	}

	/**
	 * Retry path for the no-network panel. A fully buffered video returns at once, since it can
	 * play offline. A disabled network re-shows the panel and a toast; otherwise the panel is
	 * hidden and playback resumes if an active network is available.
	 */
	public void netErrorPlay() {
		if (player != null && player.getMediaPlayer() != null && player.getBufferPositionProgInner() == 100) {
			return;
		}
		if (VideoApplication.isNetworkDisabled()) {
			activity.getDefaultHandler().removeMessages(MEDIA_PLAYER_CONTROLBAR_STATE);
			changeNetViewVisibility(View.VISIBLE);
			changeLoadingViewVisibility(View.GONE);
			if (mTopImageView != null && mTopImageView.getVisibility() == View.VISIBLE) {
				mTopImageView.setVisibility(View.GONE);
			}
			activity.showToastSafe(R.string.net_error_toast, Toast.LENGTH_SHORT);
		} else {
			changeNetViewVisibility(View.GONE);
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			if (net != null && net.isAvailable()) {
				if (isPlayAllowed() || VideoControlManager.ALLOW_MONET_PLAY.get()) {
					play();
				} else {
					if (SettingsManager.getInstance(
							activity).getVideoAutoPlayFlag() == 2
							&& net.getType() == ConnectivityManager.TYPE_MOBILE) {
						//show alert dialog
						mTopImageView.setVisibility(View.VISIBLE);
						activity.showDialogSafe(getDialog());
					}
				}
			}
		}
	}

	/**
	 * Builds the mobile-data confirmation dialog once and caches it. Cancel finishes the video for
	 * style 1 or when nothing has played yet. Continue sets the global ALLOW_MONET_PLAY flag, so
	 * later netErrorPlay calls skip the dialog, and resumes a loaded, paused player.
	 */
	private MarketDialog getDialog() {
		if (null == mConfirnDialog) {
			MarketDialog.Builder bd = new MarketDialog.Builder(activity);
			bd.setTitle(activity.getThemeString(R.string.dlg_title_common)).setButtonsVisible(true);
			bd.setTextContent(R.string.video_load_mobile);
			bd.setNegativeButtonText(R.string.cancel).setNegativeButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (1 == mVideoInfo.getStyle() || player == null
							|| player.getCurrentDurationInner() == 0) {
						finishVideo();
					}
				}
			}).setPositiveButtonText(activity.getThemeString(R.string.goon)).setPositiveButtonListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeNetViewVisibility(View.GONE);
					VideoControlManager.ALLOW_MONET_PLAY.set(true);
					if (player != null) {
						if (mVideoInfo.ismMediaPlayerLoaded() && player.isPausedInner()) {
							player.playInner();
						}
					} else if (1 == mVideoInfo.getStyle()) {
						finishVideo();
					}
				}
			});
			mConfirnDialog = bd.create();
			mConfirnDialog.setCanceledOnTouchOutside(false);
		}
		return mConfirnDialog;
	}

	/**
	 * Runs on the activity's message queue and does nothing when checkNetChanged reports network
	 * loss. It then creates a backend if none exists, initializes the media for a released
	 * backend, or resumes playback.
	 */
	public void startPlayer() {
		activity.post(new Runnable() {
			@Override
			public void run() {
				if (!checkNetChanged()) {
					if (player == null) {
						initPlayer();
					} else {
						if (player.getMediaPlayer() == null) {
							try {
								player.initMediaInner();
							} catch (UnsatisfiedLinkError error) {
								surfaceLayout.removeAllViews();
								player = new AnzhiPlayer(MarketVideoPlayer.this, surfaceLayout, seekBarVideo);
								LogUtils.e("load IjkPlayer failed!  switch to default player!");
								player.initMediaInner();
							}
						} else {
							player.playInner();
						}
					}
				}
			}
		});
	}

	public void play() {
		if (player != null) {
			player.playInner();
		}
	}

	/**
	 * With no backend, isPaused, isUserPaused and isReleased all return false.
	 */
	public boolean isPaused() {
		return player != null ? player.isPausedInner() : false;
	}

	public boolean isUserPaused() {
		return player != null ? (player.isPausedInner() && mPauseOptType == EOptType.User) : false;
	}

	public boolean isErrorState() {
		return netErrorLayout.getVisibility() == View.VISIBLE;
	}


	public boolean isReleased() {
		return player != null ? player.getMediaPlayer() == null : false;
	}

	/**
	 * Pausing before the media has loaded ends the video instead; otherwise the controls are shown
	 * and the backend is told whether the user clicked.
	 */
	public void pausePlayer(boolean userClick) {
		if (mVideoInfo.ismMediaPlayerLoaded()) {
			changeControlViewVisibility(View.VISIBLE);
			if (player != null) {
				player.pauseInner(userClick);
			}
		} else {
			finishVideo();
		}
	}

	/**
	 * Posted, so the stop runs after the current message rather than immediately.
	 */
	public void stopPlayer() {
		activity.post(new Runnable() {
			@Override
			public void run() {
				if (player != null)
					player.stopInner();
			}
		});
	}

	/**
	 * Releases the backend first, then stops call-state callbacks with LISTEN_NONE, then queues
	 * removal of the handler and settings observers.
	 */
	public void destroyPlayer() {
		if (player != null) {
			player.destroyInner();
		}
		if (mPhoneListener != null) {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		unregisterObserver();
	}

	/**
	 * Pauses a playing video before moving the view and passes the earlier paused state, so
	 * changeFullScreen can resume it unless the user had paused it.
	 */
	public void clickFullButton() {
		LogUtils.e("clickFullButton mVideoInfo.ismMediaPlayerLoaded() " + mVideoInfo.ismMediaPlayerLoaded() + ",player " + player);
		if (player != null && mVideoInfo.ismMediaPlayerLoaded()) {
			boolean paused = isPaused();
			if (!paused) {
				player.pauseInner(false);
			}
			changeFullScreen(paused, false);
		}
	}

	/**
	 * Reapplies the system music volume on any system settings change unless the widget is muted.
	 */
	public class SettingsContentObserver extends ContentObserver {
		Context context;

		public SettingsContentObserver(Context c, Handler handler) {
			super(handler);
			context = c;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			if (!isSilence.get()) {
				setSystemVolume();
			}
		}
	}

	/**
	 * Toggles full screen according to the full layout's visibility. Leaving it re-adds
	 * videoLayout to mRootView, restores portrait for wide videos and returns the overlay to
	 * mHolderLayout. Entering it moves videoLayout into the full layout, switches a wide video to
	 * landscape and puts the overlay into mTopRoot. Afterwards playback resumes unless it was a
	 * user pause or destroy is set.
	 */
	@TargetApi(16)
	public void changeFullScreen(final boolean isPaused, final boolean destroy) {
		if (canFullChange.get()) {
			canFullChange.set(false);
			RelativeLayout mFullLayout = activity.getFullLayout();
			ViewGroup viewGroup = ((ViewGroup) videoLayout.getParent());
			if (viewGroup == null) {
				LogUtils.e("changeFullScreen viewGroup is null! " + isPaused + ", destroy " + destroy);
				canFullChange.set(true);
				return;
			}
			if (mFullLayout.getVisibility() == View.VISIBLE) {//set normal
				if (null != player && player.getMediaPlayer() != null && player.getVideoWidthInner() >= player.getVideoHeightInner()) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				if (viewGroup != null)
					viewGroup.removeView(videoLayout);
				mFullLayout.setVisibility(View.GONE);
				topLayout.setVisibility(View.GONE);

				mRootView.addView(videoLayout);
				imgFull.setImageDrawable(activity.getThemeDrawable(R.drawable.screen_full));
				mTopRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				reInitSurfaceParams();
				if (mTopImageView != null && mTopImageView.getParent() != null) {//remove view from image root
					((ViewGroup) mTopImageView.getParent()).removeView(mTopImageView);
				}
				if (mHolderLayout != null) {
					mHolderLayout.addView(mTopImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, VideoControlManager.getVideoHeight(activity, mVideoInfo)));
				}
				// isPaused only decides whether the returned overlay is shown over the inline
				// video.
				if (isPaused && mTopImageView != null) {
					mTopImageView.setVisibility(View.VISIBLE);
				}
				LogUtils.e("changeFullScreen 1 orientation " + activity.getResources().getConfiguration().orientation + ", isPuased" + isPaused + ", destroy " + destroy);
			} else {//set full
				if (null != player && player.getMediaPlayer() != null && player.getVideoWidthInner() >= player.getVideoHeightInner()) {// landscape
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}

				mFullLayout.setVisibility(View.VISIBLE);

				mVideoInfo.setPlayer(this);
				topLayout.setVisibility(View.VISIBLE);

				if (viewGroup != null)
					viewGroup.removeView(videoLayout);
				if (mTopImageView != null && mTopImageView.getParent() != null) {//remove view from image root
					((ViewGroup) mTopImageView.getParent()).removeView(mTopImageView);
				}
				mTopRoot.addView(mTopImageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mTopImageView.setVisibility(View.VISIBLE);
				reInitSurfaceParams();

				mFullLayout.addView(videoLayout);
				// The full layout is tagged with this player so the activity can find which widget
				// is in full screen.
				mFullLayout.setTag(this);
				imgFull.setImageDrawable(activity.getThemeDrawable(R.drawable.screen_unfull));
				if (VersionUtils.hasJellyBean()) {
					mTopRoot.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
				}
				LogUtils.e("changeFullScreen 2 orientation" + activity.getResources().getConfiguration().orientation + ", isPuased" + isPaused + ", destroy " + destroy);
			}
			if (!isUserPaused() && !destroy) {
				play();
				changeControlViewVisibility(View.VISIBLE);
			}
			canFullChange.set(true);
		} else {
			LogUtils.e("req changeFullScreen but canFullChange is false,skiped  raise bugs? isPaused " + isPaused + ", destroy " + destroy);
		}
	}

	/**
	 * Toggles mute. Unmuting restores the system volume ratio and muting sets both channels to 0.
	 * The new state is saved to settings only for user clicks, not when isFromSystemChanged is
	 * set. It does nothing when no media player exists.
	 */
	private void setVoice(boolean isFromSystemChanged) {
		if (null != player && player.getMediaPlayer() != null) {
			if (isSilence.get()) {
				isSilence.set(false);
				this.imVolume.setImageDrawable(activity.getThemeDrawable(R.drawable.video_volume));
				setSystemVolume();
			} else {
				isSilence.set(true);
				player.setVolumeInner(0.0f, 0.0f);
				this.imVolume.setImageDrawable(activity.getThemeDrawable(R.drawable.video_volume_null));
			}
			if (!isFromSystemChanged) {
				SettingsManager.getInstance(activity).setVideoSilencePlayState(isSilence.get());
			}
		}
	}

	/**
	 * Scales the player by the stream's share of its maximum, e.g. volume 9 of 15 gives 0.6 on
	 * both channels.
	 */
	private void setSystemVolume() {
		if (null != player && player.getMediaPlayer() != null) {
			float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 1.0f / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			player.setVolumeInner(volume, volume);
		}
	}

	/**
	 * The full-screen button works only after playback has started or while already in full mode.
	 * The play button toggles, with the resume clearing the pause type and the pause passing
	 * userClick true. Back finishes the activity in full-play styles and otherwise toggles full
	 * screen. The no-network panel retries, and volume works only after playback has started.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_full_screen:
				LogUtils.e("onClick btn_full_screen ismMediaPlayerLoaded " + mVideoInfo.ismMediaPlayerLoaded() + ", player.getCurrentDuration() " + player.getCurrentDurationInner());
				if (player == null || player.getMediaPlayer() == null) return;
				if (player.getCurrentDurationInner() > 0 || activity.isInFullVideoMode()) {
					clickFullButton();
				}
				break;
			case R.id.btn_play:
				changeControlViewVisibility(View.VISIBLE);
				if (player == null) {
					initPlayer();
				}
				if (mVideoInfo.ismMediaPlayerLoaded() && player != null) {
					if (player.isPausedInner()) {
						mPauseOptType = EOptType.None;
						player.playInner();
						mVideoInfo.setPaused(false);
					} else {
						player.pauseInner(true);
						mVideoInfo.setPaused(true);
						if (loadingLayout.isShown()) {
							changeLoadingViewVisibility(View.GONE);
						}
					}
				}
				break;
			case R.id.btn_back:
				changeControlViewVisibility(View.VISIBLE);
				if (VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {
					activity.finish();
				} else {
					clickFullButton();
				}
				break;
			case R.id.layout_no_net:
				changeControlViewVisibility(View.GONE);
				netErrorPlay();
				break;
			case R.id.btn_volume:
				if (player.getCurrentDurationInner() > 0) {
					changeControlViewVisibility(View.VISIBLE);
					setVoice(false);
				}
				break;
		}
	}

	/**
	 * On ACTION_DOWN a visible no-network panel triggers a retry; otherwise the controls toggle
	 * based on the bottom bar's visibility. Down events are consumed and all others are ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (netErrorLayout.getVisibility() == View.VISIBLE) {
				changeControlViewVisibility(View.GONE);
				netErrorPlay();
				return true;
			}
			if (bottomLayout.getVisibility() != View.VISIBLE) {
				changeControlViewVisibility(View.VISIBLE);
			} else {
				changeControlViewVisibility(View.GONE);
			}
			return true;
		}
		return false;
	}

	/**
	 * Converts bar progress to milliseconds, with 0 raised to 1. For example, max 1000, duration
	 * 200000 and progress 250 give 50000. When the user drags while paused, playPosition is
	 * updated so the progress handler shows the dragged time.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!mVideoInfo.ismMediaPlayerLoaded()) return;
		if (seekBar.getId() == R.id.progs_video) {
			if (player == null || player.getMediaPlayer() == null) return;
			if (0 == progress)
				progress = 1;
			mVideoInfo.setProgsVideo((int) (player.getVideoDurationInner() * 1f / seekBar.getMax() * progress));
			if (fromUser) {
				if (loadingLayout.getVisibility() == View.GONE) {
					changeControlViewVisibility(View.VISIBLE);
				}
				if (player.isPausedInner()) {
					player.playPosition = mVideoInfo.getProgsVideo();
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.progs_video) {
			mTrackingTouch = true;
		}
	}

	/**
	 * Releasing the thumb within 1000 ms of the end finishes the video instead of seeking;
	 * releasing it before the media has loaded also finishes it.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar.getId() == R.id.progs_video) {
			mTrackingTouch = false;
			if (!mVideoInfo.ismMediaPlayerLoaded() || player == null || player.getMediaPlayer() == null) {
				finishVideo();
				return;
			}

			if (player.getVideoDurationInner() - mVideoInfo.getProgsVideo() <= 1000) {
				finishVideo();
			} else {
				player.seekToInner(mVideoInfo.getProgsVideo());
				LogUtils.e("bufferedPrg=" + player.playPosition + " -- onStopTrackingTouch : seekto" + mVideoInfo.getProgsVideo());
			}
		}
	}

	//format time
	public String formateTime(long millisecond) {
		// Formats milliseconds as hh:mm:ss with each field zero-padded to two digits, e.g. 3725000
		// gives 1 h, 2 min, 5 s, so "01:02:05". Leftover milliseconds are dropped, and hours of
		// 100 or more take more digits.
		StringBuilder format = new StringBuilder();
		long tmpMs = millisecond;
		//hour
		long hour = tmpMs / (1000 * 60 * 60);
		if (0 == hour) {
			format.append("00:");
		} else {
			if (hour < 10) {
				format.append("0").append(hour).append(":");
			} else {
				format.append(hour).append(":");
			}
		}

		tmpMs = tmpMs % (1000 * 60 * 60);
		//minute
		long minute = tmpMs / (1000 * 60);
		if (0 == minute) {
			format.append("00:");
		} else {
			if (minute < 10) {
				format.append("0").append(minute).append(":");
			} else {
				format.append(minute).append(":");
			}
		}

		//second
		tmpMs = (tmpMs % (1000 * 60));
		long second = tmpMs / 1000;
		if (0 == second) {
			format.append("00");
		} else {
			if (second < 10) {
				format.append("0").append(second);
			} else {
				format.append(second);
			}
		}
		return format.toString();
	}

	public View getRootView() {
		return mRootView;
	}

	public View getPlayBtn() {
		return imgPlay;
	}

	public OnVideoListener getOnVideoListener() {
		return onVideoListener;
	}

	public void setOnVideoListener(OnVideoListener onVideoListener) {
		this.onVideoListener = onVideoListener;
	}

	/**
	 * isFullMode tells the listener whether finishVideo left full screen before notifying it.
	 */
	public interface OnVideoListener {
		public void onCompletion(boolean isFullMode);
	}

	/**
	 * Finishes without forcing the exit from full screen.
	 */
	public void finishVideo() {
		LogUtils.e("finishVideo destroy------");
		finishVideo(false, true);
	}

	/**
	 * Full-play styles release the player and close the activity. Other styles leave full screen
	 * only when force is set, then notify the listener. In every case a landscape configuration is
	 * set back to portrait.
	 */
	public void finishVideo(boolean force, boolean destroy) {
		if (VideoControlManager.isFullPlay(mVideoInfo.getStyle())) {
			destroyPlayer();
			activity.finish();
		} else {
			boolean isFullScreen = false;
			if (force && activity.isInFullVideoMode()) {
				changeFullScreen(isPaused(), destroy);
				isFullScreen = true;
			}
			if (onVideoListener != null) {
				onVideoListener.onCompletion(isFullScreen);
			}
		}
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * onResume and onPause forward to the backend's initTask and cancelTimer, and do nothing
	 * without a backend.
	 */
	public void onResume() {
		if (player != null) {
			player.initTask();
		}
	}

	public void onPause() {
		if (player != null) {
			player.cancelTimer();
		}
	}

	/**
	 * Sets isSilence to the opposite of the saved preference because setVoice flips it, so the
	 * final state matches the preference without saving it again. For example, a silent preference
	 * gives false, and setVoice turns it true and mutes. Call it only once the media player
	 * exists, since setVoice does nothing before that.
	 */
	public void initVolume() {
		isSilence.set(!SettingsManager.getInstance(activity).isSilencePlay());
		setVoice(true);
	}

}
