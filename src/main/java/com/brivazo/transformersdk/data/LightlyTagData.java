/*
 * Holds a text tag's text and its x, y position so it can travel in a Parcel, read and written
 * field by field.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text tag on the stage: its text and its position (percent of the image).
 */
public class LightlyTagData implements Parcelable {
    public String text;
    /**
     * Percent of the image, so 50 is its middle.
     */
    public float x;
    public float y;

    public LightlyTagData() {
    }

    /**
     * Reads text, x, y in the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    private LightlyTagData(Parcel in) {
        text = in.readString();
        x = in.readFloat();
        y = in.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeFloat(x);
        dest.writeFloat(y);
    }

    public static final Creator<LightlyTagData> CREATOR = new Creator<LightlyTagData>() {
        @Override
        public LightlyTagData createFromParcel(Parcel source) {
            return new LightlyTagData(source);
        }

        @Override
        public LightlyTagData[] newArray(int size) {
            return new LightlyTagData[size];
        }
    };
}
