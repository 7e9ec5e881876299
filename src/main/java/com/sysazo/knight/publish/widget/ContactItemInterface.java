package com.sysazo.knight.publish.widget;

/**
 * An entry of the indexed list: the section it is filed under and the text its row shows.
 */
public interface ContactItemInterface {
    String getItemForIndex();

    String getDisplayInfo();
}
