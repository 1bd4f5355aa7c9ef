/*
 * Builds its own view tree in the constructor: a black frame holding a surface, a title label and
 * an anchored controller. Asynchronous preparation starts right away. mPrepared and mResumed gate
 * every player call, so playback starts on whichever of onPrepared and onResume comes second.
 * After onDestroy the player is null and every control does nothing. The holder is the
 * controller's MediaPlayerControl, so the controller's buttons come back through its guarded
 * start, pause and seekTo.
 */
package player.widget.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import player.settings.GlobalSettings;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays one video, from a path or a content uri, on a surface with the platform's media controls:
 * full screen in a player activity, or inline in a list row (TYPE_LIST). It starts once prepared,
 * pauses and resumes with its host's lifecycle and is released when the host is destroyed. When the
 * video ends it tells its listener and, if {@link #getFinishEnable()}, closes the host.
 */
public class IjkVideoHolder extends LifecycleBaseHolder implements SurfaceHolder.Callback,
        MediaController.MediaPlayerControl, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {
    public static final int TYPE_FULL = 0;
    public static final int TYPE_LIST = 1;
    /** Where downloaded videos are kept. */
    public static String BASE_DIR;

    public int mPosition;

    private final Activity mActivity;
    private final FrameLayout mRoot;
    private final Controller mController;
    private IjkMediaPlayer mPlayer;
    private boolean mPrepared;
    /**
     * Starts true so that a holder created while its host is in the foreground plays as soon as
     * preparation finishes.
     */
    private boolean mResumed = true;
    private onVideoFinishListener mFinishListener;

    public interface onVideoFinishListener {
        void onVideoFinish();
    }

    public IjkVideoHolder(Activity activity, String path, String title, int index, Uri uri) {
        this(activity, path, title, index, uri, TYPE_FULL);
    }

    public IjkVideoHolder(Activity activity, String path, String title, int index, Uri uri, int type) {
        mActivity = activity;
        mRoot = new FrameLayout(activity);
        mRoot.setBackgroundColor(Color.BLACK);
        if (type == TYPE_LIST) {
            // A list row gets at least a 16:9 height for the screen width; for example, 1080 px
            // wide gives 9720 / 16 = 607 px in integer division.
            mRoot.setMinimumHeight(activity.getResources().getDisplayMetrics().widthPixels * 9 / 16);
        }
        SurfaceView surface = new SurfaceView(activity);
        // The surface callbacks below attach and detach the player's display as the surface comes
        // and goes.
        surface.getHolder().addCallback(this);
        mRoot.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setText(title);
        mRoot.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));
        mController = new Controller(activity);
        mController.setMediaPlayer(this);
        mController.setAnchorView(mRoot);
        // A tap anywhere in the frame shows the controls through showOnce.
        mRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.showOnce(v);
            }
        });

        mPlayer = new IjkMediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        try {
            // When both are given, the uri wins over the path.
            if (uri != null) {
                mPlayer.setDataSource(activity, uri);
            } else {
                mPlayer.setDataSource(path);
            }
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A failed setup is reported like a playback error: a toast, the finish listener and,
            // because getFinishEnable is true, closing the activity, all from inside the
            // constructor.
            onError(mPlayer, 1, 0);
        }
    }

    /** Opens cls, a player activity, on the video. */
    public static <T extends Activity> void intentTo(Class<T> cls, Context context, String videoPath, String title, int index) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("videoPath", videoPath);
        intent.putExtra("videoTitle", title);
        intent.putExtra("videoIndex", index);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public View getRootView() {
        return mRoot;
    }

    /** Whether the end of the video closes the host activity. */
    public boolean getFinishEnable() {
        return true;
    }

    public void setOnVideoFinishListener(onVideoFinishListener listener) {
        mFinishListener = listener;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        mPrepared = true;
        // If the host paused during preparation, playback waits for onResume instead.
        if (mResumed) {
            mPlayer.start();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mFinishListener != null) {
            mFinishListener.onVideoFinish();
        }
        // Always true here, so the end of any video, list type included, finishes the host
        // activity.
        if (getFinishEnable()) {
            mActivity.finish();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled; the error is then treated as the end of the
        // video.
        Toast.makeText(mActivity, "视频无法播放", Toast.LENGTH_SHORT).show();
        onCompletion(mp);
        return true;
    }

    @Override
    public void onResume() {
        mResumed = true;
        if (mPrepared && mPlayer != null && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @Override
    public void onPause() {
        mResumed = false;
        if (mPrepared && mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The null check makes repeated calls harmless, and clearing mPrepared along with mPlayer
        // turns every later control call into a no-op.
        if (mPlayer != null) {
            mController.hide();
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface may appear before or after preparation; the display is attached whenever a
        // player exists.
        if (mPlayer != null) {
            mPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mPlayer != null) {
            // Detaches the display so the player holds no reference to a destroyed surface.
            mPlayer.setDisplay(null);
        }
    }

    @Override
    public void start() {
        if (mPrepared && mPlayer != null) {
            mPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mPrepared && mPlayer != null) {
            mPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // Before preparation or after release the controller sees 0; the player's long millisecond
        // values are narrowed to int.
        return mPrepared && mPlayer != null ? (int) mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared && mPlayer != null ? (int) mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared && mPlayer != null) {
            mPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer != null && mPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // With 0 reported, the controller shows no buffered progress.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /** The platform's media controls; its skip buttons move by GlobalSettings.FastForwardInterval. */
    private class Controller extends MediaController implements IMediaController {
        Controller(Context context) {
            // setPrevNextListeners takes the next listener first and then the previous one, so the
            // first listener below skips forward.
            super(context, true);
            setPrevNextListeners(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamps at the duration. Example with an interval of 5000: at 58000 of 60000
                    // ms it seeks to 60000.
                    seekTo(Math.min(getDuration(), getCurrentPosition() + GlobalSettings.FastForwardInterval));
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clamps at 0, so a skip back near the start lands on the first frame.
                    seekTo(Math.max(0, getCurrentPosition() - GlobalSettings.FastForwardInterval));
                }
            });
        }

        @Override
        public void showOnce(View view) {
            // Ignores the view and shows the controls for 3000 ms.
            show(3000);
        }
    }
}
