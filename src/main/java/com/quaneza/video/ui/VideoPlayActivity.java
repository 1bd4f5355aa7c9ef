/*
 * Plays a video after first downloading it locally. onCreate starts an XLTaskHelper download of
 * the intent's URL into the download directory, then polls by posting message 0 to the default
 * handler. Each poll reads the task's downloaded size and polls again in three seconds while it is
 * at most 2 MiB. Once it is larger, a MarketVideoPlayer and a hidden overlay are built once over
 * the local file and playback starts. onPause shows the overlay, tapping the overlay clicks the
 * player's play button, and onDestroy frees the player and stops the download.
 */
package com.quaneza.video.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;
import com.quaneza.video.R;
import com.quaneza.video.model.BannerVideoInfo;
import com.quaneza.video.util.AppManager;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;
import com.quaneza.video.widget.MarketVideoPlayer;

/*
 * 视频界面
 */
public class VideoPlayActivity extends ThemeBasedActivity implements
        View.OnClickListener {

    /**
     * Intent key for the BannerVideoInfo; onCreate closes the activity when it is absent or has an
     * empty video URL.
     */
    public static final String EXTRA_VIDEO_INFO = "EXTRA_VIDEO_INFO";

    private BannerVideoInfo mInfo;

    private MarketVideoPlayer player;

    private LayoutParams layoutParams;

    private RelativeLayout rootView;

    private RelativeLayout mImageLayout;

    /**
     * 2 × 1024 × 1024 = 2,097,152 bytes, the size the download must exceed before playback begins.
     */
    private int minSize = 2 * 1024 * 1024;

    int retryCount = 0;

    private XLTaskHelper mHelper;

    /**
     * Ensures the player and overlay are built only once; later polls above the threshold only
     * call startPlayer.
     */
    private boolean isAdd = false;
    /**
     * onCreate closes the activity when addThunderTask returns a negative id.
     */
    private long taskId = 0;

    @Override
    protected void handleTaskMessage(Message msg) {
        // Runs before the switch, so AppManager sees every message, not only message 0.
        AppManager.getInstance(getApplicationContext()).notifyMarketHandler(
                msg);
        switch (msg.what) {
            case 0: {
                XLTaskInfo downTaskInfo = mHelper.getTaskInfo(taskId);
                showToastSafe(
                        "本地目录"
                                + mHelper.getFileName(mInfo.getDownUrl())
                                + "\n任务id：" + taskId + "---下载大小："
                                + downTaskInfo.mDownloadSize,
                        Toast.LENGTH_SHORT);
                // The comparison is strict. For example, a poll reading 1,500,000 bytes schedules
                // another in 3 s, while one reading 2,500,000 builds the player and starts it.
                if (downTaskInfo.mDownloadSize > minSize) {
                    if (!isAdd) {
                        isAdd = true;
                        String mPath = mHelper.getFileName(mInfo.getDownUrl());
                        // If the task gives no file name there is no path to play, so the activity
                        // shows a toast and closes.
                        if (StringUtils.isEmpty(mPath)) {
                            showToastSafe("获取本地视频播放路径失败，请稍后重试！",
                                    Toast.LENGTH_SHORT);
                            finish();
                            return;
                        };
                        // The play path is the download directory, where the task saves, plus
                        // the task's file name.
                        mInfo.setmVideoUrl(StorageUtils
                                .getDownloadDirectory(VideoPlayActivity.this)
                                + mPath);
                        mInfo.setId(taskId);
                        player = new MarketVideoPlayer(VideoPlayActivity.this,
                                mInfo, -1);
                        rootView.addView(player.getRootView(),
                                new LayoutParams(LayoutParams.MATCH_PARENT,
                                        LayoutParams.MATCH_PARENT));

                        // Added after the player, so it sits on top and covers it. It starts GONE
                        // until onPause shows it.
                        mImageLayout = new RelativeLayout(this);
                        mImageLayout
                                .setBackgroundColor(getThemeColor(R.color.bg_banner_video_default));
                        mImageLayout.setId(R.id.video_banner_play);
                        mImageLayout.setOnClickListener(this);
                        rootView.addView(mImageLayout, new LayoutParams(
                                LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));

                        ImageView mView = new ImageView(this);
                        mView.setImageDrawable(getThemeDrawable(R.drawable.video_play));
                        LayoutParams mParams = new LayoutParams(
                                getThemeDimensionPixel(R.dimen.video_play_width), getThemeDimensionPixel(R.dimen.video_play_width));
                        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mImageLayout.addView(mView, mParams);
                        mImageLayout.setVisibility(View.GONE);
                        // Passes the overlay to the player as well.
                        player.setTopImageView(mImageLayout);
                    }

                    player.startPlayer();
                } else {
                    // Reschedules only while the activity is not finishing, so polling stops once
                    // it closes.
                    if (this != null && !isFinishing()) {
                        getDefaultHandler().sendEmptyMessageDelayed(0, 3000L);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = getIntent().getParcelableExtra(EXTRA_VIDEO_INFO);
        // An empty video URL would leave nothing to download, so the activity closes before adding
        // a task.
        if (mInfo == null || StringUtils.isEmpty(mInfo.getmVideoUrl())) {
            finish();
            return;
        }
        LogUtils.e("orientation:" + mInfo.getOrientation());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mInfo.setStyle(1);
        rootView = new RelativeLayout(this);
        // The download is of the video URL the intent carried.
        mInfo.setDownUrl(mInfo.getmVideoUrl());
        mHelper = XLTaskHelper.instance();
        try {
            // Saves into the same directory that the play path is later built from in
            // handleTaskMessage.
            taskId = mHelper.addThunderTask(mInfo.getDownUrl(),
                    StorageUtils.getDownloadDirectory(this), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A negative task id closes the activity without showing any content.
        if (taskId < 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            finish();
            return;
        }
        setContentView(rootView);
        // The first size check runs one second after the task starts.
        getDefaultHandler().sendEmptyMessageDelayed(0, 1000L);
    }

    @Override
    protected boolean shouldWrapContentFrame() {
        return true;
    }

    /**
     * Shows the overlay and pauses running playback, so after a return the user taps the overlay
     * to resume.
     */
    @Override
    protected void onPause() {
        if (mImageLayout != null) {
            mImageLayout.setVisibility(View.VISIBLE);
        }
        if (player != null && !player.isPaused()) {
            player.pausePlayer(false);
        }
        AppManager.getInstance(getApplicationContext()).notifyActivityPaused(
                this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance(getApplicationContext()).notifyActivityResume(
                this);
    }

    @Override
    protected void onDestroy() {

        if (player != null) {
            player.destroyPlayer();
        }
        AppManager.getInstance(getApplicationContext()).notifyActivityDestroy(
                this);
        if (mHelper != null) {
            // Stops the download along with the screen, using the id stored in onCreate.
            mHelper.stopTask(taskId);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The tap does nothing while the player or its play button is still null; otherwise it
        // forwards the click and hides the overlay.
        if (v.getId() == R.id.video_banner_play) {
            if (player != null && player.getPlayBtn() != null) {
                player.getPlayBtn().performClick();
                mImageLayout.setVisibility(View.GONE);
            }
        }
    }
}
