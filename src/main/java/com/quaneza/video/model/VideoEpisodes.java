/*
 * Holds one episode of a video: a display name, a cover image address and a playable video
 * address, plus the numeric id inherited from BaseLinkInfo. VideoInfoDto fills it from a parsed
 * episode map, and as a Parcelable it can be passed between Android components. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order: three strings, then the id
 * as a long.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 【视频分集信息】
 */
public class VideoEpisodes extends BaseLinkInfo implements Parcelable {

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

    public VideoEpisodes() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Moving one step on
     * either side without the other would shift every later value into the wrong field.
     */
    protected VideoEpisodes(Parcel in) {
        this.name = in.readString();
        this.iconUrl = in.readString();
        this.videoUrl = in.readString();
        this.id = in.readLong();
    }

    public static final Creator<VideoEpisodes> CREATOR = new Creator<VideoEpisodes>() {
        @Override
        public VideoEpisodes createFromParcel(Parcel source) {
            return new VideoEpisodes(source);
        }

        @Override
        public VideoEpisodes[] newArray(int size) {
            return new VideoEpisodes[size];
        }
    };
}
