package com.brivazo.im.libs.emoji.model;

import java.util.List;

/**
 * An emoji group as its group.json describes it.
 */
public class GroupConfig {
    public int groupId;
    public int version;
    public int type;
    public String icon;
    public String title;
    public List<ItemConfig> emotions;
}
