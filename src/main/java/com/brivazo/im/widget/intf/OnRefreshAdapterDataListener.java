package com.brivazo.im.widget.intf;

/**
 * Called by MGPullDownView when the user pulled the list down to load older rows.
 */
public interface OnRefreshAdapterDataListener {
    void onListViewRefreshData();
}
