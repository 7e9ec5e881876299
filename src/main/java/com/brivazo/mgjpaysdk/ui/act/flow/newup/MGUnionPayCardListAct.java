/*
 * Lets the user pick one of their bound bank cards, or go on to add a new one, and then starts a
 * pre-payment for the chosen card. Order text, price and the card list come from the index data
 * held in UpDataKeeper. The selected card's bind id is written back there whenever the selection
 * changes, and preUpPay sends it with the stored pay id and modou amount. A tap on the first row
 * toggles an animated drop-down that is rebuilt on every opening from mBindList, whose element 0
 * is always the current selection. On success the returned data is stored in UpDataKeeper and the
 * captcha screen opens.
 */
package com.brivazo.mgjpaysdk.ui.act.flow.newup;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronex.utils.ScreenTools;
import com.bellano.api.UICallback;
import com.brivazo.mgjpaysdk.R;
import com.brivazo.mgjpaysdk.api.ApiUp;
import com.brivazo.mgjpaysdk.data.keeper.PayDataKeeper;
import com.brivazo.mgjpaysdk.data.keeper.UpDataKeeper;
import com.brivazo.mgjpaysdk.data.model.BankCardItem;
import com.brivazo.mgjpaysdk.data.model.UpIndexData;
import com.brivazo.mgjpaysdk.data.model.UpInfoData;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class MGUnionPayCardListAct extends MGUnionPayBaseAct {
    private TextView mOrderDescTv;
    private TextView mPriceTv;
    private RelativeLayout mFirstItemLy;
    private LinearLayout mDropDownListLy;
    private Button mNextBtn;

    /**
     * Cards from the index response. Index 0 is the selected card shown in the first row, and the
     * drop-down lists indices 1 onward. This stays null unless initView finds index data.
     */
    private ArrayList<BankCardItem> mBindList;
    /**
     * Tracks whether the drop-down is open, so a tap on the first row knows which way to toggle.
     */
    private boolean isDropListShow = false;

    /**
     * Set while a pre-pay request is in flight, so repeated taps on Next send only one request.
     * Both callbacks clear it.
     */
    private boolean isPreUpPaying = false;

    /**
     * Opens the screen from any Context. The screen reads everything it shows from UpDataKeeper,
     * so index data must be stored there first.
     */
    public static void show(Context ctx) {
        Intent intent = new Intent(ctx, MGUnionPayCardListAct.class);
        ctx.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.up_card_list_ly;
    }

    @Override
    protected void setupSubViews() {
        mOrderDescTv = (TextView) mLayoutBody.findViewById(R.id.up_cardlist_order_desc_tv);
        mPriceTv = (TextView) mLayoutBody.findViewById(R.id.up_cardlist_order_price_tv);
        mFirstItemLy = (RelativeLayout) mLayoutBody.findViewById(R.id.up_card_list_first_item);
        mDropDownListLy = (LinearLayout) mLayoutBody.findViewById(R.id.up_card_list_dropdown_list_ly);
        mNextBtn = (Button) mLayoutBody.findViewById(R.id.next_btn);

        initView();
    }

    private void initView() {
        // If no index data was stored, the screen stays empty and neither the first row nor Next
        // gets a click listener.
        UpIndexData data = UpDataKeeper.ins().upIndexData;
        if(data != null) {
            mOrderDescTv.setText(data.getResult().getOrderDesc());
            mPriceTv.setText(data.getResult().getFinalPrice());
            mBindList = data.getResult().getBindList();
            // With at least one card, the first becomes the default selection, so Next has a bind
            // id before the user touches the list. With no cards, the first row gets no listener
            // and the drop-down can never open.
            if(mBindList.size() > 0) {
                final BankCardItem item = mBindList.get(0);
                UpDataKeeper.ins().bindId = item.getBindId();

                ((TextView)(mFirstItemLy.findViewById(R.id.text))).setText(item.getBankName() + " " + item.getCardNo());
                ((ImageView)(mFirstItemLy.findViewById(R.id.icon))).setImageResource(R.drawable.up_card_list_down_arrow);

                mFirstItemLy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isDropListShow) {
                            hideDropDownList();
                        }
                        else {
                            showDropDownList();
                        }
                    }
                });
            }

            mNextBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preUpPay();
                }
            });
        }
    }

    /**
     * Rebuilds the drop-down from scratch so it reflects swaps made by earlier picks. It adds one
     * row per card from index 1 on, then a row that opens card-number entry, each followed by a
     * 0.5dp divider. The list is left GONE here, and showDropDownList makes it visible.
     */
    private void initDropDownList() {
        mDropDownListLy.setVisibility(View.GONE);
        if(mBindList.size() >= 1) {
            mDropDownListLy.removeAllViews();
            for(int i=1; i<mBindList.size(); i++) {
                final BankCardItem item = mBindList.get(i);
                // Captured so the click handler knows which slot to swap with index 0.
                final int finalI = i;
                View itemView = LayoutInflater.from(this).inflate(R.layout.up_card_list_item_ly, mDropDownListLy, false);
                final TextView itemTv = (TextView)(itemView.findViewById(R.id.text));
                final ImageView itemIv = (ImageView)(itemView.findViewById(R.id.icon));

                itemTv.setText(item.getBankName() + " " + item.getCardNo());
                itemIv.setImageResource(R.drawable.up_card_list_tick);
                // The tick stays hidden until this row is tapped. Rows are rebuilt on every
                // opening, so a tick never survives a reopen.
                itemIv.setVisibility(View.INVISIBLE);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemIv.setVisibility(View.VISIBLE);

                        UpDataKeeper.ins().bindId = item.getBindId();
                        ((TextView)(mFirstItemLy.findViewById(R.id.text))).setText(item.getBankName() + " " + item.getCardNo());

                        // Swapping the picked card with the current first one keeps index 0 as the
                        // selection and keeps the old selection in the list. Example: with cards
                        // [A, B, C], picking C (finalI 2) gives [C, B, A].
                        BankCardItem firstItem = mBindList.get(0);
                        mBindList.set(0, item);
                        mBindList.set(finalI, firstItem);

                        hideDropDownList();
                    }
                });

                mDropDownListLy.addView(itemView);

                View slash = new View(this);
                slash.setBackgroundColor(Color.parseColor("#d1d1d1"));
                slash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenTools.instance(this).dip2px(0.5f)));
                mDropDownListLy.addView(slash);
            }


            // new card item
            View newCardView = LayoutInflater.from(this).inflate(R.layout.up_card_list_item_ly, mDropDownListLy, false);
            ((TextView)(newCardView.findViewById(R.id.text))).setText(R.string.up_card_list_new_card_label);
            ((ImageView)(newCardView.findViewById(R.id.icon))).setImageResource(R.drawable.up_card_list_right_arrow);
            newCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideDropDownList();
                    // This screen is not finished here, so it stays beneath card-number entry.
                    MGUnionPayCardNumberAct.show(MGUnionPayCardListAct.this);
                }
            });
            mDropDownListLy.addView(newCardView);

            View slash = new View(this);
            slash.setBackgroundColor(Color.parseColor("#d1d1d1"));
            slash.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenTools.instance(this).dip2px(0.5f)));
            mDropDownListLy.addView(slash);
        }
    }

    private void showDropDownList() {
        if(mBindList.size() >= 1) {
            // The rows are rebuilt from the current mBindList before the list opens.
            initDropDownList();

            ImageView arrow = (ImageView)(mFirstItemLy.findViewById(R.id.icon));
            float pivotX = arrow.getWidth() / 2.0f;
            float pivotY = arrow.getHeight() / 2.0f;
            // Rotating about the arrow's centre with fillAfter leaves it flipped at 180 degrees
            // once the 100 ms animation ends; hideDropDownList turns it back.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 180, pivotX, pivotY);
            rotateAnimation.setDuration(100);
            rotateAnimation.setFillAfter(true);
            arrow.startAnimation(rotateAnimation);

            mDropDownListLy.setVisibility(View.VISIBLE);
            final int end = getDropListHeight();
            // The height grows from 0 toward the full list height over 100 ms by mapping the
            // animated value 1..100 to a fraction. For end 414px, value 50 gives fraction 0.5 and
            // a height of 207px. The first frame is already 1% of end, not 0.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                private IntEvaluator mEvaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int currentValue = (Integer) animation.getAnimatedValue();
                    float fraction = currentValue / 100f;
                    mDropDownListLy.getLayoutParams().height = mEvaluator.evaluate(fraction, 0, end);
                    mDropDownListLy.requestLayout();
                }
            });
            valueAnimator.setDuration(100).start();

            isDropListShow = true;
        }
    }

    private void hideDropDownList() {
        ImageView arrow = (ImageView)(mFirstItemLy.findViewById(R.id.icon));
        float pivotX = arrow.getWidth() / 2.0f;
        float pivotY = arrow.getHeight() / 2.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(180, 0, pivotX, pivotY);
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        arrow.startAnimation(rotateAnimation);

        // Collapses to height 0 rather than GONE, so the layout stays VISIBLE with zero height
        // until the next open rebuilds it.
        final int start = getDropListHeight();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentValue = (Integer) animation.getAnimatedValue();
                float fraction = currentValue / 100f;
                mDropDownListLy.getLayoutParams().height = mEvaluator.evaluate(fraction, start, 0);
                mDropDownListLy.requestLayout();
            }
        });
        valueAnimator.setDuration(100).start();

        // The flag flips at once, before the 100 ms animations finish.
        isDropListShow = false;
    }

    /**
     * Height of the open drop-down: one 46dp row per card in mBindList. The list shows size-1 card
     * rows plus the new-card row, which makes size rows in all. With 3 cards and dip2px(46)
     * returning 138px, the height is 414px.
     */
    private int getDropListHeight() {
        return ScreenTools.instance(this).dip2px(46) * mBindList.size();
    }

    private void preUpPay() {
        if(!isPreUpPaying) {
            showProgressWhenSubmitted();
            isPreUpPaying = true;

            // Pre-pays with the selected bound card plus the pay id and modou amount that
            // MGUnionPayIndex stored.
            ApiUp.getInstance(this).preUpPayById(UpDataKeeper.ins().bindId, UpDataKeeper.ins().payId, UpDataKeeper.ins().mModouUse, new UICallback<UpInfoData>() {
                @Override
                public void onSuccess(UpInfoData response) {
                    isPreUpPaying = false;

                    // Clears any earlier trade mark, then stores the new out pay id and the card
                    // details in UpDataKeeper before the captcha screen opens.
                    UpDataKeeper.ins().tradeMark = "";
                    UpDataKeeper.ins().outPayId = response.getResult().getOutPayId();

                    UpDataKeeper.ins().setBankCardInfo(response);

                    MGUnionPayCaptchaAct.show(MGUnionPayCardListAct.this);

                    hideProgress();
                }

                @Override
                public void onFailure(int code, String msg) {
                    // On failure only the flag and the progress indicator are reset. Nothing is
                    // shown here, and the user can tap Next again.
                    isPreUpPaying = false;
                    hideProgress();
                }
            });
        }
    }

    /**
     * Otto delivers Intent events posted on the bus here, and handling is left to receiveEvent in
     * the base screen.
     */
    @Subscribe
    public void onEvent(Intent intent) {
        receiveEvent(intent);
    }

    /**
     * Clears the payment-wide request flag when this screen closes. MGUnionPayIndex also clears it
     * when the index load fails.
     */
    @Override
    public void finish() {
        super.finish();
        PayDataKeeper.ins().isRequesting = false;
    }
}
