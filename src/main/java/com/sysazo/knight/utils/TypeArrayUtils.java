package com.sysazo.knight.utils;

import android.content.res.Resources;
import android.content.res.TypedArray;

/**
 * Reads an array resource of resource references (e.g. {@code <array>} of {@code @id/...}).
 */
public class TypeArrayUtils {

    /** The resource ids an array resource lists, in order (0 for an entry that is no reference). */
    public static int[] getResIds(Resources res, int arrayId) {
        TypedArray array = res.obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}
