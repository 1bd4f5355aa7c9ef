/*
 * Keeps process-wide static state for the in-app players: holders registered as playing, ids of
 * videos that have already auto-played, and the pager position that last auto-played.
 * autoPlayVideo only reads the id list and records nothing, so callers must call recordAutoPlay
 * after a start for each video to auto-play once. The remove and clear methods let a video
 * auto-play again. getVideoHeight does not use this state and sizes the video area from the
 * display metrics.
 */
package com.quaneza.video.control;

import com.quaneza.video.model.BannerVideoInfo;
import com.quaneza.video.ui.ThemeBasedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared state and sizes of the in-app video players.
 */
public class VideoControlManager {
    /** A video style that fills the screen rather than a 16:9 band. */
    public static final int STYLE_FULL_PLAY = 1;
    /** Set once the user has allowed playing over mobile data. */
    public static final AtomicBoolean ALLOW_MONET_PLAY = new AtomicBoolean(false);
    /** The pager position that last auto-played; -1 for none. */
    public static int mLastPosition = -1;

    /**
     * Holders currently registered as playing; contains and remove match them with the holder's
     * equals.
     */
    private static final List<AnzhiVideoHolder> sPlayingHolders = new ArrayList<AnzhiVideoHolder>();
    /** Ids of the videos that have auto-played, so each does so once. */
    private static final List<Long> sAutoPlayed = new ArrayList<Long>();

    /**
     * Only STYLE_FULL_PLAY counts; every other style, including 0, falls back to the 16:9 band.
     */
    public static boolean isFullPlay(int style) {
        return style == STYLE_FULL_PLAY;
    }

    /** The height of the video area: the screen for a full-play style, else 16:9 of its width. */
    public static int getVideoHeight(ThemeBasedActivity activity, BannerVideoInfo info) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        if (info != null && isFullPlay(info.getStyle())) {
            return activity.getResources().getDisplayMetrics().heightPixels;
        }
        // Integer arithmetic truncates: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607, not
        // 607.5. A null info also lands here.
        return width * 9 / 16;
    }

    public static boolean containsPlayHolder(AnzhiVideoHolder holder) {
        return sPlayingHolders.contains(holder);
    }

    public static void addPlayingHolder(AnzhiVideoHolder holder) {
        // The contains check keeps each holder at most once, so a single removePlayHolder call,
        // which removes only the first match, fully unregisters it.
        if (!sPlayingHolders.contains(holder)) {
            sPlayingHolders.add(holder);
        }
    }

    public static void removePlayHolder(AnzhiVideoHolder holder) {
        sPlayingHolders.remove(holder);
    }

    public static void recordAutoPlay(AnzhiVideoHolder holder) {
        BannerVideoInfo info = holder.getVideoData();
        if (info != null && !sAutoPlayed.contains(info.getId())) {
            sAutoPlayed.add(info.getId());
        }
    }

    public static void removeAutoPlayList(BannerVideoInfo info) {
        if (info != null) {
            sAutoPlayed.remove(info.getId());
        }
    }

    public static void clearAutoPlayList() {
        sAutoPlayed.clear();
    }

    /** Forgets every auto-played video but this one. */
    public static void clearAutoPlayList(BannerVideoInfo info) {
        // Whether to keep the id is decided before clear, which would otherwise lose it; an id
        // that was never recorded leaves the list empty.
        boolean kept = info != null && sAutoPlayed.contains(info.getId());
        sAutoPlayed.clear();
        if (kept) {
            sAutoPlayed.add(info.getId());
        }
    }

    /** Starts the holder's video unless it has auto-played before. */
    public static void autoPlayVideo(ThemeBasedActivity activity, AnzhiVideoHolder holder, AnzhiVideoAdapter adapter) {
        BannerVideoInfo info = holder.getVideoData();
        // A finishing activity never starts a player, even for a video that has not auto-played
        // yet.
        if (info != null && !sAutoPlayed.contains(info.getId()) && !activity.isFinishing()) {
            holder.startPlayer(0);
        }
    }

    /** Whether position differs from the one that last auto-played; it then becomes that one. */
    public static boolean isNewPosition(int position) {
        // With mLastPosition at -1, isNewPosition(3) returns true and stores 3; a second
        // isNewPosition(3) returns false until another position is passed.
        if (position == mLastPosition) {
            return false;
        }
        mLastPosition = position;
        return true;
    }
}
