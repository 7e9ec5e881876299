/*
 * Sets the spacing around each RecyclerView item in a grid. Every item gets mRowSpace above it,
 * and every item except those in the first column gets mColumnSpace on its left; the right and
 * bottom stay 0. With 3 spans, position 4 falls in column 1 and so gets the left gap. A span count
 * of 0 treats every item as column 0, which avoids dividing by zero.
 */
package com.sysazo.knight.profile.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int mColumnSpace;
    private int mRowSpace;
    private int mSpanCount;

    private Context mCtx;

    public GridSpacingItemDecoration(int n, int row, int column, Context ctx) {
        mSpanCount = n;
        mRowSpace = row;
        mColumnSpace = column;

        mCtx = ctx;

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column;
        int row;
        if (mSpanCount == 0) {
            column = 0;
        } else {
            row = position / mSpanCount;
            column = position % mSpanCount;
        }

        int outRectTop = mRowSpace;
        int outRectLeft;
        if (column == 0){
            outRectLeft = 0;
        }else{
            outRectLeft = mColumnSpace;
        }
        outRect.set(outRectLeft, outRectTop, 0, 0);
    }
}
