/*
 * Shows a list of strings in a spinner, using the platform's plain spinner layouts for the closed
 * view and the drop-down rows. getItem returns the string at a position.
 */
package com.brivazo.mgjpaysdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner's choices as plain text; getItem gives the chosen string.
 */
public class SimpleSpinnerAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private List<String> mData = new ArrayList<>();

    public SimpleSpinnerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<String> data) {
        // A null list becomes an empty one. The given list is kept, not copied, so later changes
        // to it show up only after another notify.
        mData = data == null ? new ArrayList<String>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        // A position outside the list throws from List.get.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // A reused view is cast straight to TextView, which holds because both platform layouts
        // have a text view as their root.
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        view.setText(getItem(position));
        return view;
    }
}
