/*
 * Builds one child view per adapter item in onMeasure, measures them and places them in rows,
 * keeping each child's left, top, row and column in parallel arrays that onLayout then applies.
 * The adapter's observer only marks the grid dirty and asks for a new layout, so views are rebuilt
 * on the next measure pass, not at the moment the data changes. A child's index always equals its
 * adapter position, which positionAt and CoolDragAndDropGridView's getChildAt calls rely on.
 */
package com.sysazo.knight.profile.widget.draggridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.AdapterView;

/**
 * A grid that shows every item of its adapter (no scrolling of its own, so it sits inside a page
 * that scrolls). The column width is the first item's width; the columns that fit share the
 * leftover width as gaps, and an item takes LayoutParams.span columns. Its full height is its
 * measured height. An adapter that implements CalculateChildrenPosition is told each item's cell.
 */
public class SpanVariableGridView extends AdapterView<BaseAdapter> {

    public interface CalculateChildrenPosition {
        void onCalculatePosition(View view, int position, int row, int column);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Columns the item takes; onMeasure counts a value below 1 as 1 and cuts one above the
         * column count down to it.
         */
        public int span = 1;

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private BaseAdapter mAdapter;
    /**
     * True when the children no longer match the adapter; onMeasure clears it once it has rebuilt
     * them.
     */
    private boolean mDirty;
    /**
     * Indexed by child and refilled on every measure; they stay empty until the first measure, so
     * an earlier onLayout places nothing.
     */
    private int[] mLefts = new int[0], mTops = new int[0], mRows = new int[0], mColumns = new int[0];
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDirty = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public SpanVariableGridView(Context context) {
        super(context);
    }

    public SpanVariableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // Marks the grid dirty so the next measure builds children for the new adapter, or removes
        // them all when it is null.
        mObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** The position of the item whose cell holds the point (the grid's coordinates), or INVALID_POSITION. */
    public int positionAt(float x, float y) {
        // Returns the first child in index order whose bounds hold the point; left and top edges
        // count, right and bottom edges don't, so a point in a gap between cells hits nothing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mDirty) {
            // Drops every view and calls getView with no view to reuse, so each data change asks
            // the adapter for all items' views afresh.
            removeAllViewsInLayout();
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View child = mAdapter.getView(i, null, this);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // An item view without LayoutParams gets grid LayoutParams, so its span is 1.
                addViewInLayout(child, i, lp != null ? lp : new LayoutParams(generateDefaultLayoutParams()), true);
            }
            mDirty = false;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int avail = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int count = getChildCount();
        mLefts = new int[count];
        mTops = new int[count];
        mRows = new int[count];
        mColumns = new int[count];
        int columns = 1, cell = avail, gap = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Width is measured against the full inner width and height without limit, so each
            // child takes its natural height.
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(avail, MeasureSpec.EXACTLY), 0, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            // Only the first child's width sets the grid: with 1000 px free and a 300 px first
            // item there are 3 columns and gaps of (1000 - 900) / 2 = 50, so columns start 0, 350
            // and 700 px after the left padding. A first item of width 0 leaves one column with no
            // gap.
            if (i == 0 && child.getMeasuredWidth() > 0) {
                cell = child.getMeasuredWidth();
                columns = Math.max(1, avail / cell);
                gap = columns > 1 ? (avail - columns * cell) / (columns - 1) : 0;
            }
        }
        int column = 0, row = 0, top = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // Child LayoutParams of another type count as span 1.
            int span = Math.min(columns, Math.max(1, lp instanceof LayoutParams ? ((LayoutParams) lp).span : 1));
            // An item that doesn't fit in the rest of the row starts the next one, whose top is
            // the last row's tallest child plus the gap; an item at column 0 never wraps, so a
            // full-width item stays put.
            if (column > 0 && column + span > columns) {
                column = 0;
                row++;
                top += rowHeight + gap;
                rowHeight = 0;
            }
            mLefts[i] = getPaddingLeft() + column * (cell + gap);
            mTops[i] = top;
            mRows[i] = row;
            mColumns[i] = column;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column += span;
        }
        // The height is the last row's bottom plus the bottom padding, or just the two paddings
        // with no items, fitted to the height spec.
        setMeasuredDimension(width, resolveSize(top + rowHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child goes to its stored origin at its measured size; the loop stops at whichever
        // is shorter, the children or the stored arrays.
        for (int i = 0; i < getChildCount() && i < mLefts.length; i++) {
            View child = getChildAt(i);
            child.layout(mLefts[i], mTops[i], mLefts[i] + child.getMeasuredWidth(), mTops[i] + child.getMeasuredHeight());
            // The adapter hears each item's row and column right after that item is laid out.
            if (mAdapter instanceof CalculateChildrenPosition) {
                ((CalculateChildrenPosition) mAdapter).onCalculatePosition(child, i, mRows[i], mColumns[i]);
            }
        }
    }
}
