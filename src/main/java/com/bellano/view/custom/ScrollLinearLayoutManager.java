/*
 * Every LayoutParams this manager creates is a ScrollRecyclerView.LayoutParams, whether built from
 * defaults, from XML attributes or from another params object. Params of any other type are
 * reported invalid so that RecyclerView converts them.
 */
package com.bellano.view.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * LinearLayoutManager for ScrollRecyclerView: its children carry ScrollRecyclerView.LayoutParams.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new ScrollRecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new ScrollRecyclerView.LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new ScrollRecyclerView.LayoutParams(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Returning false for other params makes RecyclerView rebuild them through
        // generateLayoutParams(lp), which copies the source's width and height.
        return lp instanceof ScrollRecyclerView.LayoutParams;
    }
}
