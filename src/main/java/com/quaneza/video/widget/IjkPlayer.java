/*
 * Wraps an IjkMediaPlayer as the playback engine behind a MarketVideoPlayer view, drawing onto a
 * SurfaceView it adds to the given layout and driving that view's loading, play-icon, error and
 * seek-bar widgets from player callbacks. initMediaInner creates the surface and player,
 * configures the player and prepares the stream asynchronously. onPrepared then either starts
 * playback or marks it as paused. From there, onBufferingUpdate and onInfo decide when to show or
 * hide the loading view, raise a slow-network toast or force a pause, while a one-second timer
 * asks the activity handler to refresh progress. The field playPosition is shared state: a value
 * above zero means paused at that position. stopInner, destroyInner and error code 100 release the
 * player and leave the field null.
 */
package com.quaneza.video.widget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.LocalControlTaskExecutor;
import com.quaneza.video.control.VideoControlManager;
import com.quaneza.video.ui.ThemeBasedActivity;
import com.quaneza.video.util.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * Registers itself as the surface callback and as every player listener, so all media and surface
 * events arrive on this object and read or write the shared fields playPosition, duration,
 * bufferPositionProg, bufferPositionCnt and countToastNetSlow.
 */
public class IjkPlayer extends AnzhiAbstractPlayer<IjkMediaPlayer> implements  SurfaceHolder.Callback,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Null whenever no player exists: before the first initMediaInner and after stopInner (when
     * loaded), destroyInner or error 100 release it. Most callbacks check it for that reason.
     */
    public IjkMediaPlayer mediaPlayer;

    public IjkPlayer(MarketVideoPlayer context, RelativeLayout mLayout, SeekBar mSeekBar) {
        super(context);
        this.init(mLayout, mSeekBar);
    }

    /**
     * Must run before initMediaInner, which adds the surface to mLayout, and before buffering
     * updates, which write secondary progress to skbProgress.
     */
    public void init(RelativeLayout mLayout, SeekBar mSkb) {
        this.skbProgress = mSkb;
        this.mLayout = mLayout;
    }

    @Override
    public void initMediaInner() {
        // The surface and its holder are built only once and reused for later loads; the callback
        // registration makes surfaceCreated attach the display when the surface becomes ready.
        if(mSurface == null) {
            this.mSurface = new SurfaceView(this.mActivity);
            this.surfaceHolder = this.mSurface.getHolder();
            this.surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            this.surfaceHolder.addCallback(this);
            this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            this.surfaceHolder.setKeepScreenOn(true);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            lps.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.mLayout.addView(this.mSurface, lps);
        }

        // Restarts the progress timer before preparing, so ticks begin even while the stream is
        // still loading.
        this.initTask();
        try {
            // Options and listeners are applied only to a freshly created player, and always
            // before setDataSource and prepareAsync in the lines below.
            if(mediaPlayer == null) {
                mediaPlayer = new IjkMediaPlayer();
                initMediaParams();
            }

            // Marks the player as not loaded and shows the loading view tagged 1 until onPrepared
            // or a buffering update clears it; the pause icon is shown because playback is
            // expected to start.
            this.mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
            this.mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
            this.mMarketVideoPlayer.loadingLayout.setTag(Integer.valueOf(1));
            this.mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_pause));
            this.mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this.mMarketVideoPlayer.mVideoInfo.getmVideoUrl());
            mediaPlayer.prepareAsync();
            mMarketVideoPlayer.initVolume();
        } catch (Exception e) {
            LogUtils.e("----播放器初始化失败-----" + e);
            this.mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
            this.mMarketVideoPlayer.netErrorPlay();
        }
    }

    @Override
    public void initTask() {
        // Cancelling first keeps at most one timer alive, so repeated calls never stack refresh
        // ticks.
        this.cancelTimer();
        // Posts a progress refresh message to the activity handler every second
        this.mTimerTask = new TimerTask() {
            public void run() {
                if(mediaPlayer == null) {
                    return;
                }

                IjkPlayer.this.mActivity.getDefaultHandler().post(new Runnable() {
                    public void run() {
                        IjkPlayer.this.mActivity.getDefaultHandler().sendEmptyMessage(65537);
                    }
                });
            }
        };
        // Period 1000 ms with no initial delay: the first refresh message is requested at once,
        // then once per second until cancelTimer runs.
        this.mTimer = new Timer();
        this.mTimer.schedule(this.mTimerTask, 0L, 1000L);
    }

    /**
     * Sets player, format and codec options, then hooks this object up as the listener. Worked
     * numbers: max-buffer-size is 5 * 1024 * 1024 = 5242880 bytes, and probesize 2048 with
     * analyzeduration 200000 keep FFmpeg stream probing short.
     */
    private void initMediaParams(){
        IjkMediaPlayer ijkMediaPlayer = mediaPlayer;
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "max-buffer-size", 5 * 1024 * 1024L);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 1);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 200000);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 2048);

        ijkMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        ijkMediaPlayer.setOnBufferingUpdateListener(this);
        ijkMediaPlayer.setOnPreparedListener(this);
        ijkMediaPlayer.setOnCompletionListener(this);
        ijkMediaPlayer.setOnInfoListener(this);
        ijkMediaPlayer.setOnErrorListener(this);
        ijkMediaPlayer.setOnSeekCompleteListener(this);
        ijkMediaPlayer.setOnInfoListener(this);
        ijkMediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public int getVideoDurationInner() {
        // Caches the duration once it is positive; while it is zero or negative and a player
        // exists, it is read again on each call, and with no player the cached value is returned.
        if(this.duration <= 0 && mediaPlayer != null) {
            this.duration = (int) mediaPlayer.getDuration();
        }
        return this.duration;
    }

    @Override
    public int getCurrentDurationInner() {
        // Returns 0 when no player exists, which other methods treat as "no position yet".
        return mediaPlayer != null?(int) mediaPlayer.getCurrentPosition():0;
    }

    @Override
    public void playInner() {
        try {
            // With no player, playback is started indirectly: initMediaInner prepares the stream
            // and onPrepared calls back into playInner.
            if(mediaPlayer != null) {
                if(this.mMarketVideoPlayer.mTopImageView != null && this.mMarketVideoPlayer.mTopImageView.isShown()) {
                    ;
                }

                // Clears the paused flag in the video info first, so onInfo stops re-applying the
                // pause.
                this.mMarketVideoPlayer.mVideoInfo.setPaused(false);
                if(!mediaPlayer.isPlaying()) {
                    if(this.mMarketVideoPlayer.imgPlay != null) {
                        this.mMarketVideoPlayer.imgPlay.setImageDrawable(this.mActivity.getThemeDrawable(R.drawable.video_pause));
                    }
                    this.mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
                    mediaPlayer.start();
                    // After 200 ms the cover image and network-error layout are hidden, unless the
                    // view has been released in the meantime.
                    this.mActivity.postDelayed(new Runnable() {
                        public void run() {
                            if(IjkPlayer.this.mMarketVideoPlayer.mTopImageView != null && !IjkPlayer.this.mMarketVideoPlayer.isReleased()) {
                                IjkPlayer.this.mMarketVideoPlayer.mTopImageView.setVisibility(View.GONE);
                                LogUtils.e("mTopImageView.setVisibility(View.GONE) 1 " + IjkPlayer.this.mMarketVideoPlayer.mVideoInfo.getmTitle());
                            }

                            if(IjkPlayer.this.mMarketVideoPlayer.netErrorLayout.getVisibility() == View.VISIBLE) {
                                IjkPlayer.this.mMarketVideoPlayer.netErrorLayout.setVisibility(View.GONE);
                            }

                        }
                    }, 200L);
                    // Only marks the player as loaded when it reports a nonzero position; at
                    // position 0 the flag is left as it was.
                    if(this.getCurrentDurationInner() != 0) {
                        this.mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);
                    }

                    // Resetting playPosition to 0 ends the paused state seen by isPausedInner.
                    if(this.playPosition > 0L) {
                        this.playPosition = 0L;
                    }
                } else if(this.mMarketVideoPlayer.mTopImageView != null && this.mMarketVideoPlayer.mTopImageView.getVisibility() == View.VISIBLE) {
                    this.mMarketVideoPlayer.mTopImageView.setVisibility(View.GONE);
                    LogUtils.e("mTopImageView.setVisibility(View.GONE) 2 " + this.mMarketVideoPlayer.mVideoInfo.getmTitle());
                }

            } else {
                this.initMediaInner();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void pauseInner(boolean userInitiated) {
        if(mediaPlayer != null) {
            // The pause type matters later: user pauses stop onBufferingUpdate from counting
            // starved updates, and stop onInfo code 701 from showing the loading view.
            this.mMarketVideoPlayer.mPauseOptType = userInitiated? MarketVideoPlayer.EOptType.User : MarketVideoPlayer.EOptType.Auto;
            // The new Exception is passed only so the log carries a stack trace of who asked for
            // the pause.
            LogUtils.e("pause isPlaying " + mediaPlayer.isPlaying() + ", MediaPlayerLoaded " + this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded() + ", playpositon " + this.playPosition, new Exception());
            if(mediaPlayer.isPlaying()) {
                try {
                    if(this.mMarketVideoPlayer.imgPlay != null) {
                        this.mMarketVideoPlayer.imgPlay.setImageDrawable(this.mActivity.getThemeDrawable(R.drawable.video_play));
                    }

                    // The player is paused and its position saved only once it is loaded. A
                    // position of 0 is stored as 1, so isPausedInner still reports paused; for
                    // example, pausing at 0 ms leaves playPosition at 1.
                    if(this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                        mediaPlayer.pause();
                        this.playPosition = (long) this.getCurrentDurationInner();
                        if(this.playPosition == 0L) {
                            this.playPosition = 1L;
                        }

                        this.mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) this.playPosition);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            } else {
                this.mActivity.post(new Runnable() {
                    public void run() {
                        if(mediaPlayer != null && IjkPlayer.this.mMarketVideoPlayer.mVideoInfo != null) {
                            mediaPlayer.seekTo(IjkPlayer.this.mMarketVideoPlayer.mVideoInfo.getProgsVideo());
                        }
                    }
                });
            }

        }
    }

    @Override
    public int getVideoWidthInner(){
        // Expects a live player; with mediaPlayer null this throws NullPointerException, as do
        // getDisplayAspectRatio, getVideoHeightInner, setVolumeInner and seekToInner.
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public float getDisplayAspectRatio(){
        // The pixel ratio is width over height, scaled by the sample aspect ratio when both parts
        // are positive; for example, 1280x720 with SAR 4/3 gives 1.778 * 4 / 3 ≈ 2.37.
        float ratio = (float)mediaPlayer.getVideoWidth() / (float)mediaPlayer.getVideoHeight();
        if (mediaPlayer.getVideoSarNum() > 0 && mediaPlayer.getVideoSarDen() > 0) {
            ratio = ratio * mediaPlayer.getVideoSarNum() / mediaPlayer.getVideoSarDen();
        }
        return ratio;
    }

    @Override
    public int getVideoHeightInner(){
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getBufferPositionProgInner() {
        // The value is the last percentage accepted by onBufferingUpdate, already raised to 100
        // when 96 or more.
        return this.bufferPositionProg;
    }

    /**
     * Encodes paused as playPosition > 0. pauseInner and onPrepared store at least 1, and
     * playInner and onCompletion reset it to 0.
     */
    public boolean isPausedInner() {
        return this.playPosition > 0L;
    }

    /**
     * Clears the timer and both seek-bar progress values even when no player exists.
     */
    public void stopInner() {
        this.cancelTimer();
        this.mMarketVideoPlayer.seekBarVideo.setProgress(0);
        this.mMarketVideoPlayer.seekBarVideo.setSecondaryProgress(0);
        if(mediaPlayer != null) {
            try {
                // The player is stopped and released only when loaded; a player still preparing
                // stays referenced and is not released here.
                if(this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    this.playPosition = 0;
                    this.mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) this.playPosition);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    @Override
    public void destroyInner() {
        this.cancelTimer();
        // Leaves full-screen first, passing the current paused state, before the player is taken
        // down.
        if(this.mActivity.isInFullVideoMode()) {
            this.mMarketVideoPlayer.changeFullScreen(this.isPausedInner(), true);
        }

        if(mediaPlayer != null) {
            try {
                if(this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    mediaPlayer.stop();
                }

                if(surfaceHolder != null) {
                    surfaceHolder.removeCallback(this);
                }

                // The field is cleared before the background release, so code on this thread sees
                // no player right away, while reset and release run on LocalControlTaskExecutor.
                final IjkMediaPlayer playerToRelease = mediaPlayer;
                this.mediaPlayer = null;
                LocalControlTaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playerToRelease.reset();
                        playerToRelease.release();
                        LogUtils.e("player destory released! ");
                    }
                });
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    public void setVolumeInner(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    public void seekToInner(int pos) {
        // Restarting the starved-update counter after a seek means the slow-network toast and
        // forced pause in onBufferingUpdate need a fresh run of updates.
        this.bufferPositionCnt = 0;
        mediaPlayer.seekTo(pos);
    }

    /**
     * Cancels both the timer and its task, and nulls them, so no further refresh ticks are queued;
     * when both are already null it does nothing.
     */
    public void cancelTimer() {
        if(this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }

        if(this.mTimerTask != null) {
            this.mTimerTask.cancel();
            this.mTimerTask = null;
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.e("surfaceCreated ");

        try {
            if(this.mediaPlayer != null) {
                // The display is attached whenever the surface appears after the player exists;
                // onPrepared covers the other order.
                this.mediaPlayer.setDisplay(holder);
            }
        } catch (Exception e) {
        }

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtils.e("surfaceDestroyed ");
        if(this.mediaPlayer != null) {
            if(this.mediaPlayer.isPlaying()) {
                // Pauses with the automatic pause type, because losing the surface is not a user
                // action.
                this.pauseInner(false);
            }

            // The display is detached only when the destroyed holder belongs to this player's own
            // surface, so another surface going away leaves playback untouched.
            if(this.mediaPlayer != null && this.mSurface != null && this.mSurface.getHolder() == holder) {
                this.mediaPlayer.setDisplay(null);
            }
        }

    }

    public void onPrepared(IMediaPlayer mp) {

        // Guards against a prepare callback that arrives after stopInner or destroyInner cleared
        // the player.
        if (mediaPlayer == null) {
            return;
        }

        // The display is attached here when the surface is valid or still being created as
        // preparation finishes.
        if (isSurfaceReady()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }

        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        // A stream with zero width or height is not shown at all: the video is finished instead.
        if (videoHeight == 0 || videoWidth == 0) {
            mMarketVideoPlayer.finishVideo();
            return;
        }
        // Orientation 1 is kept only for full-play styles that already had it; every other case is
        // set to 2.
        if(!VideoControlManager.isFullPlay(this.mMarketVideoPlayer.mVideoInfo.getStyle())) {
            this.mMarketVideoPlayer.mVideoInfo.setOrientation(2);
        } else if(this.mMarketVideoPlayer.mVideoInfo.getOrientation() == 1) {
            this.mMarketVideoPlayer.mVideoInfo.setOrientation(1);
        } else {
            this.mMarketVideoPlayer.mVideoInfo.setOrientation(2);
        }

        this.mMarketVideoPlayer.reInitSurfaceParams();
        this.mMarketVideoPlayer.txtCurTime.setText(this.mMarketVideoPlayer.formateTime(this.getCurrentDurationInner()));
        // Duration is read again here, replacing any cached value, and the same value sets the
        // seek-bar maximum so secondary progress scales to it.
        this.duration = (int) mediaPlayer.getDuration();
        this.mMarketVideoPlayer.txtTotTime.setText(this.mMarketVideoPlayer.formateTime(this.duration));
        this.mMarketVideoPlayer.seekBarVideo.setMax((int) mediaPlayer.getDuration());

        try {
            // When the top root is not shown, playback is not started and playPosition 1 marks it
            // as paused at the start; the loading view is hidden and the player marked loaded
            // either way.
            if(this.mMarketVideoPlayer.mTopRoot.isShown()) {
                this.playInner();
            } else {
                this.playPosition = 1L;
            }

            this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
            this.mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);
            LogUtils.e("player start after prepared!");
        } catch (Exception e) {
            LogUtils.e(e);
            this.mMarketVideoPlayer.finishVideo();
        }
    }

    public void onCompletion(IMediaPlayer mp) {
        // Clearing playPosition ends the paused state, so isPausedInner is false after completion.
        this.playPosition = 0L;
    }

    /**
     * arg1 is a buffered percentage. Updates before the player is loaded are ignored, and a value
     * of 0 changes nothing; 96 or more counts as fully buffered, so 97 becomes 100 and takes the
     * last branch below.
     */
    public void onBufferingUpdate(IMediaPlayer mp, int arg1) {
        int bufferedPrg = arg1;
        LogUtils.w("bufferedPrg=--" + bufferedPrg + " --- Loaded :" + this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded() + ",bufferingProgress=" + arg1 + ", " + this.getCurrentDurationInner());
        if(!this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
            return;
        }

        if(bufferedPrg != 0) {
            if(bufferedPrg >= 96) {
                bufferedPrg = 100;
            }

            int intCurPosition;
            int intDuration;
            // Counts consecutive non-user-paused updates; a seek and the not-starved branches
            // reset the count to 0.
            if(this.mMarketVideoPlayer.mPauseOptType != MarketVideoPlayer.EOptType.User) {
                ++this.bufferPositionCnt;
            }

            if(this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                if(this.isPausedInner()) {
                    // While paused, the saved position is used, because the player's own position
                    // may not reflect where playback will resume.
                    intCurPosition = (int) this.playPosition;
                } else {
                    intCurPosition = this.getCurrentDurationInner();
                }

                intDuration = this.getVideoDurationInner();
            } else {
                intDuration = intCurPosition = 0;
            }

            this.bufferPositionProg = bufferedPrg;
            if(this.bufferPositionProg != 100) {
                // Playback counts as starved when the position plus BUFFER_PROGRESS_REMAIN reaches
                // the buffered end; for example, at 40 percent of a 100000 duration the buffered
                // end is 40000. A position or duration of 0 never counts as starved.
                if(intDuration != 0 && intCurPosition != 0 && intCurPosition + MarketVideoPlayer.BUFFER_PROGRESS_REMAIN >= (int) ((float) this.bufferPositionProg / 100.0F * (float) intDuration)) {
                    LogUtils.w("bufferedPrg=1--" + this.bufferPositionProg + " --- curPos :" + intCurPosition + " --- dur :" + intDuration);
                    // Every fifth starved update while playing adds one to countToastNetSlow, and
                    // the toast fires once it passes 2. With counts 5, 10 and 15 it reaches 3, so
                    // the toast shows 500 ms after the fifteenth update and the count restarts.
                    if(!this.isPausedInner() && this.bufferPositionCnt > 0 && this.bufferPositionCnt % 5 == 0) {
                        ++this.countToastNetSlow;
                        this.mActivity.postDelayed(new Runnable() {
                            public void run() {
                                if(IjkPlayer.this.countToastNetSlow > 2) {
                                    IjkPlayer.this.mActivity.showToastSafe(R.string.video_load_slow, 0);
                                    IjkPlayer.this.countToastNetSlow = 0;
                                }

                            }
                        }, 500L);
                    }

                    // After 20 starved updates while playing, playback is paused as an automatic
                    // pause, the loading view is shown with tag 3, and 5 s later the network-error
                    // state is shown if the network is off.
                    if(this.bufferPositionCnt >= 20 && !this.isPausedInner()) {
                        if(this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded() && !this.isPausedInner()) {
                            this.pauseInner(false);
                        }

                        this.mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
                        this.mMarketVideoPlayer.loadingLayout.setTag(Integer.valueOf(3));
                        this.mActivity.postDelayed(new Runnable() {
                            public void run() {
                                if(VideoApplication.isNetworkDisabled()) {
                                    IjkPlayer.this.mMarketVideoPlayer.netErrorPlay();
                                }
                            }
                        }, 5000L);
                    } else if(this.isPausedInner()) {
                        this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    }
                } else {
                    LogUtils.w("bufferedPrg=2--" + this.bufferPositionProg + " --- curPos :" + intCurPosition + " --- dur :" + intDuration);
                    // Resumes when the buffer has caught up and playback was paused by this class
                    // (playPosition > 0) rather than by the video info or the user, with loading
                    // visible. If the top root is hidden, it only marks paused at 1 instead of
                    // playing.
                    if(!this.mMarketVideoPlayer.mVideoInfo.isPaused() && this.isPausedInner() && this.mMarketVideoPlayer.loadingLayout.isShown() && this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                        if(!this.mMarketVideoPlayer.isUserPaused()) {
                            if(this.mMarketVideoPlayer.mTopRoot.isShown()) {
                                this.playInner();
                            } else if(this.playPosition == 0L) {
                                this.playPosition = 1L;
                            }
                        }

                        this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                        // Clearing the last toast text and the slow counter lets a later
                        // slow-network toast show again.
                        ThemeBasedActivity.mLastToastStr = null;
                        this.countToastNetSlow = 0;
                    }

                    LogUtils.w("bufferedPrg=2" + this.mMarketVideoPlayer.loadingLayout.isShown() + " --- isPaused :" + this.isPausedInner());
                    // A loading view tagged 2 is left visible here; the tag must hold a number,
                    // since it is parsed as an int.
                    if(this.mMarketVideoPlayer.loadingLayout.isShown() && !this.isPausedInner() && Integer.parseInt(this.mMarketVideoPlayer.loadingLayout.getTag().toString()) != 2) {
                        this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    }

                    bufferPositionCnt = 0;
                    this.countToastNetSlow = 0;
                }
            } else {
                LogUtils.w("bufferedPrg=3--" + this.bufferPositionProg + " --- curPos :" + intCurPosition + " --- dur :" + intDuration);
                if(!this.mMarketVideoPlayer.mVideoInfo.isPaused() && this.isPausedInner() && this.mMarketVideoPlayer.loadingLayout.isShown() && this.mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    if(!this.mMarketVideoPlayer.isUserPaused()) {
                        if(this.mMarketVideoPlayer.mTopRoot.isShown()) {
                            this.playInner();
                        } else if(this.playPosition == 0L) {
                            this.playPosition = 1L;
                        }
                    }

                    this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    ThemeBasedActivity.mLastToastStr = null;
                    this.countToastNetSlow = 0;
                }

                LogUtils.w("bufferedPrg=3" + this.mMarketVideoPlayer.loadingLayout.isShown() + " --- isPaused :" + this.isPausedInner());
                // With everything buffered, the loading view is hidden only once playback is past
                // position 500, so a stream that has barely started keeps it.
                if(this.mMarketVideoPlayer.loadingLayout.isShown() && !this.isPausedInner() && this.getCurrentDurationInner() > 500) {
                    this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }

                this.bufferPositionCnt = 0;
                this.countToastNetSlow = 0;
            }

            // Secondary progress scales the clamped percentage to the seek-bar maximum; for
            // example, 50 percent with a maximum of 200000 gives 100000.
            this.skbProgress.setSecondaryProgress((int) ((float) bufferedPrg / 100.0F * (float) this.mMarketVideoPlayer.seekBarVideo.getMax()));
        }
    }

    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {

    }

    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        LogUtils.e("onInfo:what=" + what + ", extra=" + extra + ", isPaused=" + this.mMarketVideoPlayer.mVideoInfo.isPaused() + ", isPaused=" + this.isPausedInner());
        switch(what) {
            // Code 701 shows the loading view tagged 3 unless it is already shown or the last
            // pause came from the user.
            case 701:
                if(!this.mMarketVideoPlayer.loadingLayout.isShown() && this.mMarketVideoPlayer.mPauseOptType != MarketVideoPlayer.EOptType.User) {
                    this.mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
                    this.mMarketVideoPlayer.loadingLayout.setTag(Integer.valueOf(3));
                }
                break;
            case 702:
                // A loading view tagged 3 is not hidden by this code; onBufferingUpdate is what
                // clears it. The cast needs the tag to be an Integer.
                if(((Integer) this.mMarketVideoPlayer.loadingLayout.getTag()).intValue() != 3) {
                    this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }
                break;
            case 1:
            case 700:
            case 800:

            case 802:

            case 801:
                break;
            case 3:
            case 8001:

                if(((Integer) this.mMarketVideoPlayer.loadingLayout.getTag()).intValue() != 3) {
                    this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }

                // If the video info still says paused, the pause is applied again as a user pause,
                // so these events cannot leave playback running.
                if(this.mMarketVideoPlayer.mVideoInfo.isPaused()) {
                    this.pauseInner(true);
                }
                break;
            default:
                if(this.mMarketVideoPlayer.mVideoInfo.isPaused()) {
                    this.pauseInner(true);
                }

                if(((Integer) this.mMarketVideoPlayer.loadingLayout.getTag()).intValue() != 3) {
                    this.mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                }
        }

        // Always returns false, whichever code arrives.
        return false;
    }

    public boolean onError(IMediaPlayer mp, int what, int extra) {
        boolean retVal = true;
        LogUtils.e("player onError:what---" + what + ", extra=" + extra);
        // Any error first marks the player as not loaded, which makes later buffering updates
        // return early.
        this.mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
        switch(what) {
            // Codes -38 and -19, as what or as extra under what 1, return false and change nothing
            // else.
            case -38:
            case -19:
                retVal = false;
                break;
            case 1:
                switch(extra) {
                    case -38:
                    case -19:
                        retVal = false;
                        break;
                    case -1004:
                        // For extra -1004: a fully buffered stream is simply finished. With the
                        // network off, the position is kept for a later resume (0 stored as 1, so
                        // it still counts as paused) and the network-error view is shown.
                        // Otherwise the video ends with a toast and false is returned.
                        if(this.bufferPositionProg >= 100) {
                            this.mMarketVideoPlayer.finishVideo();
                        } else if(VideoApplication.isNetworkDisabled()) {
                            this.playPosition = (long) this.getCurrentDurationInner();
                            if(this.playPosition == 0L) {
                                this.playPosition = 1L;
                            } else {
                                // Since the loaded flag was cleared above, pauseInner here records
                                // a user pause and swaps the icon but does not overwrite the
                                // position just stored.
                                this.pauseInner(true);
                            }

                            this.mMarketVideoPlayer.netErrorPlay();
                        } else {
                            this.mMarketVideoPlayer.finishVideo();
                            this.mActivity.showToastSafe(R.string.video_buffer_over, 0);
                            retVal = false;
                        }
                        break;
                    default:
                        this.mMarketVideoPlayer.finishVideo();
                        retVal = true;
                }
                break;
            case 100:
                // Code 100 releases the player on this thread, finishes the view, and hands the
                // same URL to another app through a VIEW intent typed video/mp4.
                if(mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                System.gc();
                this.mMarketVideoPlayer.finishVideo();
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(this.mMarketVideoPlayer.mVideoInfo.getmVideoUrl());
                intent.setDataAndType(uri, "video/mp4");
                mActivity.startActivity(intent);
                break;
            default:
                this.mMarketVideoPlayer.finishVideo();
                retVal = true;
        }

        return retVal;
    }

    public void onSeekComplete(IMediaPlayer mp) {
        // Only raises the seeked flag in the video info; nothing here clears it.
        this.mMarketVideoPlayer.mVideoInfo.setSeeked(true);
    }

    public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int i, int i1, int i2, int i3){

    }

    @Override
    public IjkMediaPlayer getMediaPlayer() {
        // May return null whenever the player has been released or not yet created.
        return this.mediaPlayer;
    }
}
