package com.ixronex.utils;

import android.os.Parcel;

/**
 * Nullable strings in a Parcel: a presence flag, then the text.
 */
public final class ParcelUtils {
    private ParcelUtils() {
    }

    public static void writeStringToParcel(Parcel dest, String value) {
        dest.writeInt(value == null ? 0 : 1);
        if (value != null) {
            dest.writeString(value);
        }
    }

    public static String readStringFromParcel(Parcel in) {
        return in.readInt() == 0 ? null : in.readString();
    }
}
