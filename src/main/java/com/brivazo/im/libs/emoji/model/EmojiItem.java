/*
 * Plain data holder for one emoji entry in a group.
 */
package com.brivazo.im.libs.emoji.model;

public class EmojiItem {

    public String fileName;
    public int groupId;
    public int id;
    public int type;
    public String connName;
}
