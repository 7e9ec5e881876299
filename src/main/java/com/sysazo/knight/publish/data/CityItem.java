/*
 * Wraps a city for a contact-style indexed list. The constructor's first argument becomes the
 * index that getItemForIndex uses to group entries, and getDisplayInfo shows the full name.
 */
package com.sysazo.knight.publish.data;

import com.sysazo.knight.publish.widget.ContactItemInterface;

public class CityItem implements ContactItemInterface{
    private String index;
    private String fullName;

    public CityItem(String nickName, String fullName) {
        index = nickName;
        setFullName(fullName);
    }

    public String getItemForIndex() {
        return index;
    }

    public String getDisplayInfo() {
        return fullName;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String nickName) {
        this.index = nickName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
