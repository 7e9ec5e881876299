/*
 * Binds a buyer's order items to list rows, filling the text fields and choosing which action
 * buttons to show from each item's orderStatus. The items are copied into the adapter's own list
 * by the constructor, setData and addData. Taps are passed as order ids to a BuyerOrderActions
 * listener set from outside. The rating and reward buttons instead open activities directly
 * through the Context cast to Activity. Rows are recycled through ViewHolder, so every bind sets
 * each field and button again.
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
import com.sysazo.knight.order.act.RewardOrderAct;
import com.sysazo.knight.order.data.OrderListData;
import com.sysazo.knight.utils.KN2Act;
import com.bellano.view.MGWebImageView;

import java.util.ArrayList;
import java.util.List;

public class BuyerOrderListAdapter extends BaseAdapter {

    /**
     * The adapter's own list. Incoming lists are copied in with addAll, so adding to or clearing
     * the caller's list does not change the rows.
     */
    private List<OrderListData.Item> mDatas = new ArrayList<>();
    /**
     * May be null; each click handler checks it and does nothing while it is unset.
     */
    BuyerOrderActions buyerOrderActions;

    int MAX_WIDTH = -1;
    private Context mCtx;

    /**
     * A null list gives an empty adapter rather than an error.
     */
    public BuyerOrderListAdapter(Context ctx, List<OrderListData.Item> datas) {
        mCtx = ctx;
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void setBuyerOrderActions(BuyerOrderActions buyerOrderActions) {
        this.buyerOrderActions = buyerOrderActions;
    }

    /**
     * Replaces all rows; datas must not be null, since addAll would throw NullPointerException.
     */
    public void setData(List<OrderListData.Item> datas) {
        if (mDatas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends one more page below the current rows; the same non-null rule applies.
     */
    public void addData(List<OrderListData.Item> datas) {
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
    public Object getItem(int position) {
        return mDatas != null ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are added or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated and its children looked up only when no recycled view is given; the
        // holder is kept in the view's tag so recycled rows skip findViewById.
        if (convertView == null && mCtx != null) {
            convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_order_list, null);
            ViewHolder holder = new ViewHolder();
            holder.iv_avatar = (MGWebImageView) convertView.findViewById(R.id.iv_avatar);
            holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_skill = (TextView) convertView.findViewById(R.id.tv_skill);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.btn_green = (Button) convertView.findViewById(R.id.btn_green);
            holder.btn_stroke_green = (Button) convertView.findViewById(R.id.btn_stroke_green);
            holder.ll_btn = (LinearLayout) convertView.findViewById(R.id.ll_btn);
            holder.rl_center = (RelativeLayout) convertView.findViewById(R.id.rl_center);
            holder.bottom_line = convertView.findViewById(R.id.bottom_line);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        final OrderListData.Item data = mDatas.get(position);
        injectData(data, holder);
        // Only the last row hides its bottom line. Both branches are needed because a recycled row
        // may have been last before.
        if (position == mDatas.size() - 1) {
            holder.bottom_line.setVisibility(View.GONE);
        } else {
            holder.bottom_line.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Each empty text field is made INVISIBLE, keeping its space, and shown again otherwise, so a
     * recycled row never keeps old text visible. Example: age -1 hides the age view, while age 0
     * shows "0".
     */
    private void injectData(final OrderListData.Item info, ViewHolder holder) {
        if (TextUtils.isEmpty(info.avatar)) {
            holder.iv_avatar.setVisibility(View.INVISIBLE);
        } else {
            holder.iv_avatar.setVisibility(View.VISIBLE);
            holder.iv_avatar.setCircleImageUrl(info.avatar);
        }

        if (TextUtils.isEmpty(info.uname)) {
            holder.tv_name.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_name.setVisibility(View.VISIBLE);
            holder.tv_name.setText(info.uname);
        }

        if (info.age < 0) {
            holder.tv_age.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_age.setVisibility(View.VISIBLE);
            holder.tv_age.setText(info.age + "");
        }
        // gender 2 selects the female icon background; every other value, 0 included, selects the
        // male one.
        if (info.gender == 2) {
            holder.tv_age.setBackgroundResource(R.drawable.index_home_ico_female);
        } else {
            holder.tv_age.setBackgroundResource(R.drawable.index_home_ico_male);
        }

        if (TextUtils.isEmpty(info.skillName)) {
            holder.tv_skill.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_skill.setVisibility(View.VISIBLE);
            holder.tv_skill.setText(info.skillName);
        }

        if (TextUtils.isEmpty(info.totalPrice)) {
            holder.tv_price.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_price.setVisibility(View.VISIBLE);
            holder.tv_price.setText(info.totalPrice);
        }

        if (TextUtils.isEmpty(info.statusStr)) {
            holder.tv_status.setVisibility(View.INVISIBLE);
        } else {
            holder.tv_status.setVisibility(View.VISIBLE);
            holder.tv_status.setText(info.statusStr);
        }
        setBuyerStatus(holder, info.orderStatus, info.orderId, info.payId);

        // The listener is bound again on each bind because the row view, and so its old listener,
        // may belong to a different item.
        holder.rl_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buyerOrderActions != null) {
                    buyerOrderActions.onItemClick(info.orderId);
                }
            }
        });
    }

    /**
     * Both buttons are first set GONE so a recycled row loses the buttons of its previous item.
     * Only statuses 0, 10, 40, 44, 90 and 91 then show any button; every other value, listed or
     * not, shows none.
     */
    private void setBuyerStatus(final ViewHolder holder, int status, final String orderId, final String payId) {

        holder.btn_green.setVisibility(View.GONE);
        holder.btn_stroke_green.setVisibility(View.GONE);

        // Status 0 shows both buttons: the outlined one calls cancelNoAcceptOrder with the order
        // id, and the green one calls pay with the payId, not the order id.
        if (status == 0) {
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setText(R.string.cancel_bill);
            holder.btn_green.setText(R.string.pay_money);
            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buyerOrderActions != null) {
                        buyerOrderActions.cancelNoAcceptOrder(orderId);
                    }
                }
            });
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyerOrderActions != null) {
                        buyerOrderActions.pay(payId);
                    }
                }
            });
        } else if (status == 1 || status == 2) {
        } else if (status == 10) {
            // Status 10 shows only the outlined cancel button, wired to the same
            // cancelNoAcceptOrder call as status 0.
            holder.btn_stroke_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setText(R.string.cancel_bill);
            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buyerOrderActions != null) {
                        buyerOrderActions.cancelNoAcceptOrder(orderId);
                    }
                }
            });
        } else if (status == 11 ||
                status == 20 ||
                status == 21 ||
                status == 30 ||
                status == 31) {
        } else if (status == 40) {
            // Status 40 cancels through cancelAcceptOrder rather than cancelNoAcceptOrder, and its
            // green button completes the order through finishOrder.
            holder.btn_stroke_green.setVisibility(View.VISIBLE);
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setText(R.string.cancel_bill);
            holder.btn_green.setText(R.string.bill_over);
            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyerOrderActions != null) {
                        buyerOrderActions.cancelAcceptOrder(orderId);
                    }
                }
            });
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buyerOrderActions != null) {
                        buyerOrderActions.finishOrder(orderId);
                    }
                }
            });
        } else if (status == 41 ||
                status == 42 ||
                status == 43) {
        } else if (status == 44) {
            // For status 44 the outlined button stays GONE even though its text and listener are
            // set, so only the green finishOrder button can be tapped.
            holder.btn_stroke_green.setVisibility(View.GONE);
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setText(R.string.guard_right);
            holder.btn_green.setText(R.string.bill_over);
            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyerOrderActions != null) {

                    }
                }
            });
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buyerOrderActions != null) {
                        buyerOrderActions.finishOrder(orderId);
                    }
                }
            });
        } else if (status == 45 ||
                status == 99) {
        } else if (status == 90) {
            // Status 90 goes past the listener's methods: the green button opens seller rating and
            // the outlined one opens RewardOrderAct, both only when a listener is set. The Context
            // must be an Activity, or the casts throw ClassCastException.
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setVisibility(View.VISIBLE);
            holder.btn_stroke_green.setText(R.string.reward);
            holder.btn_green.setText(R.string.go_to_comment);
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyerOrderActions != null) {
                        KN2Act.toRateSellerAct((Activity) mCtx, orderId);
                    }
                }
            });
            holder.btn_stroke_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyerOrderActions != null) {
                        RewardOrderAct.start(orderId, (Activity) mCtx);
                    }
                }
            });
        } else if (status == 91) {
            // Status 91 offers only the rating button, with the same Activity cast as status 90.
            holder.btn_green.setVisibility(View.VISIBLE);
            holder.btn_green.setText(R.string.go_to_comment);
            holder.btn_green.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buyerOrderActions != null) {
                        KN2Act.toRateSellerAct((Activity) mCtx, orderId);
                    }
                }
            });
        }
        // The button bar is hidden when neither button is visible, so rows without actions take no
        // space for it.
        if (holder.btn_green.getVisibility() == View.VISIBLE || holder.btn_stroke_green.getVisibility() == View.VISIBLE) {
            holder.ll_btn.setVisibility(View.VISIBLE);
        } else {
            holder.ll_btn.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the screen that owns the list; every method gets the order id, except pay,
     * which gets the item's payId.
     */
    public interface BuyerOrderActions {
        void cancelNoAcceptOrder(String orderId);

        void cancelAcceptOrder(String orderId);

        void finishOrder(String orderId);

        void pay(String payId);

        void onItemClick(String orderId);
    }

    /**
     * Caches one row's child views; it is created once per inflated view and stored as its tag.
     */
    private static class ViewHolder {
        public MGWebImageView iv_avatar;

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
}
