/*
 * Integer codes that tag UI events for chat, contacts and recording. They cover load results,
 * progress, redraw and refresh requests, network and login states, upload results and block
 * checks. The values spread over several ranges (single digits to the 30s, the 100s and the
 * 1000s), and none repeats, so one switch can tell every code apart. A new code must take a value
 * not already used in this class.
 */
package com.brivazo.im.config;

public class HandlerConstant {
	// message
	public static final int HANDLER_STOP_PLAY = 10;
	public static final int HANDLER_MSG_SEND_TIMEOUNT = 9;
	/**
	 * The join outcomes are 124 success, 125 fail and 127 timeout, with the progress code 126
	 * between them, so the numbers do not follow outcome order.
	 */
	public static final int HANDLER_MESSAGE_ACT_JOIN_SUCCESS = 124;
	public static final int HANDLER_MESSAGE_ACT_JOIN_FAIL = 125;
	public static final int HANDLER_MESSAGE_ACT_JOIN_TIMEOUT = 127;

	public static final int HANDLER_MESSAGE_ACT_PROGRESS_SHOW = 126;
	public static final int HANDLER_MESSAGE_ACT_REDRAW = 1002;
	public static final int HANDLER_MESSAGE_ACT_REDRAW_WITH_NO_COUNT = 1003;
	public static final int HANDLER_MESSAGE_SHOW_NEED_REFRESH = 1001;
	/**
	 * The adapter-add pair 1020 and 1021 continues the 1000s run that the redraw and refresh codes
	 * start at 1001.
	 */
	public static final int HANDLER_MESSAGE_ACT_ADAPTER_ADD_LIST = 1020;
	public static final int HANDLER_MESSAGE_ACT_ADAPTER_ADD = 1021;
	public static final int HANDLER_MESSAGE_GOTO_GROUP_CHAT = 1004;
	public static final int HANDLE_SHOW_MESSAGE_GROUP_GOODS_TIPS = 1005;
	// 跳转到Message界面显示群组按钮
	public static final int HANDLE_SHOW_MESSAGE_GROUP_JOIN_STATUS = 1006;
	// 重置群组页面显示
	public static final int HANDLE_RESET_MESSAGE_GROUP_JOIN_STATUS = 1007;
    /**
     * 36 sits with the small codes, not in the 1000s range of the group codes around it.
     */
    public static final int HANDLE_MESSAGE_DELETE_GROUP = 36;//删除聊天列表项
	public static final int HANDLER_RELOAD_GROUP_GOODS = 1008;
	// 瀑布流进度条显示
	public static final int HANDLER_WATERFALL_ACT_PROGRESS_SHOW = 1009;
	// 加载失败
	public static final int HANDLER_GROUP_GOODS_LOAD_FAIL = 1010;
	// 加载成功
	public static final int HANDLER_GROUP_GOODS_LOAD_SUCCESS = 1011;
	// 加载超时
	public static final int HANDLER_GROUP_GOODS_LOAD_TIMEOUT = 1012;
	// 删除消息界面的群成员后
	public static final int HANDLER_GROUP_DEL_MEMBER_SHOW = 1013;
	// 没有更多消息显示，并停止加载历史数据
	public static final int HANDLER_PROMOPT_NOT_MORE_DATA_SHOW = 1014;
	// 更新消息状态
	public static final int HANDLER_MESSAGE_ACT_UPDATE_MESSAGE_STATE = 1018;
	// 清空历史消息
	public static final int HANDLER_MESSAGE_ACT_CLEAR_ADAPTER = 1017;
	// 更新语音保存路径
	public static final int HANDLER_MESSAGE_ACT_UPDATE_MESSAGE_SAVE_PATH = 1019;
	// 下拉刷新
	public static final int HANDLER_MESSAGE_ACT_REFRESH_UI = 1016;
	// 数据库操作删除消息
	public static final int HANDLER_REMOVE_MESSAGE = 1015;
	// 没有群组，显示无群组界面
	public static final int HANDLER_MESSAGE_ACT_NOGROUP = 1022;
	// 刷新无群组界面
	public static final int HANDLER_MESSAGE_ACT_NOGROUP_REFREAH = 1023;
	/**
	 * The recording codes are 24 finished, 25 cancel-selected and 30 max volume, and
	 * RECORD_AUDIO_TOO_LONG takes 31 further down.
	 */
	public static final int HANDLER_RECORD_FINISHED = 24;
	public static final int HANDLER_CANCEL_SELECTED = 25;
	public static final int RECEIVE_MAX_VOLUME = 30;

    /**
     * Login and network states use 14, 15, 19 and 20, and 16 belongs to HANDLER_RECV_CONTACTLIST
     * in the contacts block below.
     */
    public static final int HANDLER_LOGIN_KICK = 14;
    public static final int HANDLER_LOGIN_MSG_SERVER = 15;
    public static final int HANDLER_NET_STATE_CONNECTED = 19;
	public static final int HANDLER_NET_STATE_DISCONNECTED = 20;
	public static final int HANDLER_IMAGE_UPLOAD_SUCESS = 21;
	public static final int HANDLER_IMAGE_UPLOAD_FAILD = 22;
	
	/**
	 * 26 and 27 form the block and no-block pair, and 28 starts the check.
	 */
	public static final int SHOULD_BLOCK_USER = 26;
	public static final int SHOULD_NOT_BLOCK_USER = 27;
	
	public static final int START_BLOCK_CHECK = 28;
	public static final int REQUEST_CUSTOM_SERVICE_FAILED = 32;
	public static final int SET_TOP_RIGHT_TEXT = 34;
	public static final int RECORD_AUDIO_TOO_LONG = 31;
	
	
	public static final int FINISH_CUR_CHAT_ACT_WITH_TIP = 35;
	
	/***联系人界面**/
	public static final int 
	// 更新消息、联系人数据界面
	HANDLER_CONTACTS_TO_REFRESH_NOTICE =  106,
	// 更新资料和消息
	HANDLER_CONTACTS_TO_REFRESH_NET = 133,
	// 收联系人列表成功
	HANDLER_RECV_CONTACTLIST = 16,
	// 请求服务器超时
	HANDLER_CONTACTS_REQUEST_TIMEOUT = 108,
	//请求服务器失败
	HANDLER_CONTACTS_REQUEST_FAILED = 109,
	HANDLER_SCROLL_TO_BOTTOM = 117,
	
	// 开始刷新
	HANDLER_CONTACTS_TO_REFRESH = 107,
	// 隐藏进度条
	HANDLER_CONTACTS_HIDE_PROGRESS = 111,
	// 显示进度条
	HANDLER_CONTACTS_SHOW_PROGRESS = 112,
	// 隐藏刷新提示
	HANDLER_CONTACTS_HIDE_TIPS = 113,
	// 发送消息失败
	HANDLER_MSG_SEND_FAILED = 110,
	// 退出消息界面
	HANDLER_FINISH_MESSAGE_ACTIVITY = 114,
	//联系人界面显示非群成员提示语
	HANDLER_SHOW_NOT_IN_GROUP_TIP = 118,
	//联系人界面关闭
	HANDLER_SHARE_CONTACTS_TO_CLOSE =  119,
	//联系人界面发送失败
	HANDLER_SHARE_CONTACTS_FAIL = 120;
	
	/**设置顶部标题文字**/
	public static final int HANDLER_SET_TOP_TITLE_TEXT =  121;
	/**
	 * 122 lies between the title code 121 and the group-modify code 123, just below the join codes
	 * that begin at 124.
	 */
	public static final int HANDLER_NOTIFY_MESSAGE_ORIGIN_POS = 122;
	/**调用信息列表notifyDataSetAdapter，局部刷新需要用到*/
	public static final int HANDLER_NOTIFY_GROUP_MODIFY =  123;
	/**界面刷新复原**/
	public static final int HANDLER_LISTVIEW_REFRESH_COMPLETED = 130;
	/**界面刷新复原**/
	public static final int HANDLER_LISTVIEW_REFRESH_COMPLETED_FORBING_LOAD_DATA = 132;
    //从详情页发送商品消息
    public static final int HANDLER_SEND_GOODS_FROM_DETAIL = 1024;
    /**
     * 1025 follows the goods-from-detail code 1024, 1026 to 1029 are unused here, and the
     * audio-mode pair takes 1030 and 1031.
     */
    public static final int HANDLER_SEND_IMAGE = 1025;
    public static final int HANDLER_MESSAGE_CHANGE_AUDIO_MODE = 1030;
    public static final int HANDLER_MESSAGE_CLOSE_AUDIO_MODE_TOAST = 1031;
}
