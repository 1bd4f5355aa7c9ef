/*
 * Holds one online playable entry for a video: a display name, a cover image address and a video
 * address, plus the id inherited from BaseLinkInfo. VideoInfoDto fills it from each onlineList
 * map. As a Parcelable, its writeToParcel and Parcel constructor must use the same order: three
 * strings, then the id as a long.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 【视频可播列表】
 */
public class VideoOnl extends BaseLinkInfo implements Parcelable {

    //名称
    private String name;
    //封面地址
    private String iconUrl;
    //视频链接
    private String videoUrl;


    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.iconUrl);
        dest.writeString(this.videoUrl);
        dest.writeLong(this.id);
    }

    public VideoOnl() {
    }

    /**
     * Must read in the same order writeToParcel writes, or later values land in the wrong fields.
     */
    protected VideoOnl(Parcel in) {
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.videoUrl = in.readString();
        this.id = in.readLong();
    }

    public static final Creator<VideoOnl> CREATOR = new Creator<VideoOnl>() {
        @Override
        public VideoOnl createFromParcel(Parcel source) {
            return new VideoOnl(source);
        }

        @Override
        public VideoOnl[] newArray(int size) {
            return new VideoOnl[size];
        }
    };
}
