/*
 * Supplies the banner's image views: it reports Integer.MAX_VALUE items whenever the list is
 * non-empty, so the list scrolls without end. onBindViewHolder maps each position back into the
 * list with a modulo, sizes the image from its aspect ratio at a fixed 135dp height and a 10dp
 * left gap, loads img, and opens link on click.
 */
package com.bellano.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixronex.utils.ScreenTools;
import com.bellano.model.ImageData;
import com.bellano.util.MG2Uri;
import com.bellano.view.custom.ScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ScrollRecyclerBannerAdapter extends ScrollRecyclerView.Adapter<ScrollRecyclerBannerAdapter.ViewHolder> {

    private List<ImageData> mDatas = new ArrayList<>();

    private Context mContext;
    private ScreenTools mScreenTools;
    private int mItemHeight;
    private int mDivider;

    public ScrollRecyclerBannerAdapter(Context context, List<ImageData> sections) {
        this.mContext = context;
        mScreenTools = ScreenTools.instance(mContext);
        mItemHeight = mScreenTools.dip2px(135);
        mDivider = mScreenTools.dip2px(10);
        // Copies the entries into the adapter's own list; with null or empty input it stays empty
        // and getItemCount returns 0.
        if (sections != null && !sections.isEmpty()) {
            mDatas.clear();
            mDatas.addAll(sections);
            notifyDataSetChanged();
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.scroll_recycler_item_view, viewGroup, false);
        final ViewHolder viewHolder = new ViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        // Example: 3 entries, position 1073741824 → index 1. The sign correction covers negative
        // remainders.
        int pos = position % mDatas.size();
        if (pos < 0) {
            pos = pos + mDatas.size();
        }
        final ImageData data = mDatas.get(pos);
        ScrollRecyclerView.LayoutParams lp = (ScrollRecyclerView.LayoutParams) viewHolder.imageView.getLayoutParams();
        // An entry that is null or has zero height leaves the holder's layout params, image and
        // click listener as they were.
        if (data != null && (data.h != 0)) {
            // Same width formula as the banner's getItemW, so the banner's scroll maths matches
            // the laid-out widths.
            lp.width = data.w * mItemHeight / data.h;
            lp.height = mItemHeight;
            lp.leftMargin = mDivider;
            if (pos == getItemCount() - 1) {
                lp.rightMargin = mDivider;
            } else {
                lp.rightMargin = 0;
            }
            viewHolder.imageView.setImageUrl(data.img);
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MG2Uri.toUriAct(viewHolder.imageView.getContext(), data.link);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE items give endless scrolling; the banner starts near the middle so it
        // can move both ways.
        return mDatas == null || mDatas.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    class ViewHolder extends ScrollRecyclerView.ViewHolder {

        MGWebImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (MGWebImageView) itemView.findViewById(R.id.image);
        }
    }
}
