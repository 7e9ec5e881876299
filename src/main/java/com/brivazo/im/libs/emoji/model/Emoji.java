/*
 * Data holder for one emoji group; EmojiHelper compares its groupId and version with the server's
 * tab configs.
 */
package com.brivazo.im.libs.emoji.model;

import java.util.ArrayList;
import java.util.List;

public class Emoji {

    public String title;
    public String icon;
    public int version;
    public int type;
    public int groupId;
    public List<EmojiItem> items = new ArrayList<>();
}
