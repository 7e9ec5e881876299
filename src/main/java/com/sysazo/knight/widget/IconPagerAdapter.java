package com.sysazo.knight.widget;

/**
 * Provides icons
 *
 */
public interface IconPagerAdapter {
    /**
     * Get icon res id.
     *
     * @param index which item's icon should be used
     * @return resource id of the icon
     */
    int getIconResId(int index);

    /**
     * Get count of items.
     *
     * @return amount of items.
     */
    int getCount();
}
