/*
 * Holds a tag's image URL and its x, y position for passing in a Parcel, field by field.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag on the stage: its image (a URL) and its position (percent of the image).
 */
public class TagData implements Parcelable {
    public String img;
    /**
     * Percent of the image, as Tag reads it: x = 100 is the right edge.
     */
    public float x;
    public float y;

    public TagData() {
    }

    /**
     * Reads img, x, y in the order writeToParcel writes them; the two must change together.
     */
    private TagData(Parcel in) {
        img = in.readString();
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    public static final Creator<TagData> CREATOR = new Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel source) {
            return new TagData(source);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };
}
