/*
 * String constants used as Intent actions on the MGEvent bus, so a sender and a subscriber match
 * on the same value. EventUtil posts the feed and profile ones.
 */
package web.util;

/**
 * Function: 事件类型
 */
public class EventBusAction {
    /**
     * 关注用户
     */
    public static final String FOLLOW_EVENT = "follow_user";
    /**
     * 取消关注用户
     */
    public static final String UNFOLLOW_EVENT = "unfollow_user";

    public static final String DELETE_FEED_EVENT = "delete_feed";

    public static final String UPDATE_XD_LINK = "update_xd";

    public static final String POST_FEED_EVENT = "post_feed";

    public static final String LOGIN_EVENT = "bus_login";

    public static final String LOGOUT_EVENT = "bus_logout";

    public static final String ADD_FAV_EVENT = "add_fav";

    public static final String DELETE_FAV_EVENT = "delete_fav";

    public static final String REFRESH_PROFILE = "refresh_profile";

    public static final String REFRESH_DETAIL = "refresh_detail";

    /**
     * Nested int codes, 0x1003 and 0x1004, kept apart from the string actions above.
     */
    public static class LOGIN_REQ_CODE {
        public static final int TAB_IM = 0x1003;
        public static final int TAB_MINE = 0x1004;
    }

}
