/*
 * Turns category items into list rows showing avatar, name, age with a gender badge, skills,
 * distance with online state, a certified icon and as many certification tags as fit on one line.
 * The adapter keeps its own list; setData replaces it and addData appends to it, each notifying
 * the list view. getView reuses rows through a ViewHolder tag and hands each item to injectData,
 * which sets every field in both branches so nothing is left over from a recycled row. MAX_WIDTH,
 * the room for the tag strip, is measured once on the first bound row and reused for all later
 * rows.
 */
package com.sysazo.knight.index.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.R;
import com.sysazo.knight.index.data.CategoryListData;
import com.sysazo.knight.utils.KN2Act;
import com.bellano.view.MGWebImageView;

import java.util.ArrayList;

/**
 * 陪驾类型分类页列表
 */
public class CategoryListAdapter extends BaseAdapter {
    /**
     * The constructor copies the given items into this list, so the caller's list is not held.
     */
    private ArrayList<CategoryListData.Item> mDatas = new ArrayList<CategoryListData.Item>();
    private Context mCtx;
    /**
     * Pixel width allowed for the certification tags; -1 means it has not been measured yet.
     */
    int MAX_WIDTH = -1;

    public CategoryListAdapter(Context ctx, ArrayList<CategoryListData.Item> datas) {
        mCtx = ctx;
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    /**
     * datas must be non-null, because ArrayList.addAll throws NullPointerException on null.
     */
    public void setData(ArrayList<CategoryListData.Item> datas) {
        if (mDatas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void addData(ArrayList<CategoryListData.Item> datas) {
        if (mDatas != null) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mDatas != null ? mDatas.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids are not stable across setData or addData.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is offered; the holder caches the child
        // lookups for reuse.
        if (view == null && mCtx != null) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.item_category_list, null);
            holder = new ViewHolder();

            holder.root = (RelativeLayout) view.findViewById(R.id.root);
            holder.img = (MGWebImageView) view.findViewById(R.id.img);
            holder.img.setDefaultResId(R.drawable.default_pic_roundcorner);
            holder.tv_age = (TextView) view.findViewById(R.id.tv_age);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_skill = (TextView) view.findViewById(R.id.tv_skill);
            holder.tv_status = (TextView) view.findViewById(R.id.tv_status);
            holder.ico_certification = (ImageView) view.findViewById(R.id.ico_certification);

            holder.ll_age = (LinearLayout) view.findViewById(R.id.ll_age);
            holder.ll_status = (LinearLayout) view.findViewById(R.id.ll_status);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        CategoryListData.Item item = mDatas.get(i);
        injectData(item, holder);

        return view;
    }

    private void injectData(final CategoryListData.Item item, ViewHolder holder) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.getAvatar())) {
                holder.img.setRoundCornerImageUrl(item.getAvatar(), 20);
            } else {
                holder.img.setDefaultResId(R.drawable.default_pic_roundcorner);
            }

            if (!TextUtils.isEmpty(item.getUname())) {
                holder.tv_name.setText(item.getUname());
            } else {
                holder.tv_name.setText("");
            }

            // The age is turned into text by concatenation, whatever its type.
            holder.tv_age.setText("" + item.getAge());
            // Gender 1 and 2 pick the male and female badge backgrounds; any other value clears
            // the background with resource id 0.
            if (item.getGender() == 1) {
                holder.tv_age.setBackgroundResource(R.drawable.index_home_ico_male);
            } else if (item.getGender() == 2) {
                holder.tv_age.setBackgroundResource(R.drawable.index_home_ico_female);
            } else {
                holder.tv_age.setBackgroundResource(0);
            }

            if (!TextUtils.isEmpty(item.getSkills())) {
                holder.tv_skill.setText(item.getSkills());
            } else {
                holder.tv_skill.setText("");
            }

            // With no distance the status text is hidden but keeps its space; otherwise it reads
            // distance D as "D | 在线" when online or "D | 离线" when not.
            if (TextUtils.isEmpty(item.getDistance())) {
                holder.tv_status.setVisibility(View.INVISIBLE);
            } else {
                String status;
                if (item.isOnline()) {
                    status = item.getDistance() + " | 在线";
                } else {
                    status = item.getDistance() + " | 离线";
                }
                holder.tv_status.setText(status);
                holder.tv_status.setVisibility(View.VISIBLE);
            }

            if (item.isOfficiallyCerified()) {
                holder.ico_certification.setVisibility(View.VISIBLE);
            } else {
                holder.ico_certification.setVisibility(View.GONE);
            }

            // UNSPECIFIED specs of size 0 make measure report each view's natural width with no
            // limit.
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            // Computed only on the first bound row: screen width minus three 15 dp gaps, a 75 dp
            // block and that row's age badge width; for a 1080 px screen at density 3 and a 120 px
            // badge, 1080 - 135 - 225 - 120 = 600 px.
            if (MAX_WIDTH < 0) {
                holder.ll_age.measure(w, h);
                ScreenTools screenTools = ScreenTools.instance(mCtx);
                MAX_WIDTH = screenTools.getScreenWidth() - screenTools.dip2px(15) * 3 - screenTools.dip2px(75) - holder.ll_age.getMeasuredWidth();
            }

            // Tags left by a recycled row are removed before this item's tags are added.
            holder.ll_status.removeAllViews();
            if (item.getCertifications() != null && item.getCertifications().size() > 0) {
                // Each tag is added and the strip re-measured; the first tag that pushes it past
                // MAX_WIDTH is removed and the loop stops, so only whole tags are shown. With
                // MAX_WIDTH 600 and running widths 250, 480 and 690 px, the third tag is dropped.
                // Widths include each tag's 5 dp right margin.
                for (int i = 0; i < item.getCertifications().size(); i++) {
                    TextView textView = (TextView) LayoutInflater.from(mCtx).inflate(R.layout.purple_textview, null);
                    textView.setText(item.getCertifications().get(i));

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    lp.setMargins(0, 0, ScreenTools.instance(mCtx).dip2px(5), 0);
                    holder.ll_status.addView(textView, lp);

                    holder.ll_status.measure(w, h);
                    if (MAX_WIDTH < holder.ll_status.getMeasuredWidth()) {
                        holder.ll_status.removeViewAt(holder.ll_status.getChildCount() - 1);
                        break;
                    }
                }
            }

            // The listener is set on every bind so it opens the profile of the item now shown, not
            // one from a recycled row.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KN2Act.toProfileAct(mCtx, item.getUserId());
                }
            });
        }
    }

    /**
     * Caches child views of one row, stored as the row view's tag.
     */
    private static class ViewHolder {
        public RelativeLayout root;
        public MGWebImageView img;
        public TextView tv_age;
        public TextView tv_name;
        public LinearLayout ll_status;
        public TextView tv_skill;
        public ImageView ico_certification;
        public TextView tv_status;

        public LinearLayout ll_age;
    }
}
