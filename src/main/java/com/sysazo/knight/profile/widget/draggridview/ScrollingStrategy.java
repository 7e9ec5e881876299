/*
 * Contract for scrolling a CoolDragAndDropGridView by given x and y offsets, returning a boolean.
 */
package com.sysazo.knight.profile.widget.draggridview;

public interface ScrollingStrategy {
    boolean performScrolling(int scrollX, int scrollY,
                             CoolDragAndDropGridView host);
}
