package com.brivazo.im.libs.swipemenulist;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a row shows when swiped, made by the list's SwipeMenuCreator for the row's view type.
 */
public class SwipeMenu {
    private final int viewType;
    private final List<SwipeMenuItem> items = new ArrayList<>();

    public SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
