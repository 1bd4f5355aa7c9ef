/*
 * Plays one video through an Android MediaPlayer for a MarketVideoPlayer. initMediaInner adds a
 * SurfaceView to the given layout, creates the player with this object as its listener for
 * buffering, preparation, completion, info, errors, seeks and size changes, and starts
 * asynchronous preparation. onPrepared then sizes the view, fills the time labels and seek bar,
 * and either starts playback or marks it paused. onBufferingUpdate, onInfo and onError steer the
 * loading view, the slow-network toast, automatic pause and resume, and the finish or
 * network-error screens. playPosition is the shared pause marker: any value above zero means
 * paused, pauseInner stores the position there, and playInner and onCompletion clear it.
 */
package com.quaneza.video.widget;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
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

/**
 * 基于 MediaPlayer 的视频播放器
 */
public class AnzhiPlayer extends AnzhiAbstractPlayer<MediaPlayer> implements
        OnBufferingUpdateListener, OnCompletionListener,
        OnPreparedListener, OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Null until initMediaInner creates it, and set back to null by stopInner (once loaded),
     * destroyInner and the server-died error branch. getVideoWidthInner, getVideoHeightInner,
     * setVolumeInner and seekToInner use it without a null check, so they may only be called while
     * a player exists.
     */
    public MediaPlayer mediaPlayer;


    /**
     * The layout and seek bar are stored before any init call, because initMediaInner adds the
     * surface to mLayout and onBufferingUpdate writes to skbProgress.
     */
    public AnzhiPlayer(MarketVideoPlayer marketVideoPlayer, RelativeLayout mLayout, SeekBar skbProgress) {
        super(marketVideoPlayer);
        init(mLayout, skbProgress);
    }

    public void init(RelativeLayout mLayout, SeekBar skbProgress) {
        this.skbProgress = skbProgress;
        this.mLayout = mLayout;
    }

    /**
     * 初始化
     */
    @Override
    public void initMediaInner() {
        // The surface and its holder callback are built once; later calls reuse the same
        // SurfaceView in the layout.
        if (mSurface == null) {
            mSurface = new SurfaceView(mActivity);
            surfaceHolder = mSurface.getHolder();
            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Keeps the screen on while this surface is shown.
            surfaceHolder.setKeepScreenOn(true);
            RelativeLayout.LayoutParams fl = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            fl.addRule(RelativeLayout.CENTER_IN_PARENT);
            mLayout.addView(mSurface, fl);
        }
        // Restarts the one-second timer on every init, including when the player already exists.
        initTask();
        // A new player gets its listeners once here; a reused player keeps the ones it already
        // has.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            initMediaParams();
        }
        try {
            // Loaded stays false until onPrepared sets it, so pauseInner and stopInner leave the
            // player alone during preparation.
            mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
            mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
            // The loading view's tag records why it is shown: 1 for this initial load, 2 for a
            // buffering start in onInfo, 3 for the stall pause in onBufferingUpdate. Later code
            // reads the tag to decide whether it may hide the view.
            mMarketVideoPlayer.loadingLayout.setTag(1);
            mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_pause));
            mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
            // 不循环播放
            mediaPlayer.setLooping(false);
            // 设置音频流类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(mMarketVideoPlayer.mVideoInfo.getmVideoUrl());
            // prepareAsync returns at once; setup continues in onPrepared, or onError if
            // preparation fails.
            mediaPlayer.prepareAsync();
            mMarketVideoPlayer.initVolume();

        } catch (Exception e) {
            // Exceptions from setDataSource or prepareAsync end here, leaving the media unloaded
            // and showing the network-error screen.
            LogUtils.e("----播放器初始化失败-----" + e);
            mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(false);
            mMarketVideoPlayer.netErrorPlay();
        }
    }

    @Override
    public void initTask() {
        // Cancelling first ensures repeated init calls leave only one timer running.
        cancelTimer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks are skipped, not stopped, while no player exists.
                if (mediaPlayer == null)
                    return;
                // TimerTask runs on the Timer's own thread, so sending the message is moved onto
                // the activity's handler.
                mActivity.getDefaultHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getDefaultHandler().sendEmptyMessage(65537);
                    }
                });
            }
        };
        mTimer = new Timer();
        // The first tick fires immediately, then one every 1000 ms.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void initMediaParams() {
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public int getVideoDurationInner() {
        // The duration is read from the player only while the cached value is not positive;
        // onPrepared also overwrites it.
        if (duration <= 0 && mediaPlayer != null) {
            duration = mediaPlayer.getDuration();
        }
        return duration;
    }

    @Override
    public int getCurrentDurationInner() {
        if (mediaPlayer != null)
            return mediaPlayer.getCurrentPosition();

        return 0;
    }


    @Override
    public void playInner() {
        LogUtils.e("play "+this, new Exception());
        try {
            if (mediaPlayer != null) {
                // While the top image cover is visible, playback resumes from the progress saved
                // in the video info, which pauseInner writes on pause.
                if (mMarketVideoPlayer.mTopImageView != null && mMarketVideoPlayer.mTopImageView.isShown()) {
                    mediaPlayer.seekTo(mMarketVideoPlayer.mVideoInfo
                            .getProgsVideo());
                    LogUtils.e("play seekto "+mMarketVideoPlayer.mVideoInfo
                            .getProgsVideo()+", "+mMarketVideoPlayer.mTopImageView.getVisibility());
                }
                // Clearing the info-level pause flag means onInfo will no longer re-pause on
                // rendering start.
                mMarketVideoPlayer.mVideoInfo.setPaused(false);
                if (!mediaPlayer.isPlaying()) {
                    if (mMarketVideoPlayer.imgPlay != null)
                        mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_pause));
                    mMarketVideoPlayer.playLayout.setBackgroundColor(Color.TRANSPARENT);
                    mediaPlayer.start();
                    // The cover and any network-error layout are hidden 200 ms after start, and
                    // the cover only if the player has not been released meanwhile.
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mMarketVideoPlayer.mTopImageView != null && !mMarketVideoPlayer.isReleased()) {
                                mMarketVideoPlayer.mTopImageView.setVisibility(View.GONE);
                                LogUtils.e("mTopImageView.setVisibility(View.GONE) 1 " + mMarketVideoPlayer.mVideoInfo.getmTitle());
                            }
                            if (mMarketVideoPlayer.netErrorLayout.getVisibility() == View.VISIBLE)
                                mMarketVideoPlayer.netErrorLayout.setVisibility(View.GONE);
                        }
                    }, 200);
                    // A nonzero position is taken as proof the media is loaded.
                    if (getCurrentDurationInner() != 0)
                        mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);

                    // Resetting playPosition to 0 makes isPausedInner report playing.
                    if (playPosition > 0)
                        playPosition = 0;
                } else {
                    // Already playing: only the cover needs hiding.
                    if (mMarketVideoPlayer.mTopImageView != null && mMarketVideoPlayer.mTopImageView.getVisibility() == View.VISIBLE) {
                        mMarketVideoPlayer.mTopImageView.setVisibility(View.GONE);
                        LogUtils.e("mTopImageView.setVisibility(View.GONE) 2 " + mMarketVideoPlayer.mVideoInfo.getmTitle());
                    }
                }
            } else {
                // Without a player, playback is rebuilt; onPrepared then calls playInner if
                // mTopRoot is shown.
                initMediaInner();
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    @Override
    public void pauseInner(boolean isUserOpt) {
        if (mediaPlayer != null) {
            // Records whether the user or the code paused, which the player view later reads.
            mMarketVideoPlayer.mPauseOptType = isUserOpt ? MarketVideoPlayer.EOptType.User : MarketVideoPlayer.EOptType.Auto;
            if (mediaPlayer.isPlaying()) {
                try {
                    if (mMarketVideoPlayer.imgPlay != null)
                        mMarketVideoPlayer.imgPlay.setImageDrawable(mActivity.getThemeDrawable(R.drawable.video_play));
                    // Pause is only applied once the media is loaded.
                    if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                        mediaPlayer.pause();
                        playPosition = getCurrentDurationInner();
                        // A pause at position 0 is stored as 1 so isPausedInner still reports
                        // paused; a pause at 42000 ms stores 42000 both here and as the saved
                        // progress.
                        if (playPosition == 0)
                            playPosition = 1;
                        mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) playPosition);
                    }
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            } else {
                // When not playing, the player is posted a seek to the saved progress instead; the
                // runnable re-checks for null because the player may be cleared before it runs.
                mActivity.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null && mMarketVideoPlayer.mVideoInfo != null) {
                            mediaPlayer.seekTo(mMarketVideoPlayer.mVideoInfo.getProgsVideo());
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getVideoWidthInner() {
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeightInner() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public int getBufferPositionProgInner() {
        return bufferPositionProg;
    }

    @Override
    public boolean isPausedInner() {
        // Paused means a positive playPosition; 0 means playing or stopped.
        return playPosition > 0;
    }

    @Override
    public void stopInner() {
        cancelTimer();
        // The seek bar is cleared even when no player exists.
        mMarketVideoPlayer.seekBarVideo.setProgress(0);
        mMarketVideoPlayer.seekBarVideo.setSecondaryProgress(0);
        if (mediaPlayer != null) {
            try {
                // Stop and release run only after the media has loaded; the field is then cleared
                // so a later init creates a new player.
                if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    playPosition = 0;
                    mMarketVideoPlayer.mVideoInfo.setProgsVideo((int) playPosition);
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }
    }

    /**
     * 播放窗口销毁是释放资源
     */
    @Override
    public void destroyInner() {
        cancelTimer();
        // Full-screen mode is left first, passing the current paused state.
        if (mActivity.isInFullVideoMode()) {
            mMarketVideoPlayer.changeFullScreen(isPausedInner(), true);
        }
        if (mediaPlayer != null) {
            try {
                // stop is only called on loaded media; release follows either way.
                if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded())
                    mediaPlayer.stop();
                // Removing the callback stops later surface events from reaching this object.
                if (surfaceHolder != null)
                    surfaceHolder.removeCallback(this);

                // The field is cleared before releasing so other callbacks and calls see no
                // player, while the captured reference is reset and released on
                // LocalControlTaskExecutor.
                final MediaPlayer playerToRelease = mediaPlayer;
                mediaPlayer = null;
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

    @Override
    public void setVolumeInner(float leftVolume, float rightVolume) {
        // Requires a non-null player.
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void seekToInner(int progress) {
        // Requires a non-null player; the position is in milliseconds, as set by the seek bar
        // maximum in onPrepared.
        mediaPlayer.seekTo(progress);
    }

    @Override
    public void cancelTimer() {
        // Both the Timer and its task are cancelled and nulled, so initTask and repeated cancels
        // start from a clean state.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtils.e("surfaceCreated ");
        try {
            // Attaches the display if the player already exists; otherwise onPrepared attaches it.
            // Errors here are ignored.
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        LogUtils.e("surfaceDestroyed ");
        if (mediaPlayer != null) {
            // Pausing as an automatic pause saves the position before the surface goes away.
            if (mediaPlayer.isPlaying())
                pauseInner(false);
            // The display is only detached when the destroyed holder belongs to this player's
            // surface.
            if (mediaPlayer != null && mSurface != null && mSurface.getHolder() == surfaceholder) {
                mediaPlayer.setDisplay(null);
            }
        }

    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Ignores a prepare callback that arrives after the player field was cleared.
        if (mediaPlayer == null) {
            return;
        }
        // The display is attached here while the surface is being created or already valid;
        // otherwise surfaceCreated attaches it.
        if (isSurfaceReady()) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        //获取视频高度
        int videoHeight = mediaPlayer.getVideoHeight();
        // A zero width or height leaves nothing to draw, so the video is finished instead of
        // played.
        if (videoHeight == 0 || videoWidth == 0) {
            mMarketVideoPlayer.finishVideo();
            return;
        }
        // Full-play styles keep a portrait orientation and otherwise use landscape; every other
        // style is forced to landscape.
        if (VideoControlManager.isFullPlay(mMarketVideoPlayer.mVideoInfo.getStyle())) {
            if (mMarketVideoPlayer.mVideoInfo.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
                mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            else
                mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else
            mMarketVideoPlayer.mVideoInfo.setOrientation(Configuration.ORIENTATION_LANDSCAPE);

        mMarketVideoPlayer.reInitSurfaceParams();

        mMarketVideoPlayer.txtCurTime.setText(mMarketVideoPlayer.formateTime(getCurrentDurationInner()));
        // The seek bar maximum equals the duration in milliseconds, so positions and progress
        // share one scale.
        duration = mediaPlayer.getDuration();
        mMarketVideoPlayer.txtTotTime.setText(mMarketVideoPlayer.formateTime(duration));
        mMarketVideoPlayer.seekBarVideo.setMax(mediaPlayer.getDuration());
        try {
            // Playback starts only if the top root is visible; otherwise playPosition 1 marks it
            // paused for a later resume.
            if (mMarketVideoPlayer.mTopRoot.isShown())
                playInner();
            else
                playPosition = 1;
            mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
            // Loaded is set after the play attempt, so the next pause or stop acts on the player.
            mMarketVideoPlayer.mVideoInfo.setmMediaPlayerLoaded(true);
            LogUtils.e("player start after prepared!");
        } catch (Exception e) {
            LogUtils.e(e);
            mMarketVideoPlayer.finishVideo();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion clears the pause marker so isPausedInner reports not paused.
        playPosition = 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Every update first hides the loading view; the branches below may show it again.
        mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
        LogUtils.w("bufferedPrg=--" + bufferPositionProg + " --- Loaded :" + mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded() +
                ",bufferingProgress=" + percent + ", " + getCurrentDurationInner());
        // Updates are ignored until preparation has finished and whenever the percentage is 0.
        if (!mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
            return;
        }
        if (percent == 0) {
            return;
        }
        // Counts updates since the last reset; the two branches that see enough buffer ahead reset
        // it to 0.
        bufferPositionCnt++;
        int bufferedProgress = 0;
        int duration = 0;
        if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
            // While paused, the saved playPosition stands in for the current position.
            bufferedProgress = isPausedInner() ? (int) playPosition : getCurrentDurationInner();
            duration = getVideoDurationInner();
        }
        bufferPositionProg = percent;
        // Below 100%, the buffered end is percent of the duration: at 40% of 100000 ms it is
        // 40000, so the slow branch is taken once position plus BUFFER_PROGRESS_REMAIN reaches
        // 40000.
        if (bufferPositionProg != 100) {
            // 当前位置已接近缓冲末尾，视为网速过慢
            if (duration != 0 && bufferedProgress != 0 && (bufferedProgress + MarketVideoPlayer.BUFFER_PROGRESS_REMAIN) >= (int) ((bufferPositionProg / 100.0F * duration))) {
                LogUtils.w("bufferedPrg=1--" + bufferPositionProg + " --- curPos :" + bufferedProgress + " --- dur :" + duration);
                // Every fifth near-end update while playing adds one to the toast counter, so the
                // toast check passes on the 15th (counter 3 > 2) and then resets the counter.
                if (!isPausedInner() && bufferPositionCnt > 0 && bufferPositionCnt % 5 == 0) {
                    countToastNetSlow++;
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (countToastNetSlow > 2) {
                                mActivity.showToastSafe(R.string.video_load_slow, 0);
                                countToastNetSlow = 0;
                            }
                        }
                    }, 500);
                }
                // After 20 near-end updates without a reset, playback is paused automatically and
                // the loading view is shown with tag 3.
                if (bufferPositionCnt >= 20 && !isPausedInner()) {
                    if (mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                        if (!isPausedInner())
                            pauseInner(false);
                    }
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
                    mMarketVideoPlayer.loadingLayout.setTag(3);
                    // After 5 seconds, the network-error screen is shown if the network is
                    // disabled.
                    mActivity.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (VideoApplication.isNetworkDisabled())
                                mMarketVideoPlayer.netErrorPlay();
                        }
                    }, 5000);
                }
            } else {
                LogUtils.w("bufferedPrg=2--" + bufferPositionProg + " --- curPos :" + bufferedProgress + " --- dur :" + duration);
                // Resumes a stall pause: only when the info is not paused, the marker says paused,
                // the loading view shows, and the media is loaded.
                if (!mMarketVideoPlayer.mVideoInfo.isPaused() && isPausedInner() &&
                        mMarketVideoPlayer.loadingLayout.isShown() && mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                    // A user pause is never undone here; with the top root hidden, the paused
                    // marker is kept instead.
                    if (!mMarketVideoPlayer.isUserPaused()) {
                        if (mMarketVideoPlayer.mTopRoot.isShown())
                            playInner();
                        else if (playPosition == 0)
                            playPosition = 1;
                    }
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                    ThemeBasedActivity.mLastToastStr = null;
                    countToastNetSlow = 0;
                }
                LogUtils.w("bufferedPrg=2" + mMarketVideoPlayer.loadingLayout.isShown() + " --- isPaused :" + isPausedInner());
                // Hides the loading view while playing unless it was shown by onInfo's buffering
                // start (tag 2).
                if (mMarketVideoPlayer.loadingLayout.isShown() && !isPausedInner() && Integer.parseInt(mMarketVideoPlayer.loadingLayout.getTag().toString()) != 2)
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                // Enough buffer ahead resets both the stall and toast counters.
                bufferPositionCnt = 0;
                countToastNetSlow = 0;
            }
        } else {
            LogUtils.w("bufferedPrg=3--" + bufferPositionProg + " --- curPos :" + bufferedProgress + " --- dur :" + duration);
            // At 100% buffered, the same resume rule applies as above.
            if (!mMarketVideoPlayer.mVideoInfo.isPaused() && isPausedInner() &&
                    mMarketVideoPlayer.loadingLayout.isShown() && mMarketVideoPlayer.mVideoInfo.ismMediaPlayerLoaded()) {
                if (!mMarketVideoPlayer.isUserPaused()) {
                    if (mMarketVideoPlayer.mTopRoot.isShown())
                        playInner();
                    else if (playPosition == 0)
                        playPosition = 1;
                }
                mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                ThemeBasedActivity.mLastToastStr = null;
                countToastNetSlow = 0;
            }
            LogUtils.w("bufferedPrg=3" + mMarketVideoPlayer.loadingLayout.isShown() + " --- isPaused :" + isPausedInner());
            // At full buffer, the loading view is hidden once playback has passed 500 ms.
            if (mMarketVideoPlayer.loadingLayout.isShown() && !isPausedInner() && getCurrentDurationInner() > 500)
                mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
            bufferPositionCnt = 0;
            countToastNetSlow = 0;
        }
        // Secondary progress scales the percentage to the seek bar maximum: 40% of 100000 is
        // 40000.
        skbProgress.setSecondaryProgress((int) ((percent / 100.0F) * mMarketVideoPlayer.seekBarVideo.getMax()));
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        LogUtils.e("onInfo:what=" + what + ", extra=" + extra + ", isPaused=" + mMarketVideoPlayer.mVideoInfo.isPaused() + ", isPaused=" + isPausedInner());
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                break;
            // Buffering start shows the loading view with tag 2, unless it is already shown.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (!mMarketVideoPlayer.loadingLayout.isShown()) {
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.VISIBLE);
                    mMarketVideoPlayer.loadingLayout.setTag(2);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Buffering end hides the loading view unless the stall pause (tag 3) owns it.
                if ((Integer)mMarketVideoPlayer.loadingLayout.getTag() != 3)
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;

            // On rendering start, loading is hidden unless tag 3, and a pause recorded in the
            // video info is re-applied so playback does not continue after the first frame.
            case 8001:
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if ((Integer)mMarketVideoPlayer.loadingLayout.getTag() != 3)
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                if (mMarketVideoPlayer.mVideoInfo.isPaused()) {
                    pauseInner(true);
                }
                break;

            default:
                // Any other code re-applies a recorded pause and hides loading unless tag 3.
                if (mMarketVideoPlayer.mVideoInfo.isPaused()) {
                    pauseInner(true);
                }
                if ((Integer)mMarketVideoPlayer.loadingLayout.getTag() != 3)
                    mMarketVideoPlayer.changeLoadingViewVisibility(View.GONE);
                break;
        }
        // Returning false marks every info code as not handled.
        return false;
    }


    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.e("player onError:what---" + what + ", extra=" + extra);
        switch (what) {
            // These codes are ignored; returning false lets MediaPlayer go on to call
            // onCompletion, which clears playPosition.
            case -38:
            case -19:
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN://MEDIA_ERROR(1)
                switch (extra){
                    case MediaPlayer.MEDIA_ERROR_IO:
                        // An I/O error after the whole stream was buffered ends the video.
                        if (bufferPositionProg >= 100) {
                            mMarketVideoPlayer.finishVideo();
                            return true;
                        }
                        // With the network off, the position is saved and the network-error screen
                        // shown; a zero position becomes 1 so it counts as paused without calling
                        // pauseInner.
                        if (VideoApplication.isNetworkDisabled()) {
                            playPosition = getCurrentDurationInner();
                            if (playPosition == 0)
                                playPosition = 1;
                            else
                                pauseInner(true);
                            mMarketVideoPlayer.netErrorPlay();
                            return true;
                        } else {
                            // With the network on, the video is ended and the buffer toast shown,
                            // then false is returned so onCompletion also runs.
                            mMarketVideoPlayer.finishVideo();
                            mActivity.showToastSafe(R.string.video_buffer_over, 0);
                        }
                        break;
                    case -38:
                    case -19:
                        break;
                    default:
                        //播放发生未知错误,finish()
                        mMarketVideoPlayer.finishVideo();
                        return true;
                }
                break;

            case 100://MEDIA_ERROR_SERVER_DIED
                //如果服务关闭了,就做空值处理
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                System.gc();

                mMarketVideoPlayer.finishVideo();
                // After finishing, the same URL is handed to any activity that views video/mp4 via
                // ACTION_VIEW.
                Intent inte = new Intent(Intent.ACTION_VIEW);
                inte.setDataAndType(Uri.parse(mMarketVideoPlayer.mVideoInfo.getmVideoUrl()), "video/mp4");
                mActivity.startActivity(inte);
                return true;
            default:
                // Any other error ends the video and is reported as handled, so onCompletion is
                // not called.
                mMarketVideoPlayer.finishVideo();
                return true;

        }
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only records that a seek has finished; the video info holds the flag.
        mMarketVideoPlayer.mVideoInfo.setSeeked(true);
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // Returns null before init and after stop, destroy or a server-died error.
        return mediaPlayer;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public float getDisplayAspectRatio() {
        // Always returns 0.
        return 0;
    }
}
