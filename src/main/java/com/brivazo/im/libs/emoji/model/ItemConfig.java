/*
 * Plain data holder pairing an id with tag, emotion and file.
 */
package com.brivazo.im.libs.emoji.model;

public class ItemConfig {

    public int id;
    public String tag;
    public String emotion;
    public String file;
}
