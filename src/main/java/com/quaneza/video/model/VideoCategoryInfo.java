/*
 * Holds a named category with a list of TagItem entries, plus the id inherited from BaseLinkInfo.
 * All three travel through a Parcel via writeToParcel and CREATOR.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class VideoCategoryInfo extends BaseLinkInfo implements Parcelable {
    private String name;
    private List<TagItem> item;
    public String getName() {
        return name;
    }

    public List<TagItem> getItem() {
        return item;
    }

    public void setItem(List<TagItem> item) {
        this.item = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes name, then the TagItem list, then id, and the Parcel constructor reads the same three
     * in this order. writeTypedList also accepts a null list, which createTypedArrayList reads
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeTypedList(item);
        parcel.writeLong(id);
    }

    public VideoCategoryInfo(){

    }

    protected VideoCategoryInfo(Parcel parcel){
        name = parcel.readString();
        // TagItem.CREATOR rebuilds each element, so the list order and contents match what the
        // sender wrote.
        item = parcel.createTypedArrayList(TagItem.CREATOR);
        id = parcel.readLong();
    }


    public static final Creator<VideoCategoryInfo> CREATOR = new Creator<VideoCategoryInfo>() {
        @Override
        public VideoCategoryInfo createFromParcel(Parcel parcel) {
            return new VideoCategoryInfo(parcel);
        }

        @Override
        public VideoCategoryInfo[] newArray(int i) {
            return new VideoCategoryInfo[i];
        }
    };
}
