/*
 * Shows a list of certificate names as text tags inflated from a shared layout. When the official
 * flag is set and a context is given, the constructor puts a localized official label at index 0,
 * and position 0 is then always drawn with the official background and color. Other rows use the
 * normal style. Both branches set the style explicitly, because list views are reused.
 */
package com.sysazo.knight.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysazo.knight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的证书adapter.
 */
public class MyProfileCertificateAdapter extends BaseAdapter {

    /**
     * Owned copy of the names; getData returns this live list, including any label added in front.
     */
    private ArrayList<String> mDatas = new ArrayList<>();

    private Context mContext;

    private boolean mIsOfficialCert;

    private OnItemAddClickListener mItemAddListener;

    public MyProfileCertificateAdapter(Context ctx, ArrayList<String> certs,
                                       boolean isOfficial) {
        super();
        if (certs != null) {
            mDatas.addAll(certs);
        }
        mContext = ctx;
        mIsOfficialCert = isOfficial;

        if (mIsOfficialCert && mContext != null) {
            mDatas.add(0, mContext.getResources().getString(R.string.official_cert));
        }

    }

    /**
     * Replaces every entry, including the label the constructor put in front, and does not add it
     * again. It does not notify the list either, so callers must refresh it. data must not be
     * null, because addAll would throw.
     */
    public void setData(ArrayList<String> data) {
        mDatas.clear();
        mDatas.addAll(data);
    }

    public List<String> getData() {
        return mDatas;
    }

    public void setmItemAddListener(OnItemAddClickListener mItemAddListener) {
        this.mItemAddListener = mItemAddListener;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (mContext != null && convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.certificate_text, null, false);
        }

        TextView txtCert = (TextView) convertView.findViewById(R.id.text_cert);


        // The official style depends only on the position and the flag, so after setData, whatever
        // string ends up at index 0 is drawn as the official one.
        if (position == 0 && mIsOfficialCert) {
            txtCert.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.official_cert_bg));
            txtCert.setTextColor(mContext.getResources().getColor(R.color.color_ff7200));
        } else {
            txtCert.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.normal_cert_bg));
            txtCert.setTextColor(mContext.getResources().getColor(R.color.color_ff963bcf));
        }


        // Rows whose entry is null keep the text that the reused view already had.
        if (position < mDatas.size() && mDatas.get(position) != null) {
            txtCert.setText(mDatas.get(position));
        }

        return convertView;
    }

    public interface OnItemAddClickListener {
        void OnItemAdd(int pos);
    }

}
