package com.brivazo.im.entity;

/**
 * A system notice row above the contact list (set by the host app): icon, title, the link it opens, and the
 * counter key (CINFO name) whose count it shows.
 */
public class ContactNotice {
    private String icon;
    private String title;
    private String uri;
    private String key;
    private boolean isDefault;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /** A built-in row whose icon is a drawable resource id. */
    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
