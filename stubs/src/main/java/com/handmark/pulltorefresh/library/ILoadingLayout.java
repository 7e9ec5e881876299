// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, in the fork the app was built
// with): the loading header's settings that the app calls.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setLoadingDrawable(Drawable drawable);

    /** Fork addition: a network image behind the header, with default and error drawables. */
    void setHeaderBgImage(String url, int defaultResId, int errorResId);
}
