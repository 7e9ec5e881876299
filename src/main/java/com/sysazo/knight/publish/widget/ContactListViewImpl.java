package com.sysazo.knight.publish.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The indexed list. Its index bar is the list's fast scroller, which reads the sections of its
 * ContactListAdapter (a SectionIndexer) and jumps to the section under the finger.
 */
public class ContactListViewImpl extends ListView {
    public ContactListViewImpl(Context context) {
        super(context);
    }

    public ContactListViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
