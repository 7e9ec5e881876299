/*
 * Holds the process-wide IM session state and drives its lifecycle. doIMLogin tears down a
 * kicked-out session, stores the login user, runs initTask and then starts login with the app
 * token. initTask gives the stored application context to the socket, token, login, reconnect and
 * heartbeat managers in that order, registers the resend helper for network and receipt events,
 * and prepares emoji data. doIMFinish and the kickout path both end in killTask, which destroys
 * those managers and clears caches, the database connection and dispatcher registrations. killTask
 * reads the context field that initTask stored.
 */
package com.brivazo.im.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.biz.ResendHelper;
import com.brivazo.im.biz.UnreadMsgNotify;
import com.brivazo.im.conn.IMHeartbeatManager;
import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.conn.IMReconnectManager;
import com.brivazo.im.conn.IMSocketManager;
import com.brivazo.im.conn.IMTokenManager;
import com.brivazo.im.conn.NetStateDispach;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.ContactNotice;
import com.brivazo.im.entity.LoginUser;
import com.brivazo.im.libs.emoji.utils.EmojiHelper;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.packet.SocketMessageQueue;
import com.brivazo.im.sdk.callback.IMNotifyCallback;
import com.brivazo.im.sdk.callback.IMRefreshTokenCallback;
import com.brivazo.im.ui.fragment.ContactFragment;
import com.brivazo.im.ui.tools.BitmapCache;
import com.brivazo.im.utils.NetworkUtil;

import java.util.List;

public class APPEntrance {

	private static final String TAG = "APPEntrance";
	private static APPEntrance instance = null;

	private static final int SUPPORT_NATIVE_SDK = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static APPEntrance getInstance() {
		if (instance == null) {
			synchronized (APPEntrance.class) {
				if (instance == null) {
					instance = new APPEntrance();
				}
			}
		}

		return instance;
	}

	public void onAppCreate() {
	}

	private APPEntrance() {

	}

	private IMRefreshTokenCallback refreshCallback;

	public IMRefreshTokenCallback getRefreshCallback() {
		return refreshCallback;
	}

	public void setRefreshCallback(IMRefreshTokenCallback refreshCallback) {
		this.refreshCallback = refreshCallback;
	}

	private IMNotifyCallback notifyCallback;

	public IMNotifyCallback getNotifyCallback() {
		return notifyCallback;
	}

	public void setNotifyCallback(IMNotifyCallback notifyCallback) {
		this.notifyCallback = notifyCallback;
	}

	// 服务器和本地时间差
	private long severTimeDiff;

	public long getServerTimeDiff() {
		return severTimeDiff;
	}

	public void setServerTimeDiff(long timeDiff) {
		severTimeDiff = timeDiff;
	}

	private boolean showNoticeDot;

	public void setNoticeDotStatus(boolean status){
		this.showNoticeDot = status;
	}

	public boolean getNoticeDotStatus(){
		return this.showNoticeDot;
	}

	/**
	 * 当前包名埋点
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static boolean isAppRunning(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Returns true only when the first task from getRunningTasks has a top or base activity in
		// exactly the package named below; a SecurityException, null or empty list gives false.
		List<ActivityManager.RunningTaskInfo> list = null;
		try {
			list = am.getRunningTasks(100);
		} catch (SecurityException exception) {
		}

		String MY_PKG_NAME = "com.brivazo";

		if (list != null && !list.isEmpty()) {
			ActivityManager.RunningTaskInfo info = list.get(0);

			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				return true;
			}
		}
		return false;
	}

	public static void registEvents(){
		// Registers the resend helper's one handler three times: for network state changes, for
		// send acknowledgements under type 4002, and for receive-state receipts, keyed by the
		// helper's class or class name.
		int messageAckData = 4002;
		NetStateDispach.getInstance().register(ResendHelper.class, ResendHelper.getInstance().getMsgHandler());
		//对于消息发送结果的回执
		MessageDispatchCenter.getInstance().register(ResendHelper.getInstance().getMsgHandler(), ResendHelper.class.getName(), messageAckData);
		//对于收到的消息的回执
		MessageDispatchCenter.getInstance().registerReceiveMessageState(ResendHelper.getInstance().getMsgHandler(), ResendHelper.class.getName());
	}

	/**
	 * 登录用户
	 */
	public void doIMLogin(Context appCtx, String userId, String appToken) {
		// A kicked-out session still has managers, caches and registrations from the old login, so
		// they are torn down before the new user is set up.
		if (IMLoginManager.getInstance().isKickout()) {
			Logger.w(TAG, "doIMLogin kickout,登陆之前清理环境");
			killTask();
		}

		// An existing LoginUser object is reused and only its id replaced, so any other fields it
		// holds carry over into the new login.
		LoginUser loginUser = DataModel.getInstance().getLoginUser();
		if (loginUser == null) {
			loginUser = new LoginUser(userId);
		} else {
			loginUser.setUserId(userId);
		}
		DataModel.getInstance().setLoginUser(loginUser);

		// Runs before loginApiMaster so every manager has been started with the context before the
		// token fetch and server login begin.
		initTask(appCtx);

		// 拉取token 登录服务器、
		IMLoginManager.getInstance().loginApiMaster(userId,
				appToken);
	}

	public void setContactNotice(List<ContactNotice> contactNotices) { //设置联系人页面是否显示验证信息提示图标
		ContactHelper.getInstance().setContactNotice(contactNotices);
	}

    /** 应用启动之后，必须走的初始化流程
     * @param appCtx
     */
	public void initTask(Context appCtx) {
		Logger.d(TAG, "initTask 初始化环境...");
        // Stored before the managers start; killTask later passes this same field to the bitmap
        // cache.
        context = appCtx;

		IMSocketManager.getInstance().onStartIMManager(context);
		IMTokenManager.getInstance().onStartIMManager(context);
		IMLoginManager.getInstance().onStartIMManager(context);
		IMReconnectManager.getInstance().onStartIMManager(context);
		IMHeartbeatManager.getInstance().onStartIMManager(context);

		registEvents();

		// Emoji assets are copied locally on every call, while the server config is fetched only
		// when getNetWorkType returns 1.
		EmojiHelper.copyAssetsToLocal(context);
		if(NetworkUtil.getNetWorkType(context) == 1){
			EmojiHelper.getEmojiConfigsFromServer(context);
		}
	}

    /** 应用启动之后，必须走的登出流程
     */
	public void doIMFinish() {
		Logger.d(TAG, "doIMFinish");
		// Contact page events are unregistered before the shared teardown, which the kickout path
		// in doIMLogin does not do.
		ContactFragment.unRegistEvents();
		// 结束服务，环境清理
		killTask();
	}

	private void killTask() {
		try {
			// Everything runs inside one try, so an exception at any step skips all later steps,
			// including clearing the dispatcher registrations, and is only printed.
			UnreadMsgNotify.getInstance().doNotify(22);

			SocketMessageQueue.getInstance().clear();

			// The outgoing message queue is cleared before the socket manager is destroyed; the
			// login manager is destroyed last of the five.
			IMSocketManager.getInstance().onDestory();
			IMTokenManager.getInstance().onDestory();
			IMReconnectManager.getInstance().onDestory();
			IMHeartbeatManager.getInstance().onDestory();
			IMLoginManager.getInstance().onDestory();

			DataModel.getInstance().clear();
			ContactHelper.getInstance().clearContactsList(); //联系人列表清理
			BitmapCache.getInstance(context).clear();
			DatabaseHelper.getInstance().closeDB();
			ResendHelper.getInstance().clearMessages();
			ResendHelper.getInstance().clearMessages();

			// 清理每个数据状态的注册事件
			NetStateDispach.getInstance().clearRegisterInfo();
			MessageDispatchCenter.getInstance().clearRegisterInfo();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	public int getUnreadCount() {
		// Reads from DataModel, whose contents killTask clears.
		return DataModel.getInstance().getUnreadMessageCount();
	}

	private int serviceType;

	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	private Context context;
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
