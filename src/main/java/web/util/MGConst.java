package web.util;

/**
 * Each final String or primitive field set from a literal or constant expression is a compile-time
 * constant, so javac copies its value into every class that reads it. After changing a value,
 * every user must be recompiled or it keeps the old value. No constructor is declared, so Java
 * supplies a public no-argument one, but no member here needs an instance.
 */
public class MGConst {

    /**
     * A String key only matches a lookup that uses exactly the same characters, case included, so
     * both the storing and the reading side should reference the constant rather than retype the
     * literal. Values mix styles across the file: snake_case here, camelCase in entries such as
     * KEY_PAYMENT.
     */
    public static final String KEY_COMPLEXBILLACT_TYPE = "key_complexbillact_type";

    /**
     * 商家相关
     */
    public static final String KEY_BID = "bid";

    /**
     * Both values are camelCase and differ only by the Last segment, so KEY_LAST_PAYMENT reads an
     * entry separate from KEY_PAYMENT, and overwriting one leaves the other intact.
     */
    public static final String KEY_PAYMENT = "keyPayment";
    public static final String KEY_LAST_PAYMENT = "keyLastPayment";

    /**
     * KEY_ADDRESS_LIST, KEY_ADDRESS and KEY_ADDRESS_ID are three distinct strings, so a list, a
     * single address and an address id can sit in one map together without replacing each other.
     */
    public static final String KEY_ADDRESS_LIST = "keyAddressList";

    public static final String KEY_ADDRESS = "keyAddress";
    public static final String KEY_ADDRESS_ID = "keyAddressId";
    public static final String KEY_DELIVER = "keyDelever";

    public static final String KEY_ORDER = "keyOrder";

    public static final String KEY_SKU = "keySku";

    /**
     * These hold keyNumber and keyType, which are not the bare type string held by TYPE_KEY, so an
     * entry put under one of them is not found through the other.
     */
    public static final String KEY_NUMBER = "keyNumber";
    public static final String KEY_TYPE = "keyType";

    /**
     * KEY_HOTLINE and KEY_ROSTER are bare words rather than key-prefixed strings, so any other
     * code using the same plain word in the same map would share the entry.
     */
    public static final String KEY_HOTLINE = "hotline";
    public static final String KEY_ROSTER = "roster";

    /**
     * Both values are camelCase, serviceImurl and serviceInfo. A hand-typed literal with a
     * different capital letter would miss the entry.
     */
    public static final String KEY_SERVICE_IM_URL = "serviceImurl";
    public static final String KEY_SERVICE_INFO = "serviceInfo";

    public static final String KEY_ITEM_INFO_ID = "keyItemInfoId";

    /**
     * These key_city_ strings are separate from KEY_CITY_CHOISE_NAME and KEY_CITY_CHOISE_CODE,
     * which start with city_choise_, so a city stored under one pair is not visible through the
     * other.
     */
    public static final String KEY_CITY_NAME = "key_city_name";
    public static final String KEY_CITY_NO = "key_city_no";

    public static final String OTHER_AVATAR_KEY = "other_avatar";

    /**
     * Holds the same string as KEY_ROSTER, so the two names address one entry. Changing the value
     * of only one of them would split code that writes under one name from code that reads under
     * the other.
     */
    public static final String ROSTER_KEY = "roster";
    //搜索发现页相关
    public static final String SEARCH_KEY = "search_key";
    /**
     * The value search_q is a separate entry from SEARCH_KEY's search_key, so a term stored under
     * one is not read back through the other.
     */
    public static final String SEARCH_Q_KEY = "search_q";

    /**
     * BROAD_REQ_TUAN_LIST and BROAD_GOT_TUAN_LIST differ only in req versus got, so code matching
     * on one string never matches the other. The sender and the receiver must pick the same
     * constant.
     */
    public static final String BROAD_REQ_TUAN_LIST = "broad_req_tuan_list";
    public static final String BROAD_GOT_TUAN_LIST = "broad_got_tuan_list";
    public static final String BROAD_GOT_NOTE_LIST = "broad_got_note_list";//获得最新的美衣数据
    /**
     * This is a distinct string from KEY_NOTE_LIKE_TYPE and KEY_NOTE_ACT_TYPE further down,
     * although all three mention note like or act type.
     */
    public static final String BROAD_NOTE_LIKE_ACT_TYPE = "broad_note_like_act_type";


    /**
     * The three cashier entries share the key_cashier_ prefix but are separate keys.
     * KEY_PAYMENT_ORDER_MODOUUSE further down is yet another string, so a value written under one
     * is not found under the other.
     */
    public static final String KEY_CASHIER_ORDER_ID = "key_cashier_order_id";
    public static final String KEY_CASHIER_CARD_TYPE = "key_cashier_card_type";
    public static final String KEY_CASHIER_MODOU_USE = "key_cashier_modou_use";// 是否在收银台界面，发送post的modouuse的内容

    /**
     * These request codes are plain ints starting at 0x100 (256) and rising by one, so REQ_PAY at
     * 0x109 is 265. The run resumes with REQ_ORDER_COMMENT at 0x10a (266) and
     * REQ_APPEND_ORDER_COMMENT at 0x10b (267). A handler can only tell results apart by the
     * integer value.
     */
    public static final int REQ_LOGIN_CODE = 0x100;
    public static final int REQ_SIGNUP_CODE = 0x101;
    public static final int REQ_AVATAR_ALBUM = 0x102;
    public static final int REQ_AVATAR_CAMERA = 0x103;
    public static final int REQ_THIRD_LOGIN_CODE = 0x104;
    public static final int REQ_CHOSE_CITY = 0x105;
    public static final int REQ_DETAIL = 0x106;
    public static final int REQ_ADDRESS_LIST = 0x107;
    public static final int REQ_ADDRESS_DETAIL = 0x108;
    public static final int REQ_PAY = 0x109;
    public static final int REQ_SET_CODE = 0x108;
    public static final int REQ_LOGOUT_CODE = 0x107;
    // 对应key_req_tuan_type去做表里的请求
    public static final String KEY_REQ_TUAN_TYPE = "key_req_tuan_type";
    /**
     * final static and static final are the same modifiers in a different order. Both fields are
     * still compile-time constants copied into their users.
     */
    public final static String KEY_BANK_CARD_INFO = "key_bank_card_info";
    public final static String KEY_BANK_CARD_NUM = "key_bank_card_num";

    /**
     * The stored name is last_notify_success_time, which is not built from the constant's name. If
     * an entry under it outlives the process, changing this value leaves the old entry unread.
     */
    public static final String KEY_LAST_SUCCESS_TIME = "last_notify_success_time";

    // 故事页回来
    public static final String KEY_FROM_SELF_ALBUM = "album_from_self";
    // 判断是不是相册列表页回来刷新
    public static final String KEY_ALBUM_NEED_REFRESH = "album_need_refresh";
    // 相册页返回列表页的时候的刷新设置删除按钮显示的
    public static final String KEY_ALBUM_SHOW_EDIT_BTN = "album_show_edit";

    // 相册详情页，标题
    public static final String KEY_DETAIL_TITLE = "key_detail_alpha";
    // 相册详情页，数据
    public static final String KEY_DETAIL_LIST = "key_detail_list";

    // 地区切换页面,地区名字
    public static final String KEY_CITY_CHOISE_NAME = "city_choise_name";
    // 地区切换页面,央行地区code
    public static final String KEY_CITY_CHOISE_CODE = "city_choise_code";
    /**
     * Both values are bare snake_case strings without the key_ prefix most neighbours carry. They
     * must be matched exactly as written.
     */
    public static final String KEY_IS_TAOBAO = "is_taobao";
    public static final String KEY_TAOBAO_TITLE = "taobao_title";


    /**
     * 购物车页面
     */
    // 购物车是否需要同步到服务器
    public static final String NEED_DUMP = "shopping_cart_need_dump";
    //是否需要刷新
    public static final String ORDER_LIST_IS_REFRESH = "order_list_is_refresh";

    /**
     * The value key_from_rank is a flag key whose presence or content is read by other code. It
     * has no relation to any numeric constant here.
     */
    public final static String KEY_FROM_RANK = "key_from_rank";
    public static final String EVENT_CLOSE_HOME_POPWINDOW = "event_close_home_popwindow";

    /*
     * 相册相关
     */
    public final static String KEY_ALBUM_TITLE = "albume_title";
    /**
     * KEY_ALBUM_ID and KEY_ALBUM_TITLE, along with KEY_ALBUM_ITEM_DATA, are independent strings,
     * so each value passed between album screens needs its own put and get.
     */
    public final static String KEY_ALBUM_ID = "albume_id";
    public final static String KEY_ALBUM_ITEM_DATA = "album_item_data";
    public final static String KEY_ALBUM_IS_LOGIN = "key_album_is_login";
    /**
     * Unlike the KEY_ constants, these two are candidate values, goods and photo. A String
     * compared with equals against them matches neither when it is null or any other text, so a
     * further album type needs its own constant.
     */
    public static final String ALBUM_TYPE_VALUE_GOODS = "goods";
    public static final String ALBUM_TYPE_VALUE_PHOTO = "photo";
    /**
     * KEY_NOTIFY_COUNT, KEY_TEMP_NOTIFY_COUNT and KEY_NOTIFY hold three different strings, so a
     * count stored under one is not seen through the others.
     */
    public final static String KEY_NOTIFY_COUNT = "key_notify_count";
    /**
     * 美衣相关
     */
    public final static String KEY_NOTE_ACT_TYPE = "key_note_act_type";
    /**
     * KEY_NOTE_POS and the two like keys below are separate from MGKeeperKey.KEY_NOTE_POSITION,
     * whose value is key_note_position. The shorter key_note_pos does not reach that entry.
     */
    public final static String KEY_NOTE_POS = "key_note_pos";
    public final static String KEY_NOTE_LIKE_TYPE = "key_note_like_type";
    public final static String KEY_NOTE_LIKE_TID = "key_note_like_tid";
    /**
     * Each tip has its own has_been_showed key, and the four values differ only in the middle
     * segment. Marking one tip as shown leaves the other three unaffected.
     */
    public final static String KEY_TIPS_HOME_PUBLISH_HAS_BEEN_SHOWED = "key_tips_home_publish_has_been_showed";
    public final static String KEY_TIPS_PROFILE_SEE_MORE_HAS_BEEN_SHOWED = "key_tips_profile_see_more_has_been_showed";
    public final static String KEY_TIPS_DETAIL_SEE_MORE_HAS_BEEN_SHOWED = "key_tips_detail_see_more_has_been_showed";
    public final static String KEY_TIPS_PUBLISH_DRAG_HAS_BEEN_SHOWED = "key_tips_publish_drag_has_been_showed";
    /**
     * KEY_CAN_PULL_DOWN_REFRESH and KEY_CAN_SEND_SHOWED_ITEMS are independent switches under
     * separate keys. Setting one has no effect on the other.
     */
    public final static String KEY_CAN_PULL_DOWN_REFRESH = "key_can_pull_down_refresh";
    public static final String KEY_CAN_SEND_SHOWED_ITEMS = "key_can_send_showed_items";

    /**
     * The base key and the three suffixed keys are independent strings that share a prefix.
     * Reading the base key does not return the notedata, singleindex or commentdata entries; each
     * is fetched under its full value.
     */
    public static final String KEY_TO_COMMENT_ACT_ARGUMENT = "key_to_comment_act_argument";
    public final static String KEY_TO_COMMENT_ACT_ARGUMENT_NOTEDATA = "key_to_comment_act_argument_notedata";
    public final static String KEY_TO_COMMENT_ACT_ARGUMENT_SINGLEINDEX = "key_to_comment_act_argument_singleindex";
    public final static String KEY_TO_COMMENT_ACT_ARGUMENT_COMMENTDATA = "key_to_comment_act_argument_commentdata";

    /**
     * KEY_STYLE_DATAS and KEY_STYLE_CUR_POS are separate entries, so a position passed without its
     * list, or the reverse, arrives alone.
     */
    public final static String KEY_STYLE_DATAS = "key_style_datas";
    public final static String KEY_STYLE_CUR_POS = "key_style_cur_pos";


    // 小图详情请求数据
    public final static String KEY_DETAIL_ID = "key_detail_id";
    /**
     * key_detail_trace_id here and key_detail_track_iid under KEY_DETAIL_TRACK_IID differ in trace
     * versus track and id versus iid, so they are two entries.
     */
    public final static String KEY_DETAIL_TRACE_ID = "key_detail_trace_id";
    // 百搭详情大图
    public final static String KEY_DETAIL_SUFFIX = "key_detail_suffix";
    /**
     * key_detail_iid differs from KEY_DETAIL_ID's key_detail_id by one letter. Swapping the
     * constants silently reads the other entry.
     */
    public final static String KEY_DETAIL_IID = "key_detail_iid";
    // 大图的位置
    public final static String KEY_DETAIL_INDEX = "key_detail_index";

    public final static String KEY_DETAIL_TRACK_IID = "key_detail_track_iid";

    // 详情页显示百搭个数
    public final static String KEY_DETAIL_SHOW_COUNT = "key_detail_show_count";
    // 滑动查看大图
    public final static String KEY_TO_ZOOM_IMAGE = "key_to_zoom_image";
    /**
     * This value extends KEY_TO_ZOOM_IMAGE's string with _url, but as keys the two are unrelated,
     * and each needs its own put.
     */
    public final static String KEY_TO_ZOOM_IMAGE_URL = "key_to_zoom_image_url";

    // 大图显示精彩内容
    public final static String KEY_LARGE_PICTURE_LIST_DATA = "key_large_picture_list_data";
    /**
     * KEY_FIRST_INDEX lacks the key_large_picture_ prefix of its neighbours, so a lookup built by
     * adding that prefix would not find it.
     */
    public final static String KEY_LARGE_PICTURE_IID = "key_large_picture_iid";
    public final static String KEY_FIRST_INDEX = "key_first_index";
    public final static String KEY_LARGE_PICTURE_FIRSTIMG = "key_large_picture_firstimg";
    // 美衣详情-大图-选色时展示商品的id
    public final static String KEY_LARGE_PICTURE_TBID = "key_large_picture_tbid";
    /**
     * KEY_FIRST_POP_WINDOW_NEW_VER is its own entry, separate from KEY_NEW_PACKAGE_VERSION and
     * KEY_SHOW_UPDATE_VERSION further down.
     */
    public final static String KEY_FIRST_POP_WINDOW_NEW_VER = "key_first_pop_window_new_ver";
    public final static String KEY_DATA = "key_data";
    /**
     * The stored name is first_req. KEY_NEED_REQ_INIT and NEED_REQ_INIT use need_req_init, a
     * different entry.
     */
    public final static String KEY_INIT_REQ = "first_req";
    public final static String WATERFALL_PARAMERS_KEY = "waterfall_paramers";
    /**
     * This entry is stored under the string waterfall_can_move. Code reading that literal and code
     * using this constant reach the same entry despite the differing name.
     */
    public static final String DETAIL_IS_SINGLE = "waterfall_can_move";
    public static final String WATERFALL_REQ_URL_KEY = "waterfall_req_url";

    /**
     * MJG_WALL_PATH and MGJ_TABWALL_SELECT hold the bare words path and select. Any other code
     * that uses the same bare word in the same map shares the entry.
     */
    public static final String MJG_WALL_PATH = "path";
    public static final String MGJ_TABWALL_SELECT = "select";
    /**
     * Holds the same string as KEY_BID, so both names address one entry, and a value put under
     * either is read by both.
     */
    public static final String MGJ_TUANDETAIL_BID = "bid";

    /***
     * 大头无刷新
     */
    public static final String NEED_REQ_INIT = "need_req_init";
    /**
     * Holds the same string as NEED_REQ_INIT, so the two names are interchangeable for storing and
     * reading.
     */
    public static final String KEY_NEED_REQ_INIT = "need_req_init";
    /***
     * 大头刷新后状态
     */
    public static final int NEW_TYPE = 1;
    /**
     * NEW_TYPE is 1 and DETAIL_TYPE is 2, the same numbers as TYPE_NEED_REFRESH and
     * TYPE_NEED_MORE. As plain ints, the compiler does not stop one set being compared against the
     * other.
     */
    public static final int DETAIL_TYPE = 2;


    /***
     * 聚划算筛选界面
     */
    public static final String KEY_SHOW_TUAN = "showtuan";

    /**
     * The value key_IndexTabs mixes cases, while KEY_INDEX_TAB_TAG stores index_tab_id, so neither
     * can be guessed from its name.
     */
    public static final String KEY_INDEX_TABS = "key_IndexTabs";
    public static final String KEY_INDEX_TAB_TAG = "index_tab_id";
    public static final String KEY_NEED_TOOLBAR = "need_tool_bar";

    /**
     * LOCK_OPEN_URL and LOCK_URL_HAS_OPEN hold open_url and has_open, two independent keys.
     * Setting one does not set the other.
     */
    public static final String LOCK_OPEN_URL = "open_url";
    public static final String LOCK_URL_HAS_OPEN = "has_open";

    /**
     * The four states run 0 through 3 without gaps, so a value can index an array of length four.
     * Any int outside that range matches none of them.
     */
    public static final int STATE_AVAILABLE = 0;
    public static final int STATE_TIME_OVER = 1;
    public static final int STATE_SOLD_OUT = 2;
    public static final int STATE_NOT_OPEN = 3;

    /**
     * share_configuration and third_login_configuration are distinct keys, so one configuration
     * never overwrites the other.
     */
    public static final String SHARE_CONFIGURATION = "share_configuration";
    public static final String THIRD_LOGIN_CONFIGURATION = "third_login_configuration";


    /***
     * stage important
     */
    public static final String TO_UID_KEY = "to_uid_key";
    /**
     * TYPE_KEY is the bare word type, while SID_KEY, UID_KEY and the others below end in _key.
     * TYPE_KEY therefore shares an entry with any other code using plain type.
     */
    public static final String TYPE_KEY = "type";
    public static final String SID_KEY = "sid_key";
    public static final String UID_KEY = "uid_key";
    public static final String UNAME_KEY = "uname_key";
    public static final String TTID_KEY = "ttid_key";
    public static final String PMID_KEY = "pmid_key";
    /**
     * AGENT_KEY and KEY_AGENT both hold agent, and REFERER_KEY and KEY_REFERER both hold referer,
     * so each pair names a single entry.
     */
    public static final String AGENT_KEY = "agent";
    public static final String REFERER_KEY = "referer";
    public static final String KEY_AGENT = "agent";
    public static final String KEY_REFERER = "referer";
    /**
     * VERSION_STRING is a compile-time constant copied into each reader, so a class compiled
     * against an older value keeps reporting it until rebuilt.
     */
    public static final String VERSION_STRING = "2.0.0";
    /**
     * title, id and url are bare words; EventID.KEY_URL also holds url, so the outer and nested
     * names read the same entry.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "id";
    public static final String KEY_URL = "url";
    // 分组Type
    public static final int TYPE_NORMAL = 0;
    /**
     * TYPE_NORMAL is 0, TYPE_NEED_REFRESH is 1 and TYPE_NEED_MORE is 2, consecutive ints that a
     * switch can branch on.
     */
    public static final int TYPE_NEED_REFRESH = 1;
    public static final int TYPE_NEED_MORE = 2;
    // 刷新/加载 传递到handler 的消息类型
    public static final int MSG_INIT = 0x1;
    /**
     * With MSG_INIT at 1, the message codes are 1, 2 (1 << 1), 3, 4 and 16 (1 << 4). Because 3
     * equals 1 | 2, they must be compared by equality, not tested as bit flags.
     */
    public static final int MSG_MORE = 0x1 << 1;
    public static final int MSG_ADD_LIKE = 3;
    public static final int MSG_DEL_LIKE = 4;
    public static final int MSG_NO_MORE = 0x1 << 4;
    // 请求URL 需要的参数
    public static final String KEY_CUR_VER = "cur_ver";
    /**
     * The stored name is key_server_time, without the diff in the constant name.
     * KEY_SERVER_CLIENT_VER and KEY_SERVER_VERSION_CODE use server_version and key_ver_code, three
     * separate entries.
     */
    public static final String KEY_SERVER_TIME_DIFF = "key_server_time";
    public static final String KEY_SERVER_CLIENT_VER = "server_version";
    /**
     * @desc wechat common
     */
    public final static String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * 0x0e is the int 14. As an int constant it is copied into each reader at compile time.
     */
    public final static int SUPPORT_NATIVE_SDK = 0x0e; // 微信分享
    /**
     * @desc 微信支付
     */
    public final static String WEI_XIN_RESULT = "weixin_result";
    /**
     * weixin_oauth_action is a prefix of both suffixed values below, and weixin_oauth_action_ is a
     * prefix of the cartfragment value. A startsWith check therefore matches several of them, and
     * only equals tells them apart.
     */
    public final static String WEI_XIN_PAY_ACTION = "weixin_action";
    public final static String WEI_XIN_OAUTH_ACTION = "weixin_oauth_action";
    public final static String WEI_XIN_OAUTH_ACTION_DETAILACT = "weixin_oauth_action_";
    public final static String WEI_XIN_OAUTH_ACTION_CARTFRAGMENT = "weixin_oauth_action_cartfragment";
    public final static String WEI_XIN_OAUTH_CODE = "weixin_oauth_code";
    /**
     * create_order_action is a single string compared as a whole, unrelated to the weixin_ values
     * above.
     */
    public final static String CREATE_ORDER_ACTION = "create_order_action";
    /**
     * key_url_version is distinct from KEY_CUR_VER's cur_ver and KEY_JS_VER's js_ver, so each
     * version is kept apart.
     */
    public final static String KEY_URL_VERSION = "key_url_version";
    /**
     * 推送
     */
    public final static String KEY_PARAMS_STATUS = "status";
    /**
     * redirect_url is separate from KEY_REFER_URL and KEY_SELF_URL further down, which use
     * key_refer_url and key_self_url.
     */
    public final static String KEY_REDIRECT_URL = "redirect_url";
    /**
     * The value begins with broad_ like the BROAD_ constants, yet the constant carries a different
     * name. Search by value, not by name, to find all its users.
     */
    public final static String NOTIFY_NOTE_UPDATE_ACTION = "broad_req_note_list";
    // 更新类型
    public final static String UPDATE_TYPE = "key_req_note_type";
    /**
     * The value broad_update_detail_title is distinct from KEY_DETAIL_TITLE's key_detail_alpha, so
     * the two never share an entry.
     */
    public final static String UPDATE_DETAIL_TITLE = "broad_update_detail_title";
    public final static String NOTIFY_ID_KEY = "key_notify_id";
    public final static String KEY_SERVER_VERSION_CODE = "key_ver_code";
    /**
     * KEY_UPDATE_NOTIFY_STATUS, KEY_TEMP_NOTIFY_COUNT and KEY_SHWO_HAS_NOTFY hold
     * key_notify_status, key_notify_temp_count and key_show_notify, each its own entry.
     */
    public final static String KEY_UPDATE_NOTIFY_STATUS = "key_notify_status";
    public final static String KEY_TEMP_NOTIFY_COUNT = "key_notify_temp_count";
    public final static String KEY_NEW_PACKAGE_VERSION = "key_new_package_version";
    public final static String KEY_SHOW_UPDATE_VERSION = "key_show_update_version";
    public final static String KEY_SHWO_HAS_NOTFY = "key_show_notify";
    /**
     * 0x400 is 1024. The 0x401, 0x402 and 0x403 codes further down (1025 to 1027) sit right after
     * it, and all are compared as ints.
     */
    public final static int SPEC_CODE_FROM_SIMPLELOGIN = 0x400;
    /**
     * The constant expression 3600 * 1000 is evaluated at compile time to 3,600,000, well inside
     * int range.
     */
    public final static int NOTIFY_PERIOD = 3600 * 1000;
    /***
     * Unified Page Model
     */
    public static final String TAGS = "";
    /**
     * WEB_URL and BASE_HTTPS_URL end without a slash while BASE_URL ends with one. Joining a path
     * such as a gives a/ for BASE_URL + "a" but needs WEB_URL + "/a" on the other two.
     */
    public static final String WEB_URL = "http://www.shop.example";
    public static final String BASE_HTTPS_URL = "https://www.shop.example";
    public static final String BASE_URL = "http://www.shop.example/";


    /**
     * This address already carries a query string, so extra parameters must be joined with an
     * ampersand, not a question mark.
     */
    public static final String FIND_PASSWORD_WEB = "http://m.shop.example/x5/user/findpwd?withoutHeader=1&from=app";
    public final static String KEY_FIRST_WAP = "key_first_wap";
    /**
     * The value whiteList is camelCase, unlike its snake_case neighbours, and must be matched with
     * that exact capitalisation.
     */
    public final static String KEY_WHITE_LIST = "whiteList";
    public final static String KEY_HISTORY = "key_history";
    /**
     * need_clear is a different entry from WEB_COOKIE_REMOVE_CODE's web_cookie_remove_code and
     * KEY_IS_NEED_CLEAR_COOKIE_FORCE's value, so each cookie flag is set and read on its own.
     */
    public final static String NEED_CLEAR_COOKIE = "need_clear";
    public final static String WEB_COOKIE_REMOVE_CODE = "web_cookie_remove_code";
    public final static String REQ_UPDATE_ACTION = "req_update_action";
    public final static String KEY_REFER_URL = "key_refer_url";
    public final static String KEY_SELF_URL = "key_self_url";
    public final static String KEY_WORD_BREAK = "key_word_break";
    /**
     * key_detail_type and key_detail_tuan are distinct entries, and neither equals KEY_HELP_TUAN's
     * key_help_tuan.
     */
    public final static String KEY_DETAIL_TYPE = "key_detail_type";
    public static final String KEY_DETAIL_TUAN = "key_detail_tuan";
    public final static String KEY_FIRST_CLICK_TUAN = "first_click_tuan";
    public final static String KEY_FAV_IS_MODIFY = "key_fav_modify";
    /**
     * key_fragment_uri is distinct from KEY_URI's uri, so a URI passed under one is not found
     * under the other.
     */
    public final static String KEY_FRAGMENT_URI = "key_fragment_uri";

    public final static String KEY_NOTIFY = "key_notify";

    // 详情页
    public final static int VAL_DETAIL_TYPE_TUAN = 0X1;
    /**
     * With VAL_DETAIL_TYPE_TUAN at 1, this is 2, so each occupies one bit. A combined value 3
     * holds both, and value & VAL_DETAIL_TYPE_SECKILL is nonzero exactly when this bit is set.
     */
    public final static int VAL_DETAIL_TYPE_SECKILL = 0X1 << 1;
    public static final String KEY_HELP_TUAN = "key_help_tuan";
    public static final String KEY_HELP_SECKILL = "key_help_seckill";
    /**
     * These payment codes are Strings, not ints, so they are compared with equals. 50000 given as
     * a number would never equal the String value.
     */
    public static final String WEIXIN = "50000";
    public static final String ALIPAY = "170000";
    public static final String TENPAY = "20000";
    public static final String UPPAY = "40000";
    /**
     * USHOP_GOODS_TO_SHOP, COUPON_TO_SHOP and FOLLOW_TO_SHOP are the strings 1, 2 and 3. Comparing
     * them to the ints 1, 2 and 3 needs a conversion first.
     */
    public static final String USHOP_GOODS_TO_SHOP = "1";
    /**
     * SHORT_CUT_PAY is 10000 and uses the same string form as WEIXIN, ALIPAY, TENPAY and UPPAY, so
     * a payment code is tested against all five with equals.
     */
    public static final String SHORT_CUT_PAY = "10000";
    public static final String COUPON_TO_SHOP = "2";
    public static final String FOLLOW_TO_SHOP = "3";
    //Fav界面拉入编辑界面指定跳出键值进行登录
    public static final String KEY_LOGIN_TIP = "key_login_tip";
    /**
     * key_login_request_code and key_login_spec_code are distinct keys, so a request code and a
     * spec code such as SPEC_CODE_FROM_SIMPLELOGIN travel separately.
     */
    public static final String KEY_LOGIN_REQUEST_CODE = "key_login_request_code";
    public static final String KEY_LOGIN_FROM_SPEC_CODE = "key_login_spec_code";
    /**
     * REQUEST_TO_FAV_EDIT is 0x0500 (1280) and RESULT_FROM_FAV_EDIT_DELETE is 0x0501 (1281), one
     * request code and one result code kept one apart.
     */
    public static final int REQUEST_TO_FAV_EDIT = 0x0500;
    public static final int RESULT_FROM_FAV_EDIT_DELETE = 0x0501;
    public static final String KEY_LOGIN_DO_NOT_MERGE_LOCAL_FAV = "key_login_do_not_merge_local_fav";// 登录后是否要执行merge失败的收藏逻辑
    /**
     * LOCAL_FAV_ADD and LOCAL_FAV_DEL are local_fav_add and local_fav_del, so pending additions
     * and deletions sit under separate entries.
     */
    public static final String LOCAL_FAV_ADD = "local_fav_add";
    public static final String LOCAL_FAV_DEL = "local_fav_del";

    /**
     * key_web_event_name is one key; any name read under it is whatever the writer stored.
     */
    public static final String KEY_WEB_EVENT_NAME = "key_web_event_name";

    //包含 mJs 的配置文件
    public final static String KEY_JS_HOST_LIST = "js_host_list";
    //js 内容
    public final static String JS_CONTENT = "js_content";
    /**
     * js_ver is distinct from KEY_VERSION and KEY_URL_VERSION, so a script version under it does
     * not collide with those.
     */
    public final static String KEY_JS_VER = "js_ver"; // js更新

    /**
     * update_file_md5 holds text as a key name only. Any digest stored under it is compared
     * elsewhere.
     */
    public final static String KEY_UPDATE_FILE_MD5 = "update_file_md5";
    public final static String KEY_AUTO_INIT = "auto_init";
    /**
     * The auto-update dialog keys use a key_autoupdate_ family, while the update dialog keys use
     * update_, key_update_ and bare left_btn and right_btn strings. All are distinct, so text for
     * one dialog is not picked up by the other.
     */
    public final static String KEY_AUTOUPDATE_MSG = "key_autoupdate_msg";
    public final static String KEY_AUTOUPATE_LEFTBTN = "key_autoupate_leftbtn";
    public final static String KEY_AUTOUPDATE_RIGHTBTN = "key_autoupdate_rightbtn";
    public final static String KEY_AUTOUPDATE_TITTLE = "key_autoupdate_title";
    public final static String KEY_UPDATE_MSG = "update_msg";
    public final static String KEY_UPDATE_TITLE = "update_title";
    public final static String KEY_LEFT_BTN = "left_btn";
    public final static String KEY_RIGHT_BTN = "right_btn";
    public final static String KEY_UPDATE_LEFT_BTN = "key_update_left_btn";
    public final static String KEY_UPDATE_RIGHT_BTN = "key_update_right_btn";
    //单聊和群聊 im
    public final static String KEY_TO_IM_DIALOG_URL = "key_to_im_dialog_url";

    public static final String KEY_WELCOME_IMG = "welcome_img_key";
    /**
     * welcome_data_key differs from MGKeeperKey.KEY_WELCOME_DATA's key_welcome_data, so the two
     * same-named constants reach different entries depending on which class is referenced.
     */
    public static final String KEY_WELCOME_DATA = "welcome_data_key";
    public static final String KEY_WELCOME_COUPON_URL = "welcome_coupon_url";
    public static final String KEY_NEED_REFRESH_FASHION_DATA = "key_need_refresh_fashion_data";
    public static final String KEY_NEED_CLEAR_FASHION_DATA = "key_need_clear_fashion_data";
    /**
     * The value stay_picture_for_web_image_view is a key despite the DEFAULT_ prefix of the name,
     * and it is matched as a whole string.
     */
    public static final String DEFAULT_IMAGE_STAY = "stay_picture_for_web_image_view";
    /**
     * keyForward is camelCase like the earliest keys in this class and unlike most of its
     * neighbours here.
     */
    public static final String KEY_FORWARD = "keyForward";
    public static final String KEY_FIRST_SOURCE = "first_source";
    /**
     * fashion_data_key differs from MGKeeperKey.KEY_FASHION_DATA's key_fashion_data; choosing the
     * wrong class silently reads another entry.
     */
    public static final String KEY_FASHION_DATA = "fashion_data_key";
    public static final String KEY_FIRST_APP = "first_app";
    /**
     * KEY_WELCOME_POP_SHOW_TIME and KEY_WELCOME_POP_DATA are separate, so a stored time does not
     * imply stored data.
     */
    public static final String KEY_WELCOME_POP_SHOW_TIME = "key_welcome_pop_show_time";
    public static final String KEY_WELCOME_POP_DATA = "key_welcome_pop_data";
    public static final String KEY_WELCOME_USE_LOGIN_CAPTCHA = "welcome_use_login_captcha";
    public static final String KEY_WELCOME_USE_REG_CAPTCHA = "welcome_use_register_captcha";
    /**
     * captcha_switch_login and captcha_switch_register are distinct from the welcome_use_ captcha
     * keys above, four entries in all.
     */
    public static final String CAPTCHA_SWITCH_LOGIN = "captcha_switch_login";
    public static final String CAPTCHA_SWITCH_REGISTER = "captcha_switch_register";
    //CPS 用于计算的Channel
    public static final String CPS_CHANNLE_KEY = "cps_channle_key";
    /**
     * cps_channel_register_key and CPS_CHANNLE_KEY's cps_channle_key are separate strings, so each
     * is matched exactly as written.
     */
    public static final String CPS_CHANNEL_REGISTER_KEY = "cps_channel_register_key";
    public static final String KEY_NEED_CLEAR_LOG_FILE = "key_need_clear_log_file";
    /**
     * The stored name is track_code, not track_id, so code using the literal must use that
     * spelling.
     */
    public static final String KEY_TRACK_ID = "track_code";
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_ORIGIN_ORDER_ID = "origin_order_id";
    /**
     * detail_id is a separate entry from KEY_DETAIL_ID's key_detail_id.
     */
    public static final String KEY_DING_DING_DETAIL = "detail_id";
    public static final String KEY_DETAIL_TID = "key_detail_tid";
    public static final String KEY_DETAIL_NEED_REQ = "key_detail_need_req";
    public static final String KEY_DETAIL_NOTEDATA = "key_detail_notedata";
    public static final String KEY_DETAIL_NO_DRAG_ACTION = "key_detail_no_drag_action";
    public static final String KEY_THIRD_BINGING_BIND_PHONE = "key_third_binging_bind_phone";
    public static final String KEY_THIRD_BINDING_IS_NEW = "key_third_binding_is_new";
    /**
     * The value contains uppercase CACHE_KEY. A lowercase copy would be a different key.
     */
    public static final String KEY_THIRD_BINDING_CACHE_KEY = "key_third_binding_CACHE_KEY";
    // 第三方登陆来源
    public static final String KEY_LOGIN_FOR_URI = "key_login_for_uri";
    /**
     * key_goods_detail_data and key_goods_detail_iteminfoid are separate from KEY_ITEM_INFO_ID's
     * keyItemInfoId.
     */
    public static final String KEY_GOODS_DETAIL_DATA = "key_goods_detail_data";
    public static final String KEY_GOODS_DETAIL_ITEWINFOID = "key_goods_detail_iteminfoid";
    public static final String KEY_BILL_ORDER_FROM = "key_bill_order_from";
    public static final String KEY_CART_NEW_LOCAL = "key_cart_new_local";
    public static final String KEY_CART_NEW_ONLINE = "key_cart_new_online";
    /**
     * key_payment_last_payment_id is separate from KEY_LAST_PAYMENT's keyLastPayment, so the two
     * do not share stored data.
     */
    public static final String KEY_PAYMENT_LAST_PAYMENT_ID = "key_payment_last_payment_id";
    public static final String KEY_PAYMENT_WALL_TYPE = "key_payment_wall_type";
    public static final String KEY_PAYMENT_WALL_IS_MULTI_SHOPS = "key_payment_wall_is_multi_shops";
    public static final String KEY_PAYMENT_ORDER_MODOUUSE = "key_payment_order_modouuse";
    public static final String KEY_ORDER_IS_TO_BOTTOM = "key_order_is_to_bottom";
    public static final String KEY_ORDER_MSTATUS = "key_order_mstatus";
    public static final String KEY_ORDER_TELL_LIST = "key_order_tell_list";
    /**
     * key_payment_order_id, KEY_ORDER_ID's order_id, KEY_CASHIER_ORDER_ID's value and
     * EventID.KEY_ORDER_ID's orderId are four different strings for order ids. The constant used
     * must match the one the reader uses.
     */
    public static final String KEY_PAYMENT_ORDER_ID = "key_payment_order_id";
    public static final String KEY_PAYMENT_RESULT_TYPE = "key_payment_result_type";
    // 直接跳转到物流
    public static final String KEY_ORDER_JUMP_TO_DELIVERY_INFO = "key_order_jump_to_delivery_info";
    /**
     * key_order_jump_to_delivery_order_id extends the previous key with _order_id, yet the two are
     * independent entries.
     */
    public static final String KEY_ORDER_JUMP_TO_DELIVERY_ORDER_ID = "key_order_jump_to_delivery_order_id";
    public static final String KEY_PHONE_NUMBER = "key_phone_number";
    /**
     * 1028 is written in decimal; in hex it is 0x404, the value right after the 0x401 to 0x403
     * codes, so an int compared against those codes could also meet this one.
     */
    public static final int PHONE_NUM_ALREADY_BINDED = 1028;
    // 标志从填写验证码页面返回的消息
    public static final int REQUEST_CODE_FROM_FILL_CAPTHCA_ACT = 0x402;
    /**
     * 0x401 is 1025, below the captcha and password codes at 0x402 (1026) and 0x403 (1027).
     */
    public static final int REQUEST_CODE_FROM_PHONE_REGISTER_FRAGMENT = 0x401;
    // 从设置密码页面返回的消息
    public static final int REQUEST_CODE_FROM_FILL_PASSWORD = 0x403;
    /**
     * key_shop_service and key_shop_delivery are separate keys, so each shop value is passed on
     * its own.
     */
    public final static String KEY_SHOP_SERVICE = "key_shop_service";
    public final static String KEY_SHOP_DELIVERY = "key_shop_delivery";
    public static final String KEY_SPECIAL_NAME = "special_name";
    public final static String KEY_FILESIZE = "key_file_size";
    public final static String KEY_VERSION = "key_version";
    public static final String KEY_SHOW_TUAN_FLITER_GUIDE = "key_show_tuan_fliter_guide";
    /**
     * 0x10a (266) and 0x10b (267) continue the 0x100 request run.
     */
    public static final int REQ_ORDER_COMMENT = 0x10a;
    public static final int REQ_APPEND_ORDER_COMMENT = 0x10b;
    public static final String KEY_TO_INDEX_HOME_TAB = "key_to_index_home_tab";
    /**
     * The order statuses are 0 to 6, then 31 and 10. A range check such as status <= 6 leaves out
     * ORDER_STATUS_SHIPPED_NO_CHECK and ORDER_STATUS_BILL, and numeric order does not place 31
     * next to 3.
     */
    public static final int ORDER_STATUS_NOT_PAID = 0;
    // 已取消
    public static final int ORDER_STATUS_CANCELED = 1;
    // 已付款
    public static final int ORDER_STATUS_PAID = 2;
    // 已发货
    public static final int ORDER_STATUS_SHIPPED = 3;
    // 已发货但未验证
    public static final int ORDER_STATUS_SHIPPED_NO_CHECK = 31;
    // 未评论
    public static final int ORDER_STATUS_NOT_COMMENTED = 4;
    // 已完成
    public static final int ORDER_STATUS_FINISHED = 5;
    // 已关闭
    public static final int ORDER_STATUS_CLOSED = 6;
    /**
     * 10 lies outside the 0 to 6 run and apart from 31, so code that handles statuses must list it
     * explicitly.
     */
    public static final int ORDER_STATUS_BILL = 10;
    /**
     * These key_tuan_detali_ values are separate from the generic KEY_DETAIL_IID and
     * KEY_DETAIL_INDEX entries.
     */
    public static final String KEY_TUAN_DETAIL_LIST = "key_tuan_detali_list";
    public static final String KEY_TUAN_DETAIL_IID = "key_tuan_detali_iid";
    public static final String KEY_TUAN_DETAIL_INDEX = "key_tuan_detali_index";
    // Test use
    public static final int TEST_VIEW_ID_BILL_LIST_VIEW = 0x1001;
    /**
     * TEST_VIEW_ID_BILL_LIST_VIEW starts at 0x1001 (4097), and the following ids run 4098 to 4101,
     * consecutive ints.
     */
    public static final int TEST_VIEW_ID_BANNER = 0x1002;
    public static final int TEST_VIEW_ID_BANNER_IMG = 0x1003;
    public static final int TEST_VIEW_ID_CART_LIST_VIEW = 0x1004;
    public static final int TEST_VIEW_ID_REFRESHABLE_LIST_VIEW = 0x1005;

    /**
     * ACTION_PAY_FIRST is 0, and the actions run 0 to 3 without gaps, so an int outside that range
     * matches none of them.
     */
    public static final int ACTION_PAY_FIRST = 0;
    /**
     * 再次支付
     */
    public static final int ACTION_PAY_AGAIN = 1;
    /**
     * 密码找回
     */
    public static final int ACTION_PAY_FIND_PAY_PASSWORD = 2;
    /**
     * 重新绑定
     */
    public static final int ACTION_PAY_REBIND = 3;
    /**
     * The value order_id differs from EventID.KEY_ORDER_ID's orderId, and inside EventID the
     * unqualified name resolves to the nested one.
     */
    public static final String KEY_ORDER_ID = "order_id";
    /**
     * The stored name is order_index, not order_tab_index.
     */
    public static final String ORDER_TAB_INDEX = "order_index";
    public static final String DOUBLE_BACK_OUT = "double_back_out";
    public static final String KEY_TUTORIAL_HAS_BEEN_SHOWED = "key_tutorial_has_been_showed";
    public static final String KEY_SEND_INTERVAL = "key_send_interval";
    /**
     * This is the only field in the file without final, so any class can assign it and readers see
     * the current value at run time instead of a copy made at compile time. It starts at 0.
     */
    public static long CALC_TIME_START = 0;
    /**
     * 0x0300 is 768, below the 0x400 and 0x500 codes elsewhere in this class.
     */
    public static final int REQUEST_TO_ALBUMN_EDIT = 0x0300;
    /**
     * uri and KEY_URL's url differ by one letter, and choosing the wrong constant reads the other
     * entry.
     */
    public static final String KEY_URI = "uri";
    /**
     * These values read like class names, but they are plain strings. Renaming a class does not
     * change them, so they keep their text unless edited here.
     */
    public static final String VEGETAGLASS_KEY_PAGE_FROM_SIMPLE_LOGIN = "MGLoginFromSimpleAct";
    public static final String VEGETAGLASS_KEY_PAGE_SIMPLE_LOGIN = "MGSimpleLoginAct";
    public static final String VEGETAGLASS_KEY_PAGE_SITE_COUPON = "MGSiteCouponPopWindow";
    public static final String VEGETAGLASS_KEY_PAGE_SHOP_COUPON = "MGBillCouponPopWindow";
    public static final String VEGETAGLASS_KEY_PAGE_PAYMENT_SUCCESS = "MGPaymentSuccessAct";
    public static final String VEGETAGLASS_KEY_PAGE_PAYMENT_FAIL = "MGPaymentFailAct";
    public static final String VEGETAGLASS_KEY_PAGE_THIRD_APP_VIEW = "MGThirdAppAct";

    /**
     * key_is_need_clear_cookie_force is separate from NEED_CLEAR_COOKIE's need_clear, so the
     * forced and ordinary flags are stored independently.
     */
    public static final String KEY_IS_NEED_CLEAR_COOKIE_FORCE = "key_is_need_clear_cookie_force";

    /**
     * EventID is an inner class declared without static, but Java allows compile-time constant
     * fields there. They are reached as MGConst.EventID.NAME with no instance. Its ids are Strings
     * in two forms, 0x-prefixed hex text and plain digit text, compared as text.
     */
    public class EventID {

        /**
         * The fail and pass values differ only in their last digit, and as strings they must match
         * in full.
         */
        public final static String UNINSTALL_OBSERVER_FAIL_TEST = "0xff000001";
        public final static String UNINSTALL_OBSERVER_PASS_TEST = "0xff000000";

        /**
         * The login ids share their leading text with one another, but each is a whole string, and
         * a startsWith check on the shared part would match all six.
         */
        public static final String LOGIN_DO_LOGIN = "0x16000001";
        public static final String LOGIN_DO_WECHAT_LOGIN = "0x16000002";
        public static final String LOGIN_DO_QQ_LOGIN = "0x16000003";
        public static final String LOGIN_DO_SINA_LOGIN = "0x16000004";
        public static final String LOGIN_FORGET_PASSWORD = "0x16000005";
        public static final String LOGIN_TO_REGISTER = "0x16000006";
        public static final String LOGIN_POPUP_SHOW = "0x1a000001";
        public static final String LOGIN_POPUP_WECHAT = "0x1a000002";
        public static final String LOGIN_POPUP_NORMAL = "0x1a000003";

        /**
         * Inside EventID this KEY_URL hides the outer MGConst.KEY_URL. Both hold url, so the
         * hiding does not change the value read.
         */
        public static final String KEY_URL = "url";
        public static final String KEY_DURATION = "duration";

        public final static String KEY_BATTERY = "battery";

        /**
         * These parameter names are camelCase, such as styleId and orderId, unlike the snake_case
         * keys of the outer class.
         */
        public final static String KEY_STYLEID = "styleId";
        public final static String KEY_TID = "tid";
        public final static String KEY_UID = "uid";
        public final static String KEY_IID = "iid";
        /**
         * Inside EventID, an unqualified KEY_ORDER_ID means this orderId, not the outer order_id.
         * Outer code must qualify the name to get this value.
         */
        public static final String KEY_ORDER_ID = "orderId";
        public static final String KEY_SHOPID = "shopId";
        public static final String KEY_STOCK_ID = "stockId";
        public static final String WATERFALL_NORMAL_ITEM_CLICK = "0x01000004";

        // 性能相关
        public static final String PERFORMANCE_FIRST_PICTURE_WALL_DRAW_DURATION = "0x30000002";
        /**
         * The performance ids are strings like the rest; only the text matters, not the number it
         * resembles.
         */
        public static final String PERFORMANCE_DETAIL_LOAD_DURATION = "0x30000003";
        public static final String PERFORMANCE_BATTERY_USAGE = "0x30000001";


        /**
         * Ids such as 0x03000001 are text, so leading zeros are part of the value and cannot be
         * dropped.
         */
        public final static String DO_LIKE = "0x03000001";
        public final static String HIDE_SKU = "0x03000016";
        public final static String SHOW_SKU = "0x03000015";
        public final static String ADD_TO_CART_SUCCESS = "0x03000014";


        public final static String SHARE_TO_WECHAT = "0x03000008";
        public final static String SHOW_ADD_TO_ALBUM_PANEL = "0x03000002";
        public final static String HIDE_ADD_TO_ALBUM_PANEL = "0x03000003";
        public final static String SHOW_SHARE_PANEL = "0x03000004";
        public final static String HIDE_SHARE_PANEL = "0x03000005";
        public final static String SHARE_TO_FRIENT_FEED = "0x03000009";
        /**
         * Hex letters in these ids are lowercase, as in 0x0300000a. An uppercase A would form a
         * different string and match nothing here.
         */
        public final static String SHARE_TO_QQ = "0x0300000a";

        public final static String SKU_COLOR_PICKER_CLICK = "0x03000017";
        public final static String SHARE_TO_SINA_MICROBLOG = "0x0300000b";


        public final static String BUILD_NEW_ALBUM = "0x03000006";
        public final static String ADD_TO_ALBUM = "0x03000007";

        public final static String SHARE_TO_TWITTER = "0x0300000e";
        public final static String SHARE_TO_PINTEREST = "0x0300000f";
        public final static String SHARE_TO_FACEBOOK = "0x0300000d";
        public final static String SUB_PAGE_SWITCHING = "0x0300000e";
        /**
         * SAVE_TO_LOCAL is 0x0300000c, between SHARE_TO_SINA_MICROBLOG at 0x0300000b and
         * SHARE_TO_FACEBOOK at 0x0300000d.
         */
        public final static String SAVE_TO_LOCAL = "0x0300000c";

        public final static String HEADER_PIC_CLICK = "0x03000010";
        public final static String DETAIL_PIC_CLICK = "0x03000011";

        public final static String COMMENT_PROTRAIT_CLICK = "0x03000012";
        public final static String ENTER_IM_CLICK = "0x03000013";

        public final static String SKU_SIZE_PICKER_CLICK = "0x03000018";
        public final static String SKU_COUNT_PICKER_CLICK = "0x03000019";
        public final static String SKU_OK_CLICK = "0x0300001a";


        public final static String DETAIL_HEADER_CART_CLICK = "0x0300001b";
        public final static String DETAIL_HEADER_HOME_CLICK = "0x0300001c";

        public final static String DETAIL_POPUP_TO_CART_CLICK = "0x0300001d";
        public final static String DETAIL_POPUP_TO_BUY_CLICK = "0x0300001e";

        public final static String DETAIL_SHOP_VOUCHER_CLICK = "0x0300001f";
        public final static String DETAIL_WORDS_WITH_PIC_CLICK = "0x03000020";

        public final static String DETAIL_PRODUCT_PARAM_CLICK = "0x03000021";
        public final static String DETAIL_COMMENT_CLICK = "0x03000022";

        /**
         * The three tab ids run 0x03000025 to 0x03000027, in reverse order to their declaration,
         * which has no effect since each is compared on its own.
         */
        public final static String DETAIL_COMMENT_TAB_CLICK = "0x03000027";
        public final static String DETAIL_PRODUCT_PARAM_TAB_CLICK = "0x03000026";
        public final static String DETAIL_PIC_TEXT_TAB_CLICK = "0x03000025";

        public final static String DETAIL_RECOMMEND_ITEM_CLICK = "0x03000023";

        public static final String DETAIL_WORDS_WITH_PIC_PIC_CLICK = "0x03000028";

        public static final String SHARE_TO_QQ_ZONE = "0x03000024";

        public final static String STYLE_DETAIL_ITEM_CLICK = "0x04000001";
        public final static String STYLE_DETAIL_COMMENT_CLICK = "0x04000002";
        public final static String STYLE_DETAIL_COMMENT_SEND = "0x04000003";
        /**
         * The tab ids 0x70000002 to 0x70000006 are declared out of order, and each is matched by
         * its own full string.
         */
        public static final String BEAUTY_TAB = "0x70000004";
        public static final String CART_TAB = "0x70000005";
        public static final String CATEGORY_TAB = "0x70000003";
        public static final String MIME_TAB = "0x70000006";
        public static final String AI_GUANG_TAB = "0x70000002";
        /**
         * QRSCAN_CLICK is 0x00000001; the zeros are characters of the string, not a numeric zero.
         */
        public final static String QRSCAN_CLICK = "0x00000001";

        public static final String ENTER_IM_CONTRACT_LIST = "0x00000003";
        public static final String AI_GUANG_PAGE_SWITCHING = "0x00000002";
        public static final String FOLLOW_OTHER = "0x00000004";
        public static final String UNFOLLOW_OTHER = "0x00000005";

        public final static String INDEX_REFRESH_POPUP = "0x01000002";
        public static final String WATERFALL_BANNER_CLICK = "0x01000001";

        public final static String WATERFALL_SEARCH_CLICK = "0x01000005";
        public final static String WATERFALL_TEMAI_TUANGOU_DAREN_CLICK = "0x01000006";
        public final static String WATERFALL_OPERATIONS_ITEM_CLICK = "0x01000003";
        public final static String WATERFALL_BANNER_SHOW = "0x01000008";

        public final static String TUAN_FILTER_CATEGORY_BUTTON_CLICK = "0x02000003";
        public final static String TUAN_FILTER_OPEN = "0x02000001";
        public final static String TUAN_FILTER_CLOSE = "0x02000002";

        public static final String CATEGORY_SEARCH_BAR_CLICK = "0x05000001";
        public static final String CATEGORY_ITEM_CLICK = "0x05000002";

        public static final String CATEGORY_WATERFALL_SORT_BAR_CLICK = "0x06000001";
        public static final String CATEGORY_WATERFALL_FILTER_BUTTON_CLICK = "0x06000002";
        public static final String CATEGORY_WATERFALL_PULL_TO_REFRESH = "0x06000003";
        public static final String CATEGORY_WATERFALL_PULL_TO_MORE = "0x06000004";
        public static final String CATEGORY_WATERFALL_TO_CART = "0x06000005";

        public static final String WATERFALL_FILTER_OK_CLICK = "0x07000001";
        public static final String WATERFALL_FILTER_PRICE_CHANGE = "0x07000002";
        public static final String WATERFALL_FILTER_CELL_CLICK = "0x07000003";

        public static final String SEARCH_DEFAULT = "0x19000001";
        public static final String SEARCH_HOT = "0x19000002";
        public static final String SEARCH_HISTROY = "0x19000003";
        public static final String SEARCH_TIPS = "0x19000004";
        public static final String SEARCH_DIY = "0x19000005";
        public static final String SEARCH_CLEAR_HISTROY = "0x19000006";

        public final static String DISCOVERY_PIC_CLICK = "0x08000001";

        public final static String LAST_SCAN_ITEM_CLICK = "0x09000001";

        public static final String CART_LOGIN_CLICK = "0x0a000001";
        public static final String CART_ITEM_CHECKBOX_CLICK = "0x0a000002";
        public static final String CART_ITEM_DEL_CLICK = "0x0a000003";

        public static final String CART_ITEM_CLICK = "0x0a000004";
        public static final String CART_SKU_COUNT_CLICK = "0x0a000005";
        public static final String CART_TO_BUY_CLICK = "0x0a000006";
        public static final String CART_ITEM_DEL_OK_CLICK = "0x0a000007";

        public static final String ORDER_UNPAY_PAY_CLICK = "0x17000011";
        public static final String ORDER_DETAIL_RECEIVE_COMFIRM = "0x1700000d";
        public static final String ORDER_DETAIL_TO_COMMENT = "0x1700000e";
        public static final String ORDER_DETAIL_TO_APPEND_COMMENT = "0x1700000f";
        public static final String ORDER_DETAIL_CHECK_AND_RECEIVE = "0x17000010";

        public static final String PAY_PAYMENT_CHECK = "0x1b000002";    //申请支付的弹窗
        public static final String PAY_PAYMENT_CLICK = "0x1b000003";    //确认支付弹窗的按钮操作，
        public static final String PAY_PAYMENT_CANCEL = "0x1b000004";   //取消支付弹窗按钮操作

        public static final String PAY_SHORTCUTPAY_ADD_BANK_CARD = "0x1f000001";
        public static final String PAY_ALL_SUCCESS = "0x1f000002";
        public static final String PAY_ALL_FAILED = "0x1f000003";
        public static final String PAY_CLICK_MODOU = "0x1f000004";
        public static final String PAY_CLICK_COUPON = "0x1f000005";
        public static final String PAY_PAYBACK_GUANGUANG = "0x1f000006";
        public static final String PAY_PAYBACK_ORDER_DETAIL = "0x1f000007";

        public static final String ORDER_PAY_MODE_SELECTION = "0x17000005"; // 支付方式选择

        /**
         * PUSH_RECEIVE and PUSH_OPEN are plain digit strings without the 0x prefix, so they cannot
         * be matched by a check for that prefix.
         */
        public static final String PUSH_RECEIVE = "90001";
        public static final String PUSH_OPEN = "90002";

        public static final String PAYMENT_BACK_CHANGE_TYPE = "0x18000002";

        public static final String STYLE_LIST_ITEM_CLICK = "0x1e000002";
        public static final String STYLE_DETAIL_SINGLE_ITEM_CLICK = "0x1e000004";
        public static final String STYLE_DETAIL_GUESS_U_MAY_LIKE_CLICK = "0x1e000005";

        public static final String FOLLOWED_SHOP_ENTER_PAGE = "0x1d000001";
        public static final String FOLLOWED_SHOP_GOODS_ITEM_CLICK = "0x1d000002";
        public static final String FOLLOWED_STARS_ENTER_PAGE = "0x14000001";

        public static final String FOLLOWED_STARS_STYLE_ITEM_CLICK = "0x14000002";
        public static final String COUPON_PAGE_SWITCHING = "0x11000001";

        public static final String ALBUM_ITEM_CLICK = "0x12000001";
        public static final String ALBUM_EDIT = "0x12000002";

        public static final String ADDRESS_ADD = "0x0c000001";
        public static final String ADDRESS_SET_TO_DEFAULT = "0x0c000002";
        public static final String ADDRESS_MODIFY = "0x0c000003";
        public static final String ADDRESS_DEL = "0x0c000004";
        public static final String ADDRESS_DEL_COMFIRM = "0x0c000005";
        public static final String ADDRESS_AUTO_LOCATION = "0x0c000006";
        public static final String ADDRESS_MODIFY_COMFIRM = "0x0c000007";

        public static final String ALBUM_MODIFY_NAME = "0x12000003";
        public static final String ALBUM_MODIFY_NAME_COMFIRM = "0x12000004";
        public static final String ALBUM_ITEM_DEL = "0x12000005";
        public static final String ALBUM_ITEM_DEL_COMFIRM = "0x12000006";
        public static final String ALBUM_WHOLE_DEL = "0x12000007";
        public static final String ALBUM_WHOLE_DEL_COMFIRM = "0x12000008";

        public static final String COUPON_SHOP_COUPON_CLICK = "0x11000002";//优惠券->店铺优惠券页面 点击某个商家
        public static final String COUPON_ESTABLISH = "0x11000003";//优惠券->店铺优惠券页面 立即开通

        public static final String HELP_CENTER_SERVICE = "036001"; //帮助中心总入口
        public static final String HELP_CENTER_PHONE = "036002"; //帮助中心公司电话
        public static final String HELP_CENTER_HOT_PROBLEM = "036003"; //帮助中心热门问题
        public static final String HELP_CENTER_COMMON_PROBLEM = "036004"; //帮助中心常见问题

        public static final String SETTING_RECOMMEND_TO_WECHAT = "0x10000002";
        public static final String SETTING_ABOUT_US = "0x10000003";
        public static final String SETTING_RECOMMEND_APP = "0x10000004";
        public static final String SETTING_CLEAR_CACHE = "0x10000005";
        public static final String SETTING_LOGOUT = "0x10000007";
        public static final String SETTING_LOGOUT_COMFIRM = "0x10000008";
        public static final String SETTING_MODIFY_SELF_INFO = "0x1000000c";
        public static final String SETTING_PAY_PASSWORD_MANAGEMENT = "0x1000000d";
        public static final String SETTING_MY_FOLLOW = "0x1000000e"; //设置页面里的我的关注
        public static final String SETTING_MY_FANS = "0x1000000f"; //设置页面里的我的粉丝
        public static final String SETTING_MY_ALBUM = "0x10000010"; //设置页面里的我的相册
        /**
         * 035005 uses the six-digit form of the 035001 to 035004 ids further down, not the 0x10
         * form of the settings ids around it.
         */
        public static final String SETTING_RESET_PASSWORD = "035005";

        public static final String STYLE_BANNER_CLICK = "0x1e000001";

        public static final String ORDER_ORDER_DEL = "0x17000006";
        public static final String ORDER_ORDER_DEL_COMFIRM = "0x17000007";
        public static final String ORDER_ADDRESS_PANEL_CLICK = "0x17000001";
        public static final String ORDER_COUNT_CLICK = "0x17000002";
        public static final String ORDER_COUPON_PANEL_CLICK = "0x17000003";
        public static final String ORDER_COUPON_ITEM_CLICK = "0x17000004";
        public static final String ORDER_BUY_WITH_ITEM_CLICK = "0x17000008";
        public static final String ORDER_COMMENT_OERDER = "0x17000009";
        public static final String ORDER_APPEND_COMMENT_ORDER = "0x1700000a";
        public static final String ORDER_SUBMIT_COMMENT = "0x1700000b";
        public static final String ORDER_PAY_ORDER = "0x1700000c";
        public static final String ORDER_GO_SHOP_FROM_ORDER = "0x17000015";
        public static final String ORDER_GO_SHOP_FROM_ORDER_LIST = "0x17000016";
        public static final String ORDER_GO_DETAIL_FROM_ORDER_LIST = "0x17000017";
        public static final String ORDER_ORDER_CANCEL = "0x17000013";
        public static final String ORDER_ORDER_CANCEL_COMFIRM = "0x17000014";
        public static final String ORDER_CENTER_MAGICBEAN = "0x17000012";

        /**
         * These detail-shop ids are six-digit strings with a leading zero, declared out of numeric
         * order, and each is compared as whole text.
         */
        public static final String DETAIL_SHOP_ENTER_BUTTON_CLICK = "037007"; //进入商家按钮
        public static final String DETAIL_SHOP_GOODS_TOTAL_CLICK = "037005"; //所有宝贝
        public static final String DETAIL_SHOP_MONTH_NEWS_CLICK = "037004"; //本月上新按钮
        public static final String DETAIL_SHOP_BG_CLICK = "037003";
        public static final String DETAIL_BUYER_DOT_CLICK = "037001";
        public static final String DETAIL_BUYER_INFO_CLICK = "037002";

        public static final String DETAIL_TOP_IMAGE_SLIDE = "037009";
        public static final String DETAIL_TOP_IMAGE_SWIPE2NEXT = "037008";

        public static final String FOLLOW_SHOP_TO_DETAIL = "037013";
        public static final String FOLLOW_SHOP_TO_NEW = "037014";
        public static final String FOLLOW_SHOP_CANCEL = "037015";

        /**
         * As text, 033001 and 33001 are different ids. Parsing one of these to an int would drop
         * the leading zero and lose the match.
         */
        public static final String BEAUTY_LIST_GOODS_CLICK = "033001";
        public static final String BEAUTY_LIST_BANNER_CLICK = "033002";

        public static final String TOP_DAREN_ITEM = "034001";

        /**
         * The fav-edit ids run 032001 to 032007 in declaration order, each a distinct string.
         */
        public static final String FAV_EDIT_PAGE_BACK = "032001";
        public static final String FAV_EDIT_PAGE_DEL = "032002";
        public static final String FAV_EDIT_PAGE_CHECK_DEL = "032003";
        public static final String FAV_EDIT_PAGE_CHECK_CANCEL = "032004";
        public static final String FAV_EDIT_PAGE_REFRESH = "032005";
        public static final String FAV_EDIT_PAGE_MORE = "032006";
        public static final String FAV_PAGE_TO_EDIT = "032007";

        public static final String SHOP_WHOLE_GOODS = "0x13000001";
        public static final String SHOP_MONTH_NEW = "0x13000002";
        public static final String SHOP_FOLLOW = "0x13000003";
        public static final String SHOP_UNFOLLOW = "0x13000004";
        public static final String SHOP_COUPON = "0x13000005";
        public static final String SHOP_PIC_CLICK = "0x13000006";
        public static final String SHOP_MORE_INFO = "0x13000007";

        public static final String MODIFY_SELF_INFO_MALE = "0x1c000001";
        public static final String MODIFY_SELF_INFO_FEMALE = "0x1c000002";
        public static final String MODIFY_SELF_INFO_COMFIRM = "0x1c000003";

        public static final String OFFICIAL_SERVICE_ONLINE = "0x0d000001";
        public static final String OFFICIAL_SERVICE_PHONE = "0x0d000002";
        public static final String OFFICIAL_SERVICE_FEEDBACK_SUBMIT = "0x0d000004";

        public static final String RESET_PASSWORD_COMFIRM = "0x0e000001";

        public static final String MAGICBEAN_GET = "0x2a000001";

        public static final String PERSONAL_INFO_EDIT = "035002";
        public static final String MINE_VIP_INTRODUCE = "035003";
        public static final String MINE_PROTRAIT_CLICK = "035001";
        public static final String MINE_ADDRESS = "035004";


        public static final String MINE_MESSAGE_CLICK = "0x0b000001";
        public static final String MINE_GET_PROTRAIT_VIA_CAMERA = "0x0b000003";
        public static final String MINE_GET_PROTRAIT_VIA_GALLERY = "0x0b000004";
        public static final String MINE_SETTING_CLICK = "0x0b000008";
        public static final String MINE_MY_COUPON_CLICK = "0x0b000012";
        public static final String MINE_FAVOURITE = "0x0b000013";
        public static final String MINE_SHOP_FOLLOWED = "0x0b000014";
        public static final String MINE_STAR_FOLLOWED = "0x0b000015";
        public static final String MINE_UNCOMMENT_ORDER = "0x0b000020";
        public static final String MINE_COMPLAINT_ORDER = "0x0b000021";
        public static final String MINE_PERSONAL_INFO_CLICK = "0x0b000022";
        /**
         * MINE_SPECIAL_STATUS_ORDER is 0x0b000021, the same string as MINE_COMPLAINT_ORDER.
         */
        public static final String MINE_SPECIAL_STATUS_ORDER = "0x0b000021";
        public static final String MINE_WALLET_CLICK = "0x0b000023";
        public static final String MINE_CART_CLICK = "0x0b000024";
        public static final String MINE_ORDER = "0x0b000025";
        public static final String MINE_GOODS_FOLLOWED = "0x0b000026";
        public static final String MINE_CASH_VOUCHER = "0x0b000027";


        public static final String MINE_OFFICIAL_SERVICE = "0x0b000017";
        /**
         * The order-tab ids 0x0b00001c to 0x0b00001f pair with MINE_MAGIC_BEAN 0x0b00001a and
         * MINE_MY_BANK_CARD 0x0b00001b.
         */
        public static final String MINE_ALL_ORDER = "0x0b00001c";
        public static final String MINE_MAGIC_BEAN = "0x0b00001a";
        public static final String MINE_UNPAY_ORDER = "0x0b00001d";
        public static final String MINE_UNSHIPPED_ORDER = "0x0b00001e";
        public static final String MINE_UNRECEIVE_ORDER = "0x0b00001f";
        public static final String MINE_FEEDBACK = "0x0b000018";
        public static final String MINE_MY_BANK_CARD = "0x0b00001b";
    }

    public class PageUrl {

        //购物车界面
        public static final String CART = "mgj://cart";

        /**
         * Both values end in orderid=, so an order id is appended directly: the prefix followed by
         * 123 yields the page with orderid=123.
         */
        public static final String SPECIALORDER_FILLCAPTHCA = "mgj://specialorder/checkorder?page=fillcapthca&piccapthca=false&orderid=";
        public static final String SPECIALORDER_FILLCAPTHCA_SUCCSEE = "mgj://specialorder/checkorder?page=success&orderid=";

        public static final String INDEX = "mgj://index";
        /**
         * CATEGORY and TRIPLE_BUY hold the same string, so a comparison cannot distinguish them.
         */
        public static final String CATEGORY = "mgj://cate";
        public static final String CATEGORY_WALL = "mgj://catewall";
        public static final String FILTER = "mgj://filter";
        //搜索输入 界面
        public static final String SEARCH_KEYWORD = "mgj://searchkeyword";
        // 搜索用户
        public static final String SEARCH_FRIEND = "mgj://searchfriend";
        //搜索入口
        public static final String SEARCH_ENTRANCE = "mgj://searchentrance";
        public static final String WALL = "mgj://wall";
        public static final String DISCOVER = "mgj://discover";
        //扫码页面
        public static final String QR_SCAN = "mgj://scan";
        public static final String TRIPLE_BUY = "mgj://cate";

        public static final String MY_PROFILE_FOLLOW_SHOP = "mgj://myprofile/followshop";
        public static final String MY_PROFILE_FOLLOW_STAR = "mgj://myprofile/followstar";
        public static final String ADDRESS = "mgj://address";
        public static final String CREATE_ADDRESS = "mgj://createaddress";
        /**
         * LOGISTIC_DETAIL ends with orderid= and EXPRESSINFO with orderId=, differing in case, so
         * the id is appended to whichever prefix the target page reads.
         */
        public static final String LOGISTIC_DETAIL = "mgj://order/logistic?orderid=";
        public static final String EXPRESSINFO = "mgj://expressinfo?orderId=";

        public static final String MODIFY_PASSWORD = "mgj://modifypassword";

        public static final String PAY_PAGE = "mgj://pay";

        //银行卡管理
        public static final String MY_BANK_CARD = "mgj://mybankcard";
        //魔蘑列表
        public static final String MAGIC_BEAN = "mgj://magicbean";

        public static final String SHOP_DETAIL = "mgj://shopdetail";

        public final static String GOODS_DETAIL = "mgj://detail";

        //商品详情RateTab
        public final static String GOODS_DETAIL_RATE = "mgj://goodsdetail/comment";

        //商品详情DETAILTab
        public final static String GOODS_DETAIL_DETAIL = "mgj://goodsdetail/image";
        //商品详情Info
        public final static String GOODS_DETAIL_INFO = "mgj://goodsdetail/info";
        //大图页面
        public final static String GOODS_SHOW_DETAIL = "mgj://showdetail";

        //追加评论页面
        public static final String APPEND_RATE = "mgj://appendrate?orderId=";
        /**
         * RATE ends with its parameter name and =, so an id is appended directly, as with
         * APPEND_RATE.
         */
        public static final String RATE = "mgj://rate?oriderId=";
        public static final String LAST_SCAN = "mgj://lastscan";

        public static final String LOVE_SHOPPING_TUAN = "mgj://hometuan";


        public static final String NOTIFICATION = "mgj://notification";
        public static final String COUPONLIST_COUPON = "mgj://couponlist/coupon";    //店铺优惠券列表
        public static final String COUPONLIST_CASH = "mgj://couponlist/cash";       //全站优惠券列表

        /**
         * lifestyledetail, dapeidetail and tbdetail are three separate pages, distinct from
         * GOODS_DETAIL.
         */
        public static final String GOODS_LIFESTYLE_DETAIL = "mgj://lifestyledetail";
        public static final String DAPEI_DETAIL = "mgj://dapeidetail";
        public static final String TAOBAO_DETAIL = "mgj://tbdetail";

        public static final String USER_FAV = "mgj://user/fav";
        public static final String USER_FOLLOW_SHOP = "mgj://user/followshop";
        public static final String USER_FOLLOW_STAR = "mgj://user/followstar";
        public static final String USER_ALBUM = "mgj://user/album";



        public static final String USER_PROFILE_PAGE = "mgj://user";
        public static final String USER_SEARCH_RESULT = "mgj://searchUser";
        public static final String FANS_LIST_PAGE = "mgj://fans";
        public static final String FOLLOWS_LIST_PAGE = "mgj://follow";
        public static final String TOP_DAREN_PAGE = "mgj://topdaren";
        public static final String PIC_LIST_PAGE = "mgj://piclist"; //图片列表

        public static final String STYLE_LIST_PAGE = "mgj://stylelist";
        public static final String STYLE_DETAIL = "mgj://styledetail";
        public static final String LOVE_SHOPPING_COLLOCATION = "mgj://style";

        //编辑个人信息
        public static final String EDIT_PROFILE = "mgj://editprofile";
        public static final String VIDEO_PAGE = "mgj://video";
        public static final String MY_PROFILE = "mgj://myprofile";
        public static final String MY_PROFILE_ALBUM = "mgj://myprofile/album";
        public static final String MY_PROFILE_FAV = "mgj://myprofile/fav";
        public static final String MY_PROFILE_FAV_EDIT = "mgj://myprofile/editfav";
        public static final String PRIVATE_MESSAGE = "mgj://privatemessage";

        //系统信息页面
        public static final String SYSTEM_MESSAGE = "mgj://systemmessage";
        public static final String DIALOG_MESSAGE = "mgj://timelinemessage";
        //进入绑定的页面
        public static final String THIRD_LOGIN = "mgj://thirdbind";

        /**
         * 登录注册
         */

        public static final String REGISTER_PHONE_NUMBER = "mgj://register/inputphonenumber";
        public static final String REGISTER_INPUT_CAPTCH = "mgj://register/inputcaptch";
        public static final String REGISTER_INPUT_PASSWORD = "mgj://register/inputpassword";
        // 正常登录
        public static final String LOGIN = "mgj://login";
        // 注册
        public static final String REGISTER = "mgj://register";
        // 支付的页面
        public static final String PAY_BANK_NUM = "mgj://pay/banknum";
        public static final String PAY_BANK_INFO = "mgj://pay/bankinfo";
        public static final String PAY_CAPTCHA = "mgj://pay/captcha";

        // 设置界面
        public static final String SETTING_PAGE = "mgj://setting";


        public static final String PAYMENT_FAILED = "mgjpay://payfail";
        public static final String PAYMENT_SUCCESS = "mgjpay://paysuccess";

        public static final String PAYMENT_BACK = "mgj://paymentback";
        //商家搜索结果
        public static final String SHOP_SEARCH_RESULT = "mgj://searchShop";
        //商家页
        public static final String SHOP_PAGE = "mgj://shop";
        public static final String XDORDER_SHIP = "mgj://xdship";
        public static final String XDORDER_MODIFY_PRICE = "mgj://xdmodifyprice";

        public static final String ORDERLIST_ALL = "mgj://orderlist/all";
        public static final String ORDERLIST_UNPAY = "mgj://orderlist/unpay";
        public static final String ORDERLIST_UNSHIP = "mgj://orderlist/unship";
        public static final String ORDERLIST_UNRECEIVE = "mgj://orderlist/unreceive";
        public static final String ORDERLIST_UNRATE = "mgj://orderlist/unrate";
        public static final String ORDERLIST_AFTERMARKET = "mgj://orderlist/aftermarket";
        public static final String ORDERLIST_UNACCEPT = "mgj://orderlist/unaccept";

        public static final String EDIT_ALBUM = "mgj://albumedit";

        public static final String ORDER_DETAIL ="mgj://order?orderid=%s&mStatus=";
        public static final String BILL = "mgj://order";

        public static final String PAY_PASSWORD_MANAGEMENT = "mgj://paypasswordmanagement";

        public static final String XDORDER_LIST = "mgj://xdorderlist";

        public static final String XDORDER_REFUND = "mgj://xdrrefund";

        //新版订单详情页
        public static final String XDORDER_DETAIL = "mgj://xdorder";

        public static final String XDORDRE_ORDER_COMMENT = "mgj://xdaddordercomment";

        public static final String ZOOM_WATCH_PAGE = "mgj://zoomwatch";

        public static final String BEAUTY_LIST_PAGE = "mgj://beautylist";

        public static final String TUAN_WALL = "mgj://tuan/%s/%s";

        /**
         * The order id is appended directly after orderId=, the same way as the other = ending
         * prefixes.
         */
        public static final String VIP_ORDER_CONFIRM = "mgj://confirmOrder?orderId=";

        //VIP介绍
        public static final String VIP_INTRODUCE = "mgj://vipintroduce";

        //修改个人信息
        public static final String PERSONAL_INFO_SETTING_PAGE = "mgj://personalinfo";

        //用户反馈
        public static final String FEEDBACK = "mgj://feedback";

        //官方服务
        public static final String OFFICIAL_SERVICE = "mgj://officialservice";
    }
    /**
     * MGKeeperKey is an inner class of string constants, reached as MGConst.MGKeeperKey.NAME. Some
     * names match outer constants while holding different strings, so qualifying with the right
     * class decides which entry is read.
     */
    public class MGKeeperKey {

        public final static String KEY_NOTE_LIST_DATA = "key_note_list_data";
        public final static String KEY_NOTE_POSITION = "key_note_position";
        /**
         * key_fashion_data differs from the outer KEY_FASHION_DATA's fashion_data_key, two entries
         * under one simple name.
         */
        public final static String KEY_FASHION_DATA = "key_fashion_data";
        public final static String KEY_BEAUTY_LIST_SELECTION = "key_beauty_list_selection";
        /**
         * key_welcome_data differs from the outer KEY_WELCOME_DATA's welcome_data_key, so the
         * class used decides the entry.
         */
        public final static String KEY_WELCOME_DATA = "key_welcome_data";
        public final static String KEY_BEAUTY_LIST_DATA = "key_beauty_list_data";
        /**
         * key_fav_list_data is separate from key_note_list_data and key_beauty_list_data, so each
         * list is stored under its own key.
         */
        public final static String KEY_FAV_LIST_DATA = "key_fav_list_data";


        public static final String KEY_IS_HOME_POP_SHOW = "key_is_home_pop_show";
        public static final String KEY_IS_OVER_ON_PAUSE = "key_is_over_over_on_pause";

        /**
         * key_search_hot_data is its own entry, unrelated to SEARCH_KEY or SEARCH_Q_KEY in the
         * outer class.
         */
        public static final String KEY_SEARCH_HOT_DATA = "key_search_hot_data";

        public static final String KEY_NEED_THROW_URL = "key_need_throw_url";

        //webview传任意字段
        public static final String KEY_WEBVIEW_HEADERS = "key_webview_headers";

        /**
         * key_last_get_captcha_time is a prefix of this value, but as keys the two are separate,
         * so the pay and ordinary captcha times are kept apart.
         */
        public static final String KEY_LAST_GET_CAPTCHA_TIME_PAY = "key_last_get_captcha_time_pay";

        /**
         * The third-bind captcha time uses key_third_bind_last_get_captcha_time, a third separate
         * entry from both of these.
         */
        public static final String KEY_LAST_GET_CAPTCHA_TIME = "key_last_get_captcha_time";
        //第三方绑定请求验证码的key
        public static final String KEY_THIRD_BIND_LAST_GET_CAPTCHA_TIME = "key_third_bind_last_get_captcha_time";

    }
}
