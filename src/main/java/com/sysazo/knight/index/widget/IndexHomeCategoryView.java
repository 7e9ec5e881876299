/*
 * Builds a home-screen grid of category cells from a list of category records. The constructor
 * inflates one layout and reads an ordered array of cell view ids from resources. It then fills
 * the cell at each index with the matching category's icon and title. A category with a link opens
 * that link through KN2Uri when tapped. Any other category reports the tap to the supplied
 * listener, either at once or after a 500 ms flip animation, chosen by a global flag.
 */
package com.sysazo.knight.index.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysazo.knight.Base.KNApp;
import com.sysazo.knight.R;
import com.sysazo.knight.index.data.IndexHomeData;
import com.sysazo.knight.utils.ClickUtils;
import com.sysazo.knight.utils.KN2Uri;
import com.bellano.view.MGWebImageView;

import java.util.List;

public class IndexHomeCategoryView extends LinearLayout {

    /**
     * Read when a tap fires, not when the handler is attached, so replacing it after construction
     * changes who receives later clicks.
     */
    public OnItemClickListener onItemClickListener;

    public IndexHomeCategoryView(Context context, List<IndexHomeData.Category> categories, OnItemClickListener listener) {
        super(context);
        this.onItemClickListener = listener;

        // With attachToRoot true, inflate returns this view itself, so the id lookups below search
        // the whole inflated tree.
        View categoryView = LayoutInflater.from(getContext()).inflate(R.layout.item_index_home_category_list, this, true);
        // A null or empty list leaves the inflated layout as it is, with no cell bound.
        if (categories != null && categories.size() > 0) {
            // Entry i of this resource array is the id of the cell that shows category i; an entry
            // that is not a resource reference reads as 0.
            TypedArray ar = getResources().obtainTypedArray(R.array.indexHomeCategoryArr);
            int len = ar.length();
            int[] resIds = new int[len];
            for (int i = 0; i < len; i++){
                resIds[i] = ar.getResourceId(i, 0);
            }
            // The ids were copied into resIds, so the typed array can be released before binding
            // starts.
            ar.recycle();

            // Stops at the shorter of the two: 10 categories with 8 ids binds 8 cells, and 3
            // categories with 8 ids binds 3.
            for (int i = 0; i < categories.size() && i < resIds.length; i++) {
                final IndexHomeData.Category category = categories.get(i);
                View view = categoryView.findViewById(resIds[i]);
                MGWebImageView img = (MGWebImageView) view.findViewById(R.id.img);
                TextView name = (TextView) view.findViewById(R.id.name);
                if(!TextUtils.isEmpty(category.getIconUrl())){
                    img.setImageUrl(category.getIconUrl());
                }else{
                    img.setBackgroundColor(getResources().getColor(R.color.white));
                }
                if(!TextUtils.isEmpty(category.getTitle())){
                    name.setText(category.getTitle());
                }else{
                    // An empty or null title sets an empty string rather than leaving whatever
                    // text the layout had.
                    name.setText("");
                }
                // Linked categories navigate directly, with no double-tap guard and no animation,
                // and never reach onItemClickListener.
                if (!TextUtils.isEmpty(category.getLinkUrl())) {
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KN2Uri.toUriAct(context, category.getLinkUrl());
                        }
                    });
                } else {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Taps that ClickUtils judges too close together are dropped.
                        if (!ClickUtils.isFastDoubleClick()) {
                            if(KNApp.isShowAnimation){
                                AnimatorSet animatorSet = new AnimatorSet();
                                // One full turn around the vertical axis over 500 ms; the listener
                                // is called only after the turn finishes.
                                ValueAnimator animator1 = ObjectAnimator.ofFloat(v, "rotationY", 0f, 360f).setDuration(500);

                                animatorSet.playTogether(animator1);
                                animatorSet.addListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator arg0) {
                                        // Android also calls onAnimationEnd after a cancel, so a
                                        // cancelled spin still delivers the click.
                                        onItemClickListener.onItemClick(v, category.getCategoryId(), category.getTitle());
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator arg0) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator arg0) {

                                    }

                                    @Override
                                    public void onAnimationStart(Animator arg0) {

                                    }

                                });
                                animatorSet.start();
                            }else{
                                onItemClickListener.onItemClick(v, category.getCategoryId(), category.getTitle());
                            }
                        }
                    }
                });
                }
                // Only bound cells are made visible; cells past the bound count keep the
                // visibility the layout gives them.
                view.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Receives taps on categories that have no link URL, with that category's id and title.
     */
    public interface OnItemClickListener {

        void onItemClick(View view, String categoryId, String categoryName);
    }
}
