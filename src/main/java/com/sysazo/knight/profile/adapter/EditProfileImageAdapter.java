/*
 * Supplies the cells of a SpanVariableGridView that shows profile pictures four to a row. Each
 * cell is a square MGWebImageView whose side is computed from the screen width on every bind. The
 * adapter keeps its own list: the constructor and setDatas copy entries into it, changeItemPos
 * reorders it, and getDatas exposes that live list. A last entry whose image is "add" is drawn as
 * an add tile. Entries starting with "http" load from the network, and all others load as local
 * paths. A click on a cell reports its position to the registered listener.
 */
package com.sysazo.knight.profile.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.R;
import com.sysazo.knight.profile.data.ImageInfoFromServer;
import com.sysazo.knight.profile.widget.draggridview.SpanVariableGridView;
import com.bellano.view.MGWebImageView;

import java.util.ArrayList;
import java.util.List;

public class EditProfileImageAdapter extends BaseAdapter implements SpanVariableGridView.CalculateChildrenPosition {


    /**
     * Entries are copied in, so later changes to the caller's list do not reach the adapter;
     * getDatas, however, returns this same list, not a copy.
     */
    private ArrayList<ImageInfoFromServer> mDatas = new ArrayList<>();

    /**
     * Sizes in dp: the outer padding is applied on both sides, and the gap between cells once per
     * gap, in the width formula in getView.
     */
    private int padding = 10;
    private int itemPadding = 3;
    private int column = 4;

    private Context mCtx;
    private int imgWidth;

    private OnItemClickListener mItemClickListener;
    SpanVariableGridView.LayoutParams mLp;

    public EditProfileImageAdapter(Context ctx, ArrayList<ImageInfoFromServer> datas) {
        super();
        if (datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
        }
        mCtx = ctx;

    }


    /**
     * A null argument is ignored: the old contents stay and no refresh is triggered.
     */
    public void setDatas(ArrayList<ImageInfoFromServer> datas) {
        if (mDatas != null && datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public List<ImageInfoFromServer> getDatas() {
        return mDatas;
    }

    /**
     * Moves one entry: with [A,B,C,D], changeItemPos(0,2) removes A to give [B,C,D], then inserts
     * it at index 2 to give [B,C,A,D]. Both indices are checked against the size before removal,
     * so inserting at the old last index is still valid on the shortened list.
     */
    public void changeItemPos(int from, int to) {
        if (mDatas != null && isValid(from) && isValid(to)) {
            mDatas.add(to, mDatas.remove(from));
            notifyDataSetChanged();
        }
    }

    private boolean isValid(int pos) {
        return mDatas != null && pos >= 0 && pos < mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickListener = l;
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ScreenTools st = ScreenTools.instance(mCtx);

        // The cell side equals the screen width minus two outer paddings and three gaps, divided
        // by 4 (a literal, not column). Example: on a 1080 px screen, if dip2px returns 60 and 27,
        // then (1080 - 87) / 4 = 248 px with integer division.
        imgWidth = (st.getScreenWidth() - (st.dip2px(padding * 2) + st.dip2px(itemPadding * (column - 1)))) / 4;


        // Fresh square layout params are built on every bind, with span 1 so that each picture
        // takes one grid column.
        mLp = new SpanVariableGridView.LayoutParams(new ViewGroup.LayoutParams(imgWidth, imgWidth));
        mLp.span = 1;

        if (convertView == null && mCtx != null) {

            convertView = new MGWebImageView(mCtx);
            ((MGWebImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView.setBackgroundDrawable(new ColorDrawable(0));

        }

        if (mCtx != null) {

            convertView.setLayoutParams(mLp);
            // Only the last position holding exactly "add" becomes the add tile. Its image URL is
            // cleared so that a reused view does not keep showing an earlier picture.
            if (position == mDatas.size() - 1 && mDatas.get(position).getImg().equals("add")) {

                ((MGWebImageView) convertView).setImageUrl(null);
                ((MGWebImageView) convertView).setBackgroundDrawable(mCtx.getResources().getDrawable(R.drawable.edit_profile_add_ico));
            } else {
                // The "http" prefix also matches "https" addresses. Any other value is treated as
                // a file path and decoded at the cell size.
                if (mDatas.get(position).getImg().startsWith("http")) {

                    ((MGWebImageView) convertView).setImageUrl(mDatas.get(position).getImg());
                } else {

                    ((MGWebImageView) convertView).setImagePath(mDatas.get(position).getImg(), imgWidth, imgWidth);
                }

            }
        }

        // The listener is set again on every bind, so a reused view reports its current position
        // rather than the one it was created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }

    @Override
    public void onCalculatePosition(View view, int num, int column, int childCount) {

    }
}
