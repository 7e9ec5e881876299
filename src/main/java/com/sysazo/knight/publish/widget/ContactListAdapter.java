package com.sysazo.knight.publish.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sysazo.knight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an indexed list, in the order given. A row whose section differs from the row before it
 * shows the section's title above it (the first section's title is the list's own header). The
 * sections, in order of first appearance, feed the list's index bar.
 */
public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> implements SectionIndexer {
    private final int mRowLayout;
    private final List<String> mSections = new ArrayList<String>();
    private final List<Integer> mSectionStarts = new ArrayList<Integer>();

    public ContactListAdapter(Context ctx, int rowLayout, List<ContactItemInterface> items) {
        super(ctx, rowLayout, items);
        mRowLayout = rowLayout;
        for (int i = 0; i < items.size(); i++) {
            String section = items.get(i).getItemForIndex();
            if (!mSections.contains(section)) {
                mSections.add(section);
                mSectionStarts.add(i);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mRowLayout, parent, false);
        ContactItemInterface item = getItem(position);
        ((TextView) row.findViewById(R.id.cityName)).setText(item.getDisplayInfo());
        TextView section = (TextView) row.findViewById(R.id.sectionTextView);
        boolean first = position > 0 && !item.getItemForIndex().equals(getItem(position - 1).getItemForIndex());
        section.setText(item.getItemForIndex());
        section.setVisibility(first ? View.VISIBLE : View.GONE);
        return row;
    }

    @Override
    public Object[] getSections() {
        return mSections.toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        return mSectionStarts.isEmpty() ? 0 : mSectionStarts.get(Math.max(0, Math.min(section, mSectionStarts.size() - 1)));
    }

    @Override
    public int getSectionForPosition(int position) {
        return Math.max(0, mSections.indexOf(getItem(position).getItemForIndex()));
    }
}
