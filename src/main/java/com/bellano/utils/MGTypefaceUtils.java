/*
 * Caches typefaces loaded from app assets, keyed by asset path. Access is synchronized, so
 * concurrent callers share one lookup. A failed load is stored as null, so later calls return null
 * without retrying.
 */
package com.bellano.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

public class MGTypefaceUtils
{
    private static final HashMap<String, Typeface> sCachedFonts = new HashMap<>();

    public static Typeface load(final AssetManager assetManager, final String path)
    {
        synchronized (sCachedFonts)
        {
            // containsKey, not a null check from get, tells an unseen path apart from one whose
            // earlier load failed and was cached as null.
            if (!sCachedFonts.containsKey(path))
            {
                Typeface typeface;
                try
                {
                    typeface = Typeface.createFromAsset(assetManager, path);
                    sCachedFonts.put(path, typeface);
                }
                catch (final Exception e)
                {
                    Log.w("MGTypefaceUtils", "Can't create asset from " + path + ". Make sure you have passed in the correct path and file name.", e);
                    sCachedFonts.put(path, null);
                    typeface = null;
                }
                return typeface;
            }
            return sCachedFonts.get(path);
        }

    }
}
