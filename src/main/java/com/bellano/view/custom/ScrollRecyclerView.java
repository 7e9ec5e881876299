package com.bellano.view.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The banner's RecyclerView: its own Adapter, ViewHolder, LayoutParams and OnScrollListener types
 * (the listener is told about this class), and a smooth scroll that can stop a running one first.
 */
public class ScrollRecyclerView extends RecyclerView {

    public ScrollRecyclerView(Context context) {
        super(context);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls smoothly by dx, dy; with stopFirst a scroll still running (e.g. a fling) is stopped
     * first, so this one starts from where the list stands.
     */
    public void smoothScrollBy(int dx, int dy, boolean stopFirst) {
        if (stopFirst) {
            stopScroll();
        }
        smoothScrollBy(dx, dy);
    }

    public void addOnScrollListener(final OnScrollListener listener) {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                listener.onScrollStateChanged(ScrollRecyclerView.this, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                listener.onScrolled(ScrollRecyclerView.this, dx, dy);
            }
        });
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(ScrollRecyclerView recyclerView, int newState) {
        }

        public void onScrolled(ScrollRecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class LayoutParams extends RecyclerView.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
