/*
 * Holds app-wide settings: server endpoints, numeric codes for audio modes, message types and
 * states, roles and file kinds, intent-extra keys, URI prefixes, and size and count limits. Nearly
 * every field is a final literal, so it is inlined at compile time and its users need recompiling
 * after a change. Groups whose codes share names use different numbers: text is 1 as a message
 * type and as a popup type, but emotion is 5 and 4. Keep codes from separate groups apart.
 */
package com.brivazo.im.config;

public class SysConstant {
    public static final int AUDIO_PLAY_MODE_IN_CALL = 3;
    public static final int AUDIO_PLAY_MODE_NORMAL = 0;
    public static final String AUTH_HOST = "http://www.shop.example/nmapi/user/v6/account/login";
    public static final int BITMAPCACHE_TYPE_BUBBLE = 2;
    public static final int BITMAPCACHE_TYPE_COMMON_BIGGER = 1;
    public static final int BITMAPCACHE_TYPE_COMMON_SMALLER = 0;
    public static final int CAMERA_WITH_DATA = 3023;
    public static final String CHECK_BLOCK_HOST = "http://www.shop.example/nmapi/im/v1/auth/isBlock";
    public static final String CINFO_MOTIFY_USER_COUNT_URL = "http://www.shop.example/nmapi/im/v1/push/modifyUserCounter";
    public static final int DEFAULT_CUSTOM_SERVICE_TYPE = 23;
    public static final int DEFAULT_BRIVAZO_SERVICE_TYPE = 101;
    public static final String DUODUO_SECRETARY_USERID = "123mhci";
    public static final int EVENT_UNREAD_CHANGED_MSG = 21;
    public static final int EVENT_UNREAD_MSG_RESET = 22;
    /**
     * The file save types run from 17 to 20 with no repeats, so one switch over them can tell all
     * four apart.
     */
    public static final int FILE_SAVE_TYPE_AUDIO = 20;
    public static final int FILE_SAVE_TYPE_CACHE_AVATAR = 18;
    public static final int FILE_SAVE_TYPE_CACHE_IMAGE = 17;
    public static final int FILE_SAVE_TYPE_IMAGE = 19;
    public static final int FORBID_TYPE_FORBID = 2;
    public static final int FORBID_TYPE_NORMAL = 0;
    public static final int FORBID_TYPE_TIPS = 1;
    public static final int FRIEND_TYPE_SHOP = 1;
    public static final int FRIEND_TYPE_SYS_PUSH = 3;
    public static final int FRIEND_TYPE_USER = 0;
    public static final int HTTP_TIME_OUT = 10000;
    public static final String IS_FROM_SHARE_CONTACT_ACTIVITY = "IS_FROM_SHARE_CONTACT_ACTIVITY";
    public static final String LOGIN_ACTIVITY = "com.brivazo.im.ui.activity.LoginActivity";
    public static final String MESSAGE_ACTIVITY = "com.brivazo.im.ui.activity.MessageActivity";
    public static final int MESSAGE_ALREADY_READ = 1;
    public static final String MESSAGE_IMAGE_LINK_END = ":}]&$~@#@";
    public static final String MESSAGE_IMAGE_LINK_START = "&$#@~^@[{:";
    /**
     * The sending state is 1, success is 2, failure is 3 and forbidden failure is 4. Any code that
     * treats a state of 3 or more as failed depends on this order.
     */
    public static final int MESSAGE_STATE_FINISH_FAILED = 3;
    public static final int MESSAGE_STATE_FINISH_SUCCESSED = 2;
    public static final int MESSAGE_STATE_FORBIDDEN_FINISH_FAILED = 4;
    public static final int MESSAGE_STATE_SENDING = 1;
    /**
     * Message type codes are not contiguous: text is 1, JSON is 3, emotion is 5 and audio is 100.
     * Treat them as labels, not as indexes into an array.
     */
    public static final int MESSAGE_TYPE_AUDIO = 100;
    public static final int MESSAGE_TYPE_EMOTION = 5;
    public static final int MESSAGE_TYPE_JSON = 3;
    public static final int MESSAGE_TYPE_TEXT = 1;
    public static final String BRIVAZO_CUSTOM_SHOP_ID = "14ejg";
    public static final String ORDER_SECRETARY_USERID = "124wuoe";
    public static final int POPUP_MENU_TYPE_AUDIO = 3;
    public static final int POPUP_MENU_TYPE_EMOTION = 4;
    public static final int POPUP_MENU_TYPE_IMAGE = 2;
    public static final int POPUP_MENU_TYPE_TEXT = 1;
    public static final String PREVIEW_CONTENT_TYPE = "type";
    public static final String PREVIEW_TEXT_CONTENT = "content";
    /**
     * Preview types start at 0, unlike the popup menu types, which start at 1.
     */
    public static final int PREVIEW_TYPE_EMOTION_GIF = 2;
    public static final int PREVIEW_TYPE_EMOTION_IMAGE = 1;
    public static final int PREVIEW_TYPE_TEXT = 0;
    public static final int ROLE_TYPE_USER_COMMON = 0;
    /**
     * Each role flag is a single bit: BOY is bit 30 and GIRL is bit 31. As an int, 0x80000000
     * equals -2147483648. Test these flags with & rather than > or <, since a sign check would
     * misread GIRL, and COMMON (0) holds no bit at all.
     */
    public static final int ROLE_TYPE_USER_MG_BOY = 0x40000000;
    public static final int ROLE_TYPE_USER_MG_GIRL = 0x80000000;
    public static final String START_SERVICE_ACTION = "com.mougjie.im.startService";
    public static final int TOP_TYPE_NORMAL = 0;
    public static final int TOP_TYPE_TOP = 1;
    public static final String UPLOAD_IMAGE_HOST = "http://www.shop.example/upload/addpic/";
    public static final int USER_STATUS_LEAVE = 3;
    public static final int USER_STATUS_OFF_LINE = 2;
    public static final int USER_STATUS_ON_LINE = 1;
    public static final int pageSize = 21;

    /**
     * This is a compile-time true constant, so code guarded by it is always compiled in; setting
     * it to false needs a rebuild of every class that reads it.
     */
    public static final boolean isShowCalcLog = true;

    public static final int MAX_SEND_TEXT_LENGTH = 300;
    public static final int MAX_SELECT_IMAGE_COUNT = 6;
    public static final int WEB_IMAGE_MIN_WIDTH = 160;
    public static final int WEB_IMAGE_MIN_HEIGHT = 160;
    /**
     * This limit is a float, 60.0f, while the other limits near it are ints.
     */
    public static final float MAX_SOUND_RECORD_TIME = 60.0f;

    public static final int ROLE_TYPE_GROUP_COMMON = 0;

    /** Role **/
    public static final int ROLE_TYPE_SHOP_OWNER = 1;
    public static final int ROLE_TYPE_SHOP_CUSTOM = 2;

    /** Common **/
    public static final String PACKET_LOG_TAG = "IMPacket";

    /**
     * Each random range pairs a MIN with a MAX: file marks use 1 and 1000, and request numbers use
     * 50000 and 80000. Keep MIN below MAX when changing either one.
     */
    public static final long RANDOM_FILE_MARK_MIN = 1L;
    public static final long RANDOM_FILE_MARK_MAX = 1000L;
    public static final long RANDOM_MSG_REQUESTNO_MIN = 50000L;
    public static final long RANDOM_MSG_REQUESTNO_MAX = 80000L;
    /**
     * The two random types, 16 and 17, pick which of the ranges above applies.
     */
    public static final int RANDOM_TYPE_FILENAME = 16;
    public static final int RANDOM_TYPE_MSEESAGE_REQUESTNO = 17;

    public static final int SENSITIVE_TYPE_COMMON = 0;
    public static final int SENSITIVE_TYPE_REFUND = 1;
    public static final String WHITE_LIST_SENSITIVE_KEY = "NOT_IN_WHITE_LIST";
    /**
     * Both history page sizes are 15, so changing one does not change the other.
     */
    public static final int LOAD_HISTORY_PER_SIZE = 15;
    public static final int LOAD_HISTORY_PER_SIZE_FOR_CONTACTS = 15;
    public static final int MAX_HEART_BEAT_TIME = 60;

    /**
     * This is the only field here that is not final. Any code may reassign it at runtime, it is
     * not inlined, and readers see whatever value was assigned last.
     */
    public static String MD5_KEY = "%032xxnMGJ";

    public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String EXTRA_ALBUM_NAME = "name";
    public static final int ALBUM_PREVIEW_BACK = 3;
    public static final int ALBUM_BACK_DATA = 5;

    public static final String CONTACT_PUSH_URI = "mgj://notification";
    public static final String SYS_NOTIFY_CINFO_KEY = "v";
    public static final String SYS_FAVORITE_NOTIFY_CIINFO_KEY = "favorite";
    public static final String SYS_ORDER_NOTIFY_CINFO_KEY = "order";

    /** Extras **/
    public static final String IS_FROM_CONTACT_ACTIVITY = "IS_FROM_CONTACT_ACTIVITY";
    public static final String CUR_MESSAGE = "CUR_MESSAGE";
    public static final String CONNECT_LOGIN_SERVER = "LOGIN_SERVER_CONNECTION";
    public static final String CONNECT_HANDLE = "CONNNECT_HANDLE";
    public static final String IS_REFRESH_LIST = "IS_REFRESH_LIST";
    public static final String SYS_PUSH_USER_ID = "im_sys_push_uid";

    /***** URL *****/
    public static final String SHOP_URI = "mgj://shop?shopId=";
    public static final String USER_DETAIL_URI = "kksh://profile?userId=";
    public static final String ORDER_DETAIL_URI = "mgj://order?orderId=";
    public static final String SEARCH_FRIEND_URI = "mgj://searchfriends";

    /**
     * 表情面板 配置信息host
     */
    public static final String EMOJI_CONFIG_HOST = "http://www.shop.example/mtalk/emotion/getEmotion";
    public static final String IM_CLIENT_VERSION = "ANDROID_IM_716_3.0.0";
    public static final String APPLICATION_PACKAGE_NAME = "com.brivazo.im";
    public static final String IM_SAVE_PATH = "MGJ-IM";
    public static final String DEFAULT_IMAGE_FORMAT = ".jpg";
    /**
     * The public audio suffix and the private DEFAULT_AUDIO_FORMAT hold the same value, so if the
     * format changes, both need to change.
     */
    public static final String DEFAULT_AUDIO_SUFFIX = ".spx";
    private static final String DEFAULT_AUDIO_FORMAT = ".spx";
    /**
     * This is appended as a suffix: a base name "abc" becomes "abc_100x100.jpg".
     */
    public static final String AVATAR_APPEND = "_100x100.jpg";
    public static final String OFFICAL_ID = "12tu6tq"; // 官方公告账号
}
