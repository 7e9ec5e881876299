/*
 * Response model for the emoji tab configuration: Result wraps the list of tabs, and the
 * SerializedName annotations tell Gson which lower-case JSON keys fill each TabConfig field.
 */
package com.brivazo.im.task.biz.entity;

import com.google.gson.annotations.SerializedName;
import com.bellano.model.MGBaseData;

import java.util.List;

public class EmojiConfigMeta extends MGBaseData {

    private Result result;

    /**
     * Creates an empty Result on first access, so this getter never returns null, though
     * tabconfigs inside that Result stays null because the no-argument constructor sets nothing.
     */
    public Result getResult() {
        if (result == null)
            result = new Result();
        return result;
    }

    public static class Result {

        public List<TabConfig> tabconfigs;

        public Result() {
        }

        public Result(List<TabConfig> emojiConfigs) {
            tabconfigs = emojiConfigs;
        }

    }
    
    public static class TabConfig {
        @SerializedName("tabid")
        public int tabId;
        @SerializedName("groupid")
        public int groupId;
        @SerializedName("groupversion")
        public int groupVersion;
        @SerializedName("downloadurl")
        public String downloadUrl;
        @SerializedName("md5")
        public String md5;

        @Override
        public String toString() {
            return "TabConfig{" +
                    "tabId=" + tabId +
                    ", groupId=" + groupId +
                    ", groupVersion=" + groupVersion +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }
}
