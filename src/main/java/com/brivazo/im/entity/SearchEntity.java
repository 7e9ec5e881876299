package com.brivazo.im.entity;

/**
 * Search state of a contact row: the text matched and where.
 */
public class SearchEntity {
    private String keyword;
    private int start = -1;

    public void resetSearchEntity() {
        keyword = null;
        start = -1;
    }
}
