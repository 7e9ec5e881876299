/*
 * Carries an array of image strings through an Android Parcel. writeToParcel writes a length int
 * and then the array. The private Parcel constructor, reached through CREATOR, reads them in that
 * same order, so the two methods must change together.
 */
package com.sysazo.knight.profile.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PickerImgData implements Parcelable {

    private String[] mImgs;

    public PickerImgData(String[] data) {
        mImgs = data;
    }

    public String[] getImgs() {
        return mImgs;
    }

    public static final Parcelable.Creator<PickerImgData> CREATOR = new Parcelable.Creator<PickerImgData>() {

        @Override
        public PickerImgData createFromParcel(Parcel source) {
            return new PickerImgData(source);
        }

        @Override
        public PickerImgData[] newArray(int size) {
            return new PickerImgData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array writes only a 0. On read, a length of 0 skips allocation and leaves mImgs
        // null, so a non-null empty array also comes back as null.
        if (mImgs == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mImgs.length);
            dest.writeStringArray(mImgs);
        }
    }

    private PickerImgData(Parcel in) {
        int length = in.readInt();
        if (length > 0) {
            mImgs = new String[length];
            in.readStringArray(mImgs);
        }

    }

}
