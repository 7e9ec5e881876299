package com.brivazo.remote.photo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo of the media store: its file path, its size and its row id. Travels inside the
 * service's folder map, so it is Parcelable; two entries of the same file are equal.
 */
public class PhotoData implements Parcelable {
    public String path;
    public int width;
    public int height;
    public int id;

    public PhotoData(String path, int width, int height) {
        this(path, width, height, 0);
    }

    public PhotoData(String path, int width, int height, int id) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        public PhotoData createFromParcel(Parcel in) {
            return new PhotoData(in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PhotoData && String.valueOf(path).equals(((PhotoData) o).path);
    }

    @Override
    public int hashCode() {
        return String.valueOf(path).hashCode();
    }

    @Override
    public String toString() {
        return "PhotoData(" + path + ", " + width + "x" + height + ", id=" + id + ")";
    }
}
