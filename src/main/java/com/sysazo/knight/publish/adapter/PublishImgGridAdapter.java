/*
 * Feeds a grid of square image tiles for a post being edited. Entries whose image string is "add"
 * become an add tile; all others show a remote or local picture with a delete button. Both kinds
 * of tap are passed to one OnImgItemClickListener by position, and the caller then changes the
 * list and pushes it back through setDatas.
 */
package com.sysazo.knight.publish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixronex.image.WebImageView;
import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.R;
import com.sysazo.knight.profile.data.ImageInfoFromServer;
import com.sysazo.knight.profile.widget.draggridview.SpanVariableGridView;

import java.util.ArrayList;

public class PublishImgGridAdapter extends BaseAdapter implements SpanVariableGridView.CalculateChildrenPosition {

    private Context mCtx;
    private ArrayList<ImageInfoFromServer> mImgs;
    private OnImgItemClickListener mListener;

    public PublishImgGridAdapter(Context ctx, ArrayList<ImageInfoFromServer> imgs){
        mImgs = new ArrayList<>();
        if (imgs != null) {
            mImgs.addAll(imgs);
        }
        mCtx = ctx;
    }

    /**
     * datas must not be null, because addAll(null) throws a NullPointerException. The list is
     * copied into the adapter's own list, which getImgs() hands out directly.
     */
    public void setDatas(ArrayList<ImageInfoFromServer> datas) {
        if (mImgs == null) {
            mImgs = new ArrayList<>();
        }
        mImgs.clear();
        mImgs.addAll(datas);
        this.notifyDataSetChanged();
    }

    public void setOnImgItemClickListener(OnImgItemClickListener listener){
        mListener = listener;
    }

    public ArrayList<ImageInfoFromServer> getImgs() {
        return mImgs;
    }

    @Override
    public void onCalculatePosition(View view, int position, int row, int column) {

    }

    @Override
    public int getCount() {
        return mImgs != null ? mImgs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mImgs != null ? mImgs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScreenTools st = ScreenTools.instance(mCtx);
        // A new item view is inflated on every call and convertView is not reused.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.publish_img_item, null);
        // Three tiles per row after 85dp of margins. For example, at 1080px and density 3: (1080 -
        // 255) / 3 = 275px. The cell adds 3dp around the image.
        int width = (st.getScreenWidth() - st.dip2px(85)) / 3;
        int height = width;
        if (view != null && mCtx != null) {
            SpanVariableGridView.LayoutParams lp = new SpanVariableGridView.LayoutParams(new ViewGroup.LayoutParams(width + st.dip2px(3), height + st.dip2px(3)));
            // Each tile takes exactly one column in SpanVariableGridView.
            lp.span = 1;
            view.setLayoutParams(lp);
        }
        if (view != null) {
            WebImageView imgView = (WebImageView)view.findViewById(R.id.img);
            ImageView delete_btn = (ImageView)view.findViewById(R.id.delete_btn);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams lp = imgView.getLayoutParams();
            if (lp != null) {
                lp.height = width;
                lp.width = width;
            } else {
                lp = new ViewGroup.LayoutParams(width, height);
            }
            imgView.setLayoutParams(lp);
            // The "add" marker is an ordinary list entry, so it counts in getCount() and takes a
            // position. Tapping anywhere on its cell reports onImgItemClick.
            if (mImgs.get(position).getImg().equals("add")) {
                imgView.setLayoutParams(lp);
                imgView.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.publish_add_img));
                delete_btn.setVisibility(View.GONE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImgItemClick(position);
                        }
                    }
                });
            } else {
                // Strings that start with "http" load from the network. Anything else is treated
                // as a local file path and decoded at the tile size.
                if (mImgs.get(position).getImg().startsWith("http")) {
                    imgView.setImageUrl(mImgs.get(position).getImg());
                } else {
                    imgView.setImagePath(mImgs.get(position).getImg(), width, height);
                }
                delete_btn.setVisibility(View.VISIBLE);
                delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onImgItemDelete(position);
                        }
                    }
                });
            }
        }

        return view;
    }

    public interface OnImgItemClickListener {
        public void onImgItemClick(int pos);
        public void onImgItemDelete(int pos);
    }

}
