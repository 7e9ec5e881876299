/*
 * Shows a titled single-choice list in a dialog and marks the item whose id equals a default id.
 * initView inflates the layout once, setData wraps the items in a ChoiceAdapter, and show()
 * attaches the inflated view only after the dialog is shown. getItemId and getItemTitle read back
 * an item by list position and fall back to a value of their own when setData was never called.
 */
package com.sysazo.knight.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sysazo.knight.R;

import java.util.ArrayList;

public class KNSingleChoiceDialog extends Dialog implements View.OnClickListener {
    /**
     * This constructor leaves mDefaultId at 0, so an item with id 0 gets the indicator; it also
     * centres the window.
     */
    public KNSingleChoiceDialog(Context context, String title) {
        super(context);
        mTitle = title;
        initView(context);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public KNSingleChoiceDialog(Context context, int theme, String title, int defaultId) {
        super(context, theme);
        mTitle = title;
        mDefaultId = defaultId;
        initView(context);
    }

    private String mTitle;
    private int mDefaultId;
    private View mView;
    private TextView mContent;
    public ListView mChoiceList;
    private Context mCtx;

    private ChoiceAdapter mAdapter;

    /**
     * The inflated view is only held here; show() later sets it as the content.
     */
    private void initView(Context ctx) {
        mCtx = ctx;
        mView = LayoutInflater.from(ctx).inflate(R.layout.single_choice_ly, null);
        mChoiceList = (ListView) mView.findViewById(R.id.choice_list);
        mChoiceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mContent = (TextView) mView.findViewById(R.id.title);
        mContent.setText(mTitle);
    }

    /**
     * Each call replaces the adapter with one holding a copy of the list, so later changes to
     * datas don't reach the list view.
     */
    public void setData(ArrayList<ChoiceItem> datas) {
        mAdapter = new ChoiceAdapter(mCtx, datas, mDefaultId);
        mChoiceList.setAdapter(mAdapter);
    }

    public int getItemId(int pos) {
        // Returns -1 before setData; a position outside the list makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return mAdapter != null ? ((ChoiceItem) mAdapter.getItem(pos)).getId() : -1;
    }

    public String getItemTitle(int pos) {
        if (mAdapter != null) {
            ChoiceItem item = (ChoiceItem) mAdapter.getItem(pos);
            if (item != null) {
                return item.getTitle();
            }
        }
        // An empty string stands for both a missing adapter and a null item.
        return "";
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void show() {
        super.show();

        // Setting the content after super.show() means the view is attached on every show, not in
        // the constructor.
        if (mView != null) {
            setContentView(mView);
        }
    }

    public static class ChoiceItem {
        String title;
        int id;

        public ChoiceItem(String title, int id) {
            this.title = title;
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public int getId() {
            return id;
        }
    }

    public static class ChoiceAdapter extends BaseAdapter {
        private Context mCtx;
        private ArrayList<ChoiceItem> mDatas = new ArrayList<ChoiceItem>();
        private int mDefaultId;

        public ChoiceAdapter(Context ctx, ArrayList<ChoiceItem> datas, int defaultId) {
            mCtx = ctx;
            // A null list leaves the adapter empty and mDefaultId at 0.
            if (datas != null) {
                mDatas.addAll(datas);
                mDefaultId = defaultId;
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
            // Positions double as ids; the item's own id is read through ChoiceItem.getId().
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mCtx).inflate(R.layout.single_choice_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(mDatas.get(position).getTitle());
            // Recycled rows are reset in both branches, so a reused view never keeps a stale
            // indicator.
            if (mDatas.get(position).getId() == mDefaultId) {
                convertView.findViewById(R.id.indicator).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.indicator).setVisibility(View.GONE);
            }
            return convertView;
        }

    }
}
