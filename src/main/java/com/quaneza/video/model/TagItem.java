/*
 * Tag model that Android can pass between components as a Parcelable: writeToParcel writes the id
 * and then the name, and the Parcel constructor reads them back in that same order, so the two
 * must change together.
 */
package com.quaneza.video.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tag of a video's category row.
 */
public class TagItem implements Parcelable {
    private int id;
    private String name;

    public TagItem() {
    }

    protected TagItem(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // Returns only the name, so the result is null when no name was set.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    /**
     * Android looks for a public static field named CREATOR to rebuild TagItem objects and arrays
     * from a Parcel.
     */
    public static final Creator<TagItem> CREATOR = new Creator<TagItem>() {
        @Override
        public TagItem createFromParcel(Parcel source) {
            return new TagItem(source);
        }

        @Override
        public TagItem[] newArray(int size) {
            return new TagItem[size];
        }
    };
}
