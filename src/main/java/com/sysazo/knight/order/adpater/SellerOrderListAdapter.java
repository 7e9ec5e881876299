/*
 * Turns OrderListData.Item records into seller order rows. getView inflates a row once and caches
 * its child views in a ViewHolder. injectData then fills the avatar, name, age, skill, price and
 * status text, and setSellerStatus chooses the action buttons from the numeric order status. Taps
 * on the row and on most buttons go, with the row's orderId, to the SellerOrderActions the caller
 * set; the status 90 button calls KN2Act.toRateBuyerAct instead. setData and addData change the
 * rows and refresh the list.
 */
package com.sysazo.knight.order.adpater;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sysazo.knight.R;
import com.sysazo.knight.order.data.OrderListData;
import com.sysazo.knight.utils.KN2Act;
import com.bellano.view.MGWebImageView;

import java.util.ArrayList;
import java.util.List;

public class SellerOrderListAdapter extends BaseAdapter{

    /**
     * The adapter keeps its own list; the constructor, setData and addData copy items into it, so
     * later changes to a caller's list are not seen.
     */
    private List<OrderListData.Item> mDatas = new ArrayList<>();

    int MAX_WIDTH = -1;
    private Context mCtx;
    SellerOrderActions sellerOrderActions;

    public SellerOrderListAdapter(Context ctx, List<OrderListData.Item> datas) {
        this.mCtx = ctx;
        if (datas != null){
            mDatas.addAll(datas);
        }
    }

    public void setSellerOrderActions(SellerOrderActions sellerOrderActions){
        this.sellerOrderActions = sellerOrderActions;
    }

    /**
     * Replaces every row, where addData appends; both refresh at once. Neither checks its
     * argument, so a null list makes addAll throw.
     */
    public void setData(List<OrderListData.Item> datas){
        if (mDatas != null){
            mDatas.clear();
            mDatas.addAll(datas);
            this.notifyDataSetChanged();
        }
    }

    public void addData(List<OrderListData.Item> datas){
        if (mDatas != null){
            mDatas.addAll(datas);
            this.notifyDataSetChanged();
        }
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
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is built and tagged only when a row is inflated, and recycled rows get it back
        // through getTag. If mCtx is null and no view is recycled, convertView stays null and
        // getTag below throws NullPointerException.
        if(convertView == null && mCtx != null){
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_order_list, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.iv_avatar = (MGWebImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_skill = (TextView) convertView.findViewById(R.id.tv_skill);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.btn_green = (Button) convertView.findViewById(R.id.btn_green);
            viewHolder.btn_stroke_green = (Button) convertView.findViewById(R.id.btn_stroke_green);
            viewHolder.ll_btn = (LinearLayout) convertView.findViewById(R.id.ll_btn);
            viewHolder.rl_center = (RelativeLayout) convertView.findViewById(R.id.rl_center);
            viewHolder.bottom_line = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder= (ViewHolder) convertView.getTag();

        final OrderListData.Item data = mDatas.get(position);

        injectData(data, holder);

        // The divider is hidden only on the last row. The else branch is needed because a recycled
        // last-row view can come back at another position; with 5 items, only position 4 hides it.
        if (position == mDatas.size() - 1){
            holder.bottom_line.setVisibility(View.GONE);
        }else {
            holder.bottom_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Empty optional fields use INVISIBLE rather than GONE, so a missing avatar, name, skill,
     * price or status keeps its space and the row layout does not shift between items.
     */
    private void injectData(final OrderListData.Item info, ViewHolder holder){

        if(TextUtils.isEmpty(info.avatar)){
            holder.iv_avatar.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_avatar.setVisibility(View.VISIBLE);
            holder.iv_avatar.setCircleImageUrl(info.avatar);
        }
        if(TextUtils.isEmpty(info.uname)){
            holder.tv_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(info.uname);
        }
        // Only a negative age hides the label, so 0 is shown as "0". The gender background below
        // is set either way, even on a hidden label.
        if(info.age < 0){
            holder.tv_age.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_age.setVisibility(View.VISIBLE);
            holder.tv_age.setText("" + info.age);
        }
        // Only gender 2 gets the female badge; any other value, including 0 or an unknown code,
        // gets the male one.
        if (info.gender == 2){
            holder.tv_age.setBackgroundResource(R.drawable.index_home_ico_female);
        }
        else {
            holder.tv_age.setBackgroundResource(R.drawable.index_home_ico_male);
        }
        if(TextUtils.isEmpty(info.skillName)){
            holder.tv_skill.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_skill.setVisibility(View.VISIBLE);
            holder.tv_skill.setText(info.skillName);
        }
        if(TextUtils.isEmpty(info.totalPrice)){
            holder.tv_price.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(info.totalPrice);
        }
        if(TextUtils.isEmpty(info.statusStr)){
            holder.tv_status.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText(info.statusStr);
        }

        setSellerStatus(holder, info.orderStatus, info.orderId);

        // Listeners are set again on every bind because views are recycled. The closure captures
        // this row's item, so a tap reports that row's orderId.
        holder.rl_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sellerOrderActions != null){
                    sellerOrderActions.onItemClick(info.orderId);
                }
            }
        });

    }

    /**
     * Both buttons are hidden first so that a recycled row never keeps buttons from its previous
     * order. Each status branch then shows only what it needs, and the last check sets the bar's
     * visibility from the result: status 31 shows both buttons and the bar, while status 10 shows
     * none and the bar is GONE.
     */
    private void setSellerStatus(ViewHolder holder, int orderStatus, final String orderId){
        holder.btn_green.setVisibility(View.GONE);
        holder.btn_stroke_green.setVisibility(View.GONE);
        // Status 3 puts reject on the outlined button and accept on the filled one. Both taps do
        // nothing while no SellerOrderActions is set.
        if (orderStatus == 3){
            holder.btn_stroke_green.setVisibility(View.VISIBLE);
            holder.btn_green.setVisibility(View.VISIBLE);

            holder.btn_stroke_green.setText(R.string.reject_bill);
            holder.btn_green.setText(R.string.accept_bill);
            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sellerOrderActions != null){
                        sellerOrderActions.rejectOrder(orderId);
                    }
                }
            });

            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sellerOrderActions != null){
                        sellerOrderActions.acceptOrder(orderId);
                    }
                }
            });

        } else if (orderStatus == 10 || orderStatus == 11 || orderStatus == 20 || orderStatus == 30){

        } else if (orderStatus == 31){
            // Status 31 uses the same two buttons to answer a cancellation request: the filled
            // button agrees and the outlined one refuses.
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setVisibility(View.VISIBLE);
            holder.btn_green.setText(R.string.agree);
            holder.btn_stroke_green.setText(R.string.not_agree);
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sellerOrderActions != null){
                        sellerOrderActions.acceptCancelOrder(orderId);
                    }
                }
            });

            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(sellerOrderActions != null){
                        sellerOrderActions.rejectCancelOrder(orderId);
                    }
                }
            });
        } else if (orderStatus == 32 || orderStatus == 33 || orderStatus == 34 || orderStatus == 99){

        } else if (orderStatus == 90){
            // Status 90 shows only the filled button, and its tap does not go through
            // sellerOrderActions. mCtx must be an Activity here, or the cast throws
            // ClassCastException on tap.
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_green.setText(R.string.go_to_comment);
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KN2Act.toRateBuyerAct((Activity)mCtx, orderId);
                }
            });
        }
        // The bar shows when at least one button is visible. Statuses 10, 11, 20, 30, 32, 33, 34,
        // 99 and any code not listed leave both buttons hidden, so the bar collapses.
        if(holder.btn_green.getVisibility() == View.VISIBLE || holder.btn_stroke_green.getVisibility() == View.VISIBLE){
            holder.ll_btn.setVisibility(View.VISIBLE);
        } else {
            holder.ll_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the child views found once at inflation, so binding a recycled row needs no further
     * findViewById calls.
     */
    private static class ViewHolder{

        public  MGWebImageView iv_avatar;
        public TextView tv_age;
        public TextView tv_name;
        public TextView tv_skill;
        public TextView tv_status;
        public TextView tv_price;
        public Button btn_green;
        public Button btn_stroke_green;
        public LinearLayout ll_btn;
        public RelativeLayout rl_center;
        public View bottom_line;
    }

    /**
     * Each callback receives the tapped row's orderId. The adapter only reports taps and makes no
     * request itself.
     */
    public interface SellerOrderActions{
        public void acceptOrder(String orderId);
        public void rejectOrder(String orderId);
        public void acceptCancelOrder(String orderId);
        public void rejectCancelOrder(String orderId);
        public void onItemClick(String orderId);
    }




}
