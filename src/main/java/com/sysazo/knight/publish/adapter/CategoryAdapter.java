/*
 * Shows skill categories as a grid of fixed-size text cells and keeps at most one of them
 * selected. The constructor can seed the selection from a default id and name. Each tap replaces
 * the selection with the tapped row, drops the default, rebinds every row and tells the registered
 * listener. Callers read the chosen category back through getSelectedItems().
 */
package com.sysazo.knight.publish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.R;
import com.sysazo.knight.publish.data.CategoryData;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private ArrayList<CategoryData.Category> mDatas;
    /**
     * Holds zero or one entry. Category does not override equals, so contains() in
     * onBindViewHolder matches only the same object taken from mDatas.
     */
    private ArrayList<CategoryData.Category> mSeletedItems;
    private Context mCtx;
    private OnCategorySelectedListener mSelectListener;
    /**
     * The default id marks a row as selected by id. The seeded Category is a new object and would
     * never match by reference.
     */
    private String mDefaultId;
    private String mDefaultCate;

    public CategoryAdapter(Context ctx, ArrayList<CategoryData.Category> list, String defaultID, String defaultCate) {
        mDatas = new ArrayList<>();
        mSeletedItems = new ArrayList<>();
        mCtx = ctx;
        if (list != null) {
            mDatas.addAll(list);
        }
        mDefaultId = defaultID;
        mDefaultCate = defaultCate;
        if (!TextUtils.isEmpty(mDefaultId) && !TextUtils.isEmpty(mDefaultCate)) {
            mSeletedItems.add(new CategoryData.Category(mDefaultId, mDefaultCate));
        }
    }

    public void setCategoryClickListener(OnCategorySelectedListener listener) {
        mSelectListener = listener;
    }

    public ArrayList<CategoryData.Category> getSelectedItems() {
        return mSeletedItems;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ScreenTools st = ScreenTools.instance(mCtx);
        // Fits three cells per row after 50dp of spacing. For example, on a 1080px-wide screen at
        // density 3: (1080 - 150) / 3 = 310px per cell.
        int width = (st.getScreenWidth() - st.dip2px(50)) / 3;
        int height = st.dip2px(40);
        // The item is inflated without a parent, so its layout params are usually null and get
        // created here.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.publish_category_item, null);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(width, height);
        } else {
            lp.height = height;
            lp.width = width;
        }
        view.setLayoutParams(lp);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        if (holder != null) {
            final TextView textV = holder.getTextview();
            textV.setText(mDatas.get(position).getCategoryName());
            if (mSeletedItems.contains(mDatas.get(position))) {
                textV.setSelected(true);
            } else {
                textV.setSelected(false);
            }
            // Forces the default row on by id until the first tap clears mDefaultId.
            if (!TextUtils.isEmpty(mDefaultId) && mDatas.get(position).getCategoryId().equals(mDefaultId)) {
                textV.setSelected(true);
            }
            textV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the defaults stops the old default row from being forced on after
                    // the rebind below.
                    mDefaultCate = "";
                    mDefaultId = "";
                    mSeletedItems.clear();
                    // The position is the one captured at bind time. notifyDataSetChanged rebinds
                    // every row, so each click handler is rebuilt with a current position.
                    mSeletedItems.add(mDatas.get(position));
                    notifyDataSetChanged();
                    if (mSelectListener != null) {
                        mSelectListener.onCategorySelect();
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }


    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView textview;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            textview = (TextView)itemView.findViewById(R.id.text_content);
        }

        public TextView getTextview() {
            return textview;
        }
    }

    public interface OnCategorySelectedListener {
        public void onCategorySelect();
    }
}
