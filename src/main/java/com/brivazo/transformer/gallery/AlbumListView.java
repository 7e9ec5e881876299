/*
 * Caps the album list's height: once setMaxHeight gets 0 or more, each measure pass offers at most
 * that many pixels, so a short list stays short and a long one scrolls.
 */
package com.brivazo.transformer.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The picker's album list: a ListView no taller than the height set with setMaxHeight.
 */
public class AlbumListView extends ListView {
    /**
     * A negative value, such as this -1, leaves the parent's height spec unchanged.
     */
    private int mMaxHeight = -1;

    public AlbumListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMaxHeight >= 0) {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
