/*
 * Holds string event codes in nested constant classes, and registers every Common code as a key of
 * a shared static map, each mapped to an empty string, once when the class is initialized.
 */
package com.brivazo.mgjevent;

import java.util.HashMap;

public class EventID {

    /**
     * Keyed by event code, with all values empty strings; after initialization containsKey("101")
     * is true, while the 通用 code is not a key.
     */
    public static HashMap<String, String> sMap = new HashMap<>();

    /**
     * Each code is a three-digit string, and related entries share a leading digit, such as
     * 101–103 and 201–202.
     */
    public static class Common {
        /**
         * 我的IM进入
         */
        public static final String IMTAB = "101";
        /**
         * 首页,分类入口进入卖家详情
         */
        public static final String INDEX_CATEGORY_ITEM = "102";
        /**
         * 首页,点击技师头像进入卖家详情
         */
        public static final String INDEX_HOME_LIST_ITEM = "103";
        /**
         * 个人主页预约进入
         */
        public static final String PROFILE_CLICK_RESERVE = "201";
        /**
         * 个人主页IM进入
         */
        public static final String PROFILE_CLICK_IM = "202";
        /**
         * 技能验证弹窗点击预约
         */
        public static final String SKILL_DIALOG_CLICK_RESERVE = "301";
        /**
         * 预约页面提交预约进入
         */
        public static final String RESERVEACT_CLICK_RESERVE = "401";
        /**
         * 跳转技能验证H5
         */
        public static final String 跳转技能验证H5 = "501";
        /**
         * 跳转我的钱包H5
         */
        public static final String 跳转我的钱包H5 = "502";
        /**
         * 跳转新人引导H5
         */
        public static final String 跳转新人引导H5 = "503";

    }

    /**
     * Its code uses a hex-style string unlike Common's, and the static block never puts it into
     * sMap.
     */
    public static class 通用 {
        /**
         * 发现页,进入explore
         */
        public static final String EVENT_EXPLORE = "0x00000000";
    }

    static {
        // The ten codes are distinct, so the map ends with ten keys; a repeated code would
        // overwrite its earlier entry.
        sMap.put(Common.IMTAB, "");
        sMap.put(Common.INDEX_CATEGORY_ITEM, "");
        sMap.put(Common.INDEX_HOME_LIST_ITEM, "");
        sMap.put(Common.PROFILE_CLICK_RESERVE, "");
        sMap.put(Common.PROFILE_CLICK_IM, "");
        sMap.put(Common.SKILL_DIALOG_CLICK_RESERVE, "");
        sMap.put(Common.RESERVEACT_CLICK_RESERVE, "");
        sMap.put(Common.跳转技能验证H5, "");
        sMap.put(Common.跳转我的钱包H5, "");
        sMap.put(Common.跳转新人引导H5, "");

    }
}
