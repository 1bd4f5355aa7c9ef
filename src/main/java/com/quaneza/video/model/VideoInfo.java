/*
 * Holds the full detail record of one video: its category list, type code and type name, detail
 * page address, source, episodes, playable online entries, description and preview images. It also
 * carries the img, name, link and id fields it inherits through TxtLinkInfo. VideoInfoDto builds
 * instances from parsed JSON maps, and as a Parcelable they can be passed between Android
 * components. writeToParcel and the Parcel constructor must keep one fixed field order, and nested
 * lists are rebuilt through the CREATOR of each element type.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 【视频详细信息】
 */
public class VideoInfo extends TxtLinkInfo implements Parcelable {

    //类型列表
    private List<VideoCategoryInfo> item;
    //类型
    private int type;
    //类型名 -- 电影、综艺、美剧。。。
    private String typeName;
    //视频地址(详情地址)
    private String detailUrl;
    //来源
    private String source;
    //分集列表
    private List<VideoEpisodes> episodes;
    //类型图标
    private String iconTypeUrl;
    //在线 可播列表
    private List<VideoOnl> onlineList;
    //视频简介描述
    private String mDescribe;
    //预览图缩略图
    private List<String> images;


    /**
     * VideoInfoDto sets this to an empty list rather than null when the source map has no category
     * entry, as long as parsing reaches that step.
     */
    public List<VideoCategoryInfo> getItem() {
        return item;
    }

    /**
     * VideoInfoDto only sets this when the source value is a Double, so it stays 0 when the key is
     * missing or holds another type.
     */
    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getSource() {
        return source;
    }

    public String getIconTypeUrl() {
        return iconTypeUrl;
    }

    /**
     * This stays null until setEpisodes is called, and VideoInfoDto leaves it null when the source
     * map has no episodes entry.
     */
    public List<VideoEpisodes> getEpisodes() {
        return episodes;
    }

    public void setItem(List<VideoCategoryInfo> item) {
        this.item = item;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEpisodes(List<VideoEpisodes> episodes) {
        this.episodes = episodes;
    }

    public void setIconTypeUrl(String iconTypeUrl) {
        this.iconTypeUrl = iconTypeUrl;
    }

    public List<VideoOnl> getOnlineList() {
        return onlineList;
    }

    public void setOnlineList(List<VideoOnl> onlineList) {
        this.onlineList = onlineList;
    }

    public String getDescribe() {
        return mDescribe;
    }

    public void setDescribe(String mDescribe) {
        this.mDescribe = mDescribe;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The class's own fields are written first, then the inherited img, name, link and id. The
        // Parcel constructor must read them in the same sequence.
        dest.writeString(this.iconTypeUrl);
        // writeTypedList writes the list size, or a marker for null, before the elements. This
        // lets createTypedArrayList rebuild a null list as null.
        dest.writeTypedList(this.item);
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        dest.writeString(this.detailUrl);
        dest.writeString(this.source);
        dest.writeTypedList(this.episodes);
        dest.writeTypedList(this.onlineList);
        dest.writeString(this.mDescribe);
        // This is read back with createStringArrayList, so the restored list is an ArrayList
        // whatever List type was stored.
        dest.writeStringList(this.images);
        dest.writeString(this.img);
        dest.writeString(this.name);
        dest.writeString(this.link);
        dest.writeLong(this.id);
    }

    public VideoInfo() {
    }

    /**
     * Mirrors writeToParcel step by step. The CREATOR passed to each createTypedArrayList call
     * rebuilds the nested VideoCategoryInfo, VideoEpisodes and VideoOnl entries.
     */
    protected VideoInfo(Parcel in) {
        this.iconTypeUrl = in.readString();
        this.item = in.createTypedArrayList(VideoCategoryInfo.CREATOR);
        this.type = in.readInt();
        this.typeName = in.readString();
        this.detailUrl = in.readString();
        this.source = in.readString();
        this.episodes = in.createTypedArrayList(VideoEpisodes.CREATOR);
        this.onlineList = in.createTypedArrayList(VideoOnl.CREATOR);
        this.mDescribe = in.readString();
        this.images = in.createStringArrayList();
        this.img = in.readString();
        this.name = in.readString();
        this.link = in.readString();
        this.id = in.readLong();
    }

    /**
     * Android uses this CREATOR to rebuild single VideoInfo objects and arrays of them from a
     * Parcel.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel source) {
            return new VideoInfo(source);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
