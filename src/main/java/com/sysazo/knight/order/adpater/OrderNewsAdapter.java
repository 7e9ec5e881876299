/*
 * Binds order notification items to list rows, showing an avatar, message, title, a yy/MM/dd date
 * and an unread dot. The items are copied into the adapter's own list by the constructor and
 * setData. Tapping a row opens that order's detail screen, clears its unread flag and redraws the
 * list so the dot disappears.
 */
package com.sysazo.knight.order.adpater;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixronex.image.WebImageView;
import com.sysazo.knight.R;
import com.sysazo.knight.order.data.OrderNewsData;
import com.sysazo.knight.utils.KN2Act;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OrderNewsAdapter extends BaseAdapter {

    /**
     * The adapter's own list. Incoming lists are copied in, so later changes to the caller's list
     * do not affect the rows.
     */
    private ArrayList<OrderNewsData.OrderNewsItem> mDatas = new ArrayList<>();
    // 上下文
    private Context mCtx;

    public OrderNewsAdapter(Context context, ArrayList<OrderNewsData.OrderNewsItem> data) {
        if (data != null) {
            mDatas.addAll(data);
        }
        mCtx = context;
    }

    /**
     * Replaces all rows; newData must not be null, since addAll would throw NullPointerException.
     */
    public void setData(ArrayList<OrderNewsData.OrderNewsItem> newData) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        if (mDatas != null) {
            mDatas.clear();
            mDatas.addAll(newData);
        }

        notifyDataSetChanged();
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
    public View getView(final int position, View v, ViewGroup parent) {
        if (v == null && mCtx != null) {
            v = LayoutInflater.from(mCtx).inflate(R.layout.order_news_item, null);
            NewsViewHolder holder = new NewsViewHolder();
            holder.mImgView = (WebImageView) v.findViewById(R.id.head_img);
            holder.mStatus = (TextView) v.findViewById(R.id.order_status);
            holder.mTimeTxt = (TextView) v.findViewById(R.id.time);
            holder.mIndicator = v.findViewById(R.id.indicator);
            holder.mTitleView = (TextView) v.findViewById(R.id.new_static);
            v.setTag(holder);
        }

        // v is still null only when no view was recycled and the Context is null; the method then
        // returns null.
        if (v != null) {
            NewsViewHolder holder = (NewsViewHolder) v.getTag();
            if (mDatas != null) {
                // Each field is set on both branches, with null or "", because a recycled row
                // would otherwise keep the previous item's image or text.
                if (position < mDatas.size()) {
                    OrderNewsData.OrderNewsItem item = mDatas.get(position);
                    if (!TextUtils.isEmpty(item.getAvatar())) {
                        holder.mImgView.setCircleImageUrl(item.getAvatar());
                    } else {
                        holder.mImgView.setCircleImageUrl(null);
                    }

                    if (!TextUtils.isEmpty(item.getMsg())) {
                        holder.mStatus.setText(item.getMsg());
                    } else {
                        holder.mStatus.setText("");
                    }

                    if (!TextUtils.isEmpty(item.getTitle())) {
                        holder.mTitleView.setText(item.getTitle());
                    } else {
                        holder.mTitleView.setText("");
                    }

                    // getUpdated is in seconds. The 1000L makes the product a long, so a value
                    // such as 1,500,000,000 does not overflow int when turned into milliseconds.
                    SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd");
                    Date date = new Date(item.getUpdated() * 1000L);
                    String time = sdf.format(date);
                    holder.mTimeTxt.setText(time);
                    if (item.isUnread()) {
                        holder.mIndicator.setVisibility(View.VISIBLE);
                    } else {
                        holder.mIndicator.setVisibility(View.INVISIBLE);
                    }
                }
            }

            // position is captured when the row is bound, so the tap acts on the item bound last.
            // Clearing unread and calling notifyDataSetChanged rebinds the rows and hides the dot.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KN2Act.toOrderDetailAct(mCtx, mDatas.get(position).getOrderId());
                    mDatas.get(position).setUnread(false);
                    notifyDataSetChanged();
                }
            });
        }

        return v;
    }

    public static class NewsViewHolder {
        public WebImageView mImgView;

        public TextView mStatus;

        public TextView mTitleView;

        public TextView mTimeTxt;

        public View mIndicator;
    }
}
