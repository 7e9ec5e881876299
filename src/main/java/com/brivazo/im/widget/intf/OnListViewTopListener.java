package com.brivazo.im.widget.intf;

/**
 * Tells MGPullDownView whether its list shows its first row at the very top.
 */
public interface OnListViewTopListener {
    boolean getIsListViewToTop();
}
