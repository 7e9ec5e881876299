/*
 * Holds one sticker's image, type and placement, crosses Parcels field by field and can be copied
 * with clone(); two stickers are equal only when all six fields match.
 */
package com.brivazo.transformersdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sticker on the stage: its image file, its type (1 = SignalSticker), and its offset from the
 * image centre (fraction of the image size), scale and rotation (degrees).
 */
public class StickerData implements Parcelable, Cloneable {
    public String img;
    public int type;
    public float translateX;
    public float translateY;
    /**
     * Starts at 1, meaning no scaling.
     */
    public float scale = 1f;
    public float degree;

    public StickerData() {
    }

    /**
     * Reads the six fields in the order writeToParcel writes them.
     */
    private StickerData(Parcel in) {
        img = in.readString();
        type = in.readInt();
        translateX = in.readFloat();
        translateY = in.readFloat();
        scale = in.readFloat();
        degree = in.readFloat();
    }

    @Override
    public StickerData clone() {
        try {
            // Object.clone copies each field, and all are primitives or Strings, so the copy can
            // change without touching this one.
            return (StickerData) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StickerData)) {
            return false;
        }
        StickerData s = (StickerData) o;
        // Floats are compared exactly, so a sticker moved by the smallest step no longer equals
        // its old copy.
        return type == s.type && translateX == s.translateX && translateY == s.translateY
                && scale == s.scale && degree == s.degree && (img == null ? s.img == null : img.equals(s.img));
    }

    @Override
    public int hashCode() {
        // Hashes only img and type, which equals also checks, so equal stickers hash alike;
        // stickers differing only in placement share a hash.
        return (img == null ? 0 : img.hashCode()) * 31 + type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeInt(type);
        dest.writeFloat(translateX);
        dest.writeFloat(translateY);
        dest.writeFloat(scale);
        dest.writeFloat(degree);
    }

    public static final Creator<StickerData> CREATOR = new Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel source) {
            return new StickerData(source);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };
}
