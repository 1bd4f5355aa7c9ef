/*
 * Holds one banner video entry: two image URLs, a title, a video URL and id, label data, and an
 * app id, package name and download URL. It also keeps playback state: saved progress, seek,
 * loaded and paused flags, orientation and style. It also holds a reference to a
 * MarketVideoPlayer. writeToParcel and the protected Parcel constructor exchange a fixed sequence
 * of eighteen values through CREATOR. The holder type, reuse flag, holder object id and player
 * stay only in the live object.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaneza.video.util.LogUtils;
import com.quaneza.video.widget.MarketVideoPlayer;

public class BannerVideoInfo extends BaseLinkInfo implements Parcelable {

    private long mAppId;
    private String mPkgName;
    private String mDownUrl;

    /**
     * Starts at 1. It is not parceled, so a copy rebuilt from a Parcel also reads 1, whatever the
     * sender held.
     */
    private int mVideoHolderType = 1;
    private String mImage3GUrl;
    private String mImageWifiUrl = "";
    private String mTitle;
    private String mVideoUrl;
    private String mVideoId;
    private String mLabel;
    private String mLabelLaunchStr;
    private int mLabelVisible;

    private int orientation;
    private int progsVideo;//视频播放进度
    private boolean isSeeked;//是否已seek到指定进度
    private boolean isReused;
    private boolean mMediaPlayerLoaded;//判断当前视频是否已经正常播放
    private boolean isPaused;//暂停播放
    private int style;
    private int holderObjId;

    /**
     * Not parceled, so a rebuilt copy has no player until setPlayer is called.
     */
    private MarketVideoPlayer mPlayer;

    public BannerVideoInfo(){

    }

    /**
     * Reads in the exact order writeToParcel writes, starting with the inherited id. For example,
     * if orientation and progsVideo were swapped on one side only, a progress of 3500 would land
     * in orientation.
     */
    protected BannerVideoInfo(Parcel parcel){
        id = parcel.readLong();
        mImage3GUrl = parcel.readString();
        mImageWifiUrl = parcel.readString();
        mTitle = parcel.readString();
        mVideoUrl = parcel.readString();
        mVideoId = parcel.readString();
        mLabel = parcel.readString();
        mLabelLaunchStr = parcel.readString();
        orientation = parcel.readInt();
        progsVideo = parcel.readInt();
        // Each boolean travels as one byte. Any nonzero byte reads as true.
        isSeeked = parcel.readByte()!=0;
        mMediaPlayerLoaded = parcel.readByte()!=0;
        isPaused = parcel.readByte()!=0;
        style = parcel.readInt();
        mLabelVisible = parcel.readInt();
        mAppId = parcel.readLong();
        mPkgName = parcel.readString();
        mDownUrl = parcel.readString();
    }


    public int getmVideoHolderType() {
        return mVideoHolderType;
    }

    public void setmVideoHolderType(int mVideoHolderType) {
        this.mVideoHolderType = mVideoHolderType;
    }

    public String getmImage3GUrl() {
        return mImage3GUrl;
    }

    public void setmImage3GUrl(String mImage3GUrl) {
        this.mImage3GUrl = mImage3GUrl;
    }

    public String getmImageWifiUrl() {
        return mImageWifiUrl;
    }

    public void setmImageWifiUrl(String mImageWifiUrl) {
        this.mImageWifiUrl = mImageWifiUrl;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public void setmVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    public String getmLabel() {
        return mLabel;
    }

    public void setmLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public String getmLabelLaunchStr() {
        return mLabelLaunchStr;
    }

    public int getHolderObjId() {
        return holderObjId;
    }

    /**
     * holderObjId is not parceled, so it reads 0 on a rebuilt copy.
     */
    public void setHolderObjId(int holderObjId) {
        this.holderObjId = holderObjId;
    }

    public int getProgsVideo() {
        return progsVideo;
    }

    /**
     * Stores the new position and passes it to LogUtils.i on every call, so each progress update
     * also makes a log call.
     */
    public void setProgsVideo(int pos) {
        progsVideo = pos;
        LogUtils.i("Update Progress setProgsVideo: pos="+pos);
    }


    public boolean isSeeked() {
        return isSeeked;
    }

    public void setSeeked(boolean seeked) {
        isSeeked = seeked;
    }

    public boolean ismMediaPlayerLoaded() {
        return mMediaPlayerLoaded;
    }

    public void setmMediaPlayerLoaded(boolean loaded) {
        mMediaPlayerLoaded = loaded;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getmLabelVisible() {
        return mLabelVisible;
    }

    public void setmLabelVisible(int visible) {
        this.mLabelVisible = visible;
    }

    public MarketVideoPlayer getPlayer() {
        return mPlayer;
    }

    public void setPlayer(MarketVideoPlayer player) {
        mPlayer = player;
    }

    /**
     * isReused is not parceled, so it is false on an unparceled copy.
     */
    public boolean isReused() {
        return isReused;
    }

    public void setReused(boolean reused) {
        isReused = reused;
    }

    public String getmVideoId() {
        return mVideoId;
    }

    public void setmVideoId(String mVideoId) {
        this.mVideoId = mVideoId;
    }


    public long getmAppId() {
        return mAppId;
    }

    public void setmAppId(long mAppId) {
        this.mAppId = mAppId;
    }

    public String getmPkgName() {
        return mPkgName;
    }

    public void setmPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public String getDownUrl() {
        return mDownUrl;
    }

    public void setDownUrl(String mDownUrl) {
        this.mDownUrl = mDownUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor field by field. A field added here needs a
     * read at the same position there, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(mImage3GUrl);
        parcel.writeString(mImageWifiUrl);
        parcel.writeString(mTitle);
        parcel.writeString(mVideoUrl);
        parcel.writeString(mVideoId);
        parcel.writeString(mLabel);
        parcel.writeString(mLabelLaunchStr);
        parcel.writeInt(orientation);
        parcel.writeInt(progsVideo);
        parcel.writeByte((byte)(isSeeked?1:0));
        parcel.writeByte((byte)(mMediaPlayerLoaded?1:0));
        parcel.writeByte((byte)(isPaused?1:0));
        parcel.writeInt(style);
        // mLabelVisible travels as an int, unlike the three byte-coded booleans above it.
        parcel.writeInt(mLabelVisible);
        parcel.writeLong(mAppId);
        parcel.writeString(mPkgName);
        parcel.writeString(mDownUrl);
    }


    /**
     * Delegates to the protected Parcel constructor, which subclasses can also call.
     */
    public static final Creator<BannerVideoInfo> CREATOR = new Creator<BannerVideoInfo>() {
        @Override
        public BannerVideoInfo createFromParcel(Parcel parcel) {
            return new BannerVideoInfo(parcel);
        }

        @Override
        public BannerVideoInfo[] newArray(int i) {
            return new BannerVideoInfo[i];
        }
    };

    /**
     * Lists most fields but leaves out the inherited id, mDownUrl and mVideoHolderType. String
     * concatenation prints mPlayer through its toString, or as null when no player is set.
     */
    @Override
    public String toString() {
        return "BannerVideoInfo{" +
                "mImage3GUrl='" + mImage3GUrl + '\'' +
                ", mImageWifiUrl='" + mImageWifiUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mVideoUrl='" + mVideoUrl + '\'' +
                ", mVideoId='" + mVideoId + '\'' +
                ", mAppId=" + mAppId +
                ", mPkgName='" + mPkgName + '\'' +
                ", mLabel='" + mLabel + '\'' +
                ", mLabelLaunchStr='" + mLabelLaunchStr + '\'' +
                ", mLabelVisible=" + mLabelVisible +
                ", orientation=" + orientation +
                ", progsVideo=" + progsVideo +
                ", isSeeked=" + isSeeked +
                ", mMediaPlayerLoaded=" + mMediaPlayerLoaded +
                ", isPaused=" + isPaused +
                ", style=" + style +
                ", holderObjId=" + holderObjId +
                ", mPlayer=" + mPlayer +
                ", isReused=" + isReused +
                '}';
    }
}
