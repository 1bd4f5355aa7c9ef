// Stand-in for ijkplayer's IjkMediaPlayer (not served here; the real one loads native ffmpeg
// libraries). It plays through android.media.MediaPlayer and passes its events on; ijk's decoder
// options have no MediaPlayer counterpart and are kept only as given.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private final Map<String, Long> options = new HashMap<String, Long>();

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        player.setDataSource(context, uri);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void start() {
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void reset() {
        player.reset();
    }

    public void release() {
        player.release();
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public void setVolume(float left, float right) {
        player.setVolume(left, right);
    }

    public void setOnPreparedListener(final OnPreparedListener l) {
        player.setOnPreparedListener(l == null ? null : new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                l.onPrepared(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnCompletionListener(final OnCompletionListener l) {
        player.setOnCompletionListener(l == null ? null : new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                l.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener(l == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                l.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(l == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            public void onSeekComplete(MediaPlayer mp) {
                l.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener l) {
        player.setOnVideoSizeChangedListener(l == null ? null : new MediaPlayer.OnVideoSizeChangedListener() {
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                l.onVideoSizeChanged(IjkMediaPlayer.this, width, height, 1, 1);
            }
        });
    }

    public void setOnErrorListener(final OnErrorListener l) {
        player.setOnErrorListener(l == null ? null : new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return l.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOnInfoListener(final OnInfoListener l) {
        player.setOnInfoListener(l == null ? null : new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return l.onInfo(IjkMediaPlayer.this, what, extra);
            }
        });
    }
}
