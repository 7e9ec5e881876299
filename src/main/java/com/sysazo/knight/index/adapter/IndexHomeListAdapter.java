/*
 * Lays out home-page items two per list row, each half being one card that shows either a person
 * or, for type 1, a single recommendation image. mDatas stays flat; row i shows items 2i and 2i+1,
 * and getCount rounds up, so an odd count leaves the last row's right card blank. getView reads
 * the two card view ids from the indexHomeListArr array resource, binds each present item with
 * injectData, and blanks a missing card with measureWidth so it still takes its space. A click
 * opens the link or the profile at once, or, when KNApp.isShowAnimation is set, plays a cover
 * animation first and navigates when it ends.
 */
package com.sysazo.knight.index.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.index.data.IndexHomeData;
import com.sysazo.knight.utils.ClickUtils;
import com.sysazo.knight.utils.KN2Act;
import com.sysazo.knight.utils.KN2Uri;
import com.bellano.view.MGWebImageView;
import com.brivazo.utils.MGVegetaGlass;

import java.util.ArrayList;

public class IndexHomeListAdapter extends BaseAdapter {
    /**
     * Flat item list; rows are formed from consecutive pairs of it.
     */
    private ArrayList<IndexHomeData.Item> mDatas = new ArrayList<IndexHomeData.Item>();
    private Context mCtx;

    public IndexHomeListAdapter(Context ctx, ArrayList<IndexHomeData.Item> datas) {
        mCtx = ctx;
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void setData(ArrayList<IndexHomeData.Item> datas) {
        if (mDatas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void addData(ArrayList<IndexHomeData.Item> datas) {
        if (mDatas != null) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Rows are the item count halved and rounded up: 5 items give 2 + 1 = 3 rows, and 0 items
        // give 0.
        int count = 0;
        if (mDatas != null) {
            count = mDatas.size() / 2;
            if (mDatas.size() % 2 > 0) {
                count++;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        // Returns the one or two items of row i as a new list; in a 5-item list row 2 holds only
        // index 4.
        ArrayList<IndexHomeData.Item> items = null;

        if (mDatas != null) {
            items = new ArrayList<IndexHomeData.Item>();
            if ((i * 2) < mDatas.size()) {
                items.add(mDatas.get(i * 2));
            }
            if ((i * 2 + 1) < mDatas.size()) {
                items.add(mDatas.get(i * 2 + 1));
            }
        }

        return items;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Only the row root is cached; both cards are looked up on every bind.
        if (view == null && mCtx != null) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.item_index_home_list, null);
            holder = new ViewHolder();

            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The array resource is read on every bind; its first two entries serve as the left and
        // right card view ids, reached through j % 2, and recycle releases the TypedArray.
        TypedArray ar = mCtx.getResources().obtainTypedArray(R.array.indexHomeListArr);
        final int len = ar.length();
        int[] resIds = new int[len];

        for (int j = 0; j < len; j++) {
            resIds[j] = ar.getResourceId(j, 0);
        }
        ar.recycle();

        // j walks the two flat indexes of this row, e.g. row 1 covers 2 and 3, and j % 2 maps them
        // to the left and right card.
        for (int j = i * 2; j < (i + 1) * 2; j++) {
            View viewItem = holder.ll_root.findViewById(resIds[j % 2]);

            // Only the right card of the last row of an odd list can fall past the end; it is
            // blanked and the loop ends.
            if (j >= mDatas.size()) {
                measureWidth(viewItem);
                break;
            }

            IndexHomeData.Item item = mDatas.get(j);
            injectData(item, viewItem);
        }

        return view;
    }

    /**
     * Blanks an unused card: hides its content, clears click handlers a recycled card may carry,
     * and still sizes the image area so the empty card matches its neighbour's height.
     */
    private void measureWidth(View viewItem) {
        RelativeLayout rl_people = (RelativeLayout) viewItem.findViewById(R.id.rl_people);
        rl_people.setVisibility(View.INVISIBLE);
        viewItem.setOnClickListener(null);

        MGWebImageView iv_recommend = (MGWebImageView) viewItem.findViewById(R.id.iv_recommend);
        iv_recommend.setOnClickListener(null);
        iv_recommend.setVisibility(View.GONE);

        MGWebImageView img = (MGWebImageView) viewItem.findViewById(R.id.img);
        img.setVisibility(View.INVISIBLE);

        ScreenTools screenTools = ScreenTools.instance(mCtx);
        // Image height is half of screen width minus 45 dp; for 1080 px at density 3 that is (1080
        // - 135) / 2 = 472 px.
        int width = screenTools.getScreenWidth() - screenTools.dip2px(45);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
        lp.height = width / 2;
        img.setLayoutParams(lp);
    }

    private void injectData(final IndexHomeData.Item item, View viewItem) {
        RelativeLayout rl_people = (RelativeLayout) viewItem.findViewById(R.id.rl_people);
        // Made visible again because a recycled card may have been blanked by measureWidth.
        rl_people.setVisibility(View.VISIBLE);

        final View cover = viewItem.findViewById(R.id.cover);

        MGWebImageView img = (MGWebImageView) viewItem.findViewById(R.id.img);
        img.setVisibility(View.VISIBLE);
        img.setDefaultResId(R.drawable.default_pic);
        //将图片区域设置为宽高相等的正方形
        ScreenTools screenTools = ScreenTools.instance(mCtx);
        int width = screenTools.getScreenWidth() - screenTools.dip2px(45);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
        lp.height = width / 2;
        img.setLayoutParams(lp);


        MGWebImageView iv_recommend = (MGWebImageView) viewItem.findViewById(R.id.iv_recommend);
        iv_recommend.setDefaultResId(R.drawable.default_pic_longheight);

        TextView tv_name = (TextView) viewItem.findViewById(R.id.tv_name);
        TextView tv_age = (TextView) viewItem.findViewById(R.id.tv_age);
        TextView tv_skill = (TextView) viewItem.findViewById(R.id.tv_skill);
        ImageView ico_certification = (ImageView) viewItem.findViewById(R.id.ico_certification);

        // Type 1 is a recommendation card: people details are hidden, only iv_recommend shows, and
        // a click opens the item's link through KN2Uri; every other type is a person card.
        if (item.getType() == 1) {
            rl_people.setVisibility(View.INVISIBLE);
            iv_recommend.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getBigImage())) {
                iv_recommend.setImageUrl(item.getBigImage());
            } else {
                iv_recommend.setDefaultResId(R.drawable.default_pic);
            }

            if (!TextUtils.isEmpty(item.getLinkUrl())) {
                iv_recommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (KNApp.isShowAnimation) {
                            animation(cover, item.getType(), item.getLinkUrl());
                        } else {
                            KN2Uri.toUriAct(mCtx, item.getLinkUrl());
                        }
                    }
                });
            } else {
                // Without a link the handler is cleared, so a recycled card does not keep an older
                // item's link.
                iv_recommend.setOnClickListener(null);
            }
        } else {
            rl_people.setVisibility(View.VISIBLE);
            iv_recommend.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(item.getBigImage())) {
                img.setImageUrl(item.getBigImage());
            } else {
                img.setDefaultResId(R.drawable.default_pic);
            }

            if (!TextUtils.isEmpty(item.getUname())) {
                tv_name.setText(item.getUname());
            } else {
                tv_name.setText("");
            }

            tv_age.setText("" + item.getAge());

            if (!TextUtils.isEmpty(item.getSkills())) {
                tv_skill.setText(item.getSkills());
            } else {
                tv_skill.setText("");
            }

            if (item.isOfficiallyCerified()) {
                ico_certification.setVisibility(View.VISIBLE);
            } else {
                ico_certification.setVisibility(View.GONE);
            }

            // Only gender 2 gets the female badge; every other value gets the male one.
            if (item.getGender() == 2) {
                tv_age.setBackgroundResource(R.drawable.index_home_ico_female);
            } else {
                tv_age.setBackgroundResource(R.drawable.index_home_ico_male);
            }

            viewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeat taps are ignored; otherwise event "103" is logged with the user
                    // id under key "uid" before navigating.
                    if (!ClickUtils.isFastDoubleClick()) {
                        MGVegetaGlass.instance().event("103", "uid",
                                item.getUserId());
                        if (KNApp.isShowAnimation) {
                            animation(cover, item.getType(), item.getUserId());
                        } else {
                            KN2Act.toProfileAct(mCtx, item.getUserId());
                        }
                    }
                }
            });
        }
    }

    /**
     * 点击陪驾人卡片时候的触摸动画
     */
    private void animation(final View cover, final int type, final String param) {
        // The cover starts at 10% scale and fully opaque; it grows to full size over 200 ms while
        // fading out from 150 ms, so the whole set lasts 350 ms.
        cover.setVisibility(View.VISIBLE);
        cover.setScaleY(0.1f);
        cover.setScaleX(0.1f);
        cover.setAlpha(1f);

        AnimatorSet animatorSet = new AnimatorSet();

        //背景层放大动画
        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(cover, "scaleY", 0.1f, 1f);
        bgScaleYAnim.setDuration(200);
        bgScaleYAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(cover, "scaleX", 0.1f, 1f);
        bgScaleXAnim.setDuration(200);
        bgScaleXAnim.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(cover, "alpha", 1f, 0);
        bgAlphaAnim.setDuration(200);
        bgAlphaAnim.setStartDelay(150);
        bgAlphaAnim.setInterpolator(new DecelerateInterpolator());

        animatorSet.playTogether(bgScaleYAnim, bgScaleXAnim, bgAlphaAnim);
        // Navigation waits for the end of the set; type 1 opens param as a URI, and any other type
        // treats param as a user id for the profile screen.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                cover.setVisibility(View.INVISIBLE);
                if (type == 1) {
                    KN2Uri.toUriAct(mCtx, param);
                } else {
                    KN2Act.toProfileAct(mCtx, param);
                }
            }
        });

        animatorSet.start();
    }

    /**
     * Holds only the row root; card views are found by id from it.
     */
    private static class ViewHolder {
        LinearLayout ll_root;
    }
}
