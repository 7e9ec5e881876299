/*
 * Adapts a list of picture URLs to a RecyclerView grid of square thumbnails with rounded corners.
 * Each cell's width is the screen width minus 48 dp, divided by 4. Tapping a thumbnail opens
 * MyProfileImageAct with the list of big images, or with the thumbnail list when no big images
 * were given, plus the tapped index. Both lists are copied in the constructor, and a null list
 * simply leaves its copy empty.
 */
package com.sysazo.knight.profile.adapter;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.profile.act.MyProfileImageAct;
import com.bellano.view.MGWebImageView;

import java.util.ArrayList;

public class MyProfileImageAdapter extends RecyclerView.Adapter<MyProfileImageAdapter.MyViewHolder> {

    private ArrayList<String> mImgUrls = new ArrayList<>();
    private ArrayList<String> mBigImgs = new ArrayList<>();


    public MyProfileImageAdapter(ArrayList<String> datas, ArrayList<String> bigImgs) {
        super();
        if (datas != null) {

            mImgUrls.addAll(datas);
        }

        if (bigImgs != null) {

            mBigImgs.addAll(bigImgs);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //获取屏幕宽度
        int screenWidth = ScreenTools.instance(parent.getContext()).getScreenWidth();
        int margin = ScreenTools.instance(parent.getContext()).dip2px(48);
        // Example: on a 1080 px screen where 48 dp is 144 px, the side is (1080 - 144) / 4 = 234
        // px; the height is set equal to make the cell square.
        int mImgWidth = (screenWidth - margin) / 4;
        int mImgHeight = mImgWidth;

        MGWebImageView mImageView = new MGWebImageView(parent.getContext());

        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        GridLayoutManager.LayoutParams lp = new GridLayoutManager.LayoutParams(mImgWidth, mImgHeight);
        mImageView.setLayoutParams(lp);
        MyViewHolder holder = new MyViewHolder(mImageView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // Loads the thumbnail with a corner radius of 20.
        holder.getmImageView().setRoundCornerImageUrl(mImgUrls.get(position), 20);

        holder.getmImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), MyProfileImageAct.class);

                // The tapped position is sent as an index into whichever list is passed, so the
                // big image list must line up with the thumbnails entry by entry.
                if (mBigImgs == null || mBigImgs.size() == 0) {
                    intent.putStringArrayListExtra("img_array", mImgUrls);
                } else {
                    intent.putStringArrayListExtra("img_array", mBigImgs);
                }

                intent.putExtra("img_default", position);
                v.getContext().startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mImgUrls.size();
    }


    /**
     * Wraps the MGWebImageView built in onCreateViewHolder; the cast requires that every item view
     * is of that type.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private MGWebImageView mImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mImageView = (MGWebImageView) itemView;
        }

        public MGWebImageView getmImageView() {
            return mImageView;
        }
    }

}
