/*
 * Runs the IM login as a string-keyed state machine and fans the result out to the other
 * connection managers, the UI and the business helpers. A login starts from loginApiMaster,
 * loginApiDevelop or relogin, which ask IMTokenManager for a token; token and socket results come
 * back as TokenEvent and ConnectEvent broadcasts handled by onTokenEvent and onSocketEvent. A
 * socket connect leads to loginMsgServer, whose reply reaches onLoginSuccess, and LOGIN_OK then
 * queues a message so onLoginSuccess4Biz loads contacts, cinfo and the forbidden list. Outside
 * onStart and onDestory every status change goes through triggerEvent, which stores mCurrentStatus
 * and broadcasts it as a LoginEvent. onStart must run first, since it builds loginHandler and
 * registers the receiver.
 */
package com.brivazo.im.conn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixronex.mgevent.MGEvent;
import com.ixronex.utils.MGInfo;
import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.biz.ContactHelper;
import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.conn.entity.AppTokenMeta;
import com.brivazo.im.conn.entity.IMTokenMeta;
import com.brivazo.im.conn.entity.ServerAddrEntity;
import com.brivazo.im.data.DataModel;
import com.brivazo.im.entity.BaseUser;
import com.brivazo.im.entity.LoginUser;
import com.brivazo.im.libs.statistics.model.PingData;
import com.brivazo.im.libs.statistics.utils.HttpPing;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.packet.PacketDistinguisher;
import com.brivazo.im.packet.SocketMessageQueue;
import com.brivazo.im.packet.action.Action;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.LoginPacket;
import com.brivazo.im.packet.biz.MonitorDoActionPacket;
import com.brivazo.im.packet.biz.MonitorUploadDataPacket;
import com.brivazo.im.task.TaskCallback;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.LoadContactDataTask;
import com.brivazo.im.task.biz.PushActionToQueueTask;
import com.brivazo.im.ui.activity.MessageActivity;
import com.brivazo.im.ui.fragment.ContactFragment;
import com.brivazo.im.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IMLoginManager extends IMBaseManager {

    /**
     * Tag for every log line here; it is the full class name, the same string used as the
     * MessageDispatchCenter registration key.
     */
    private final String LOG_TAG = IMLoginManager.class.getName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    private static volatile IMLoginManager mInstance;
    /**
     * Static and rebuilt on each onStart; it is bound to the main looper, so every message it
     * handles runs on the UI thread.
     */
    private static Handler loginHandler = null;

    // 只有在登录成功之后才不为空
    private LoginUser mLoginUser;
    // 当前MoGuUser登录的用户id
    private String mLoginUserId;
    /**
     * Holds the last event passed to triggerEvent. It returns to NONE only in onStart, onDestory
     * or a triggerEvent("NONE") call, and loginApiMaster refuses to start unless it is NONE.
     */
    private String mCurrentStatus = "NONE";
    /**
     * Counts server replies with result 0, so isEverLogined turns true after the first accepted
     * login and stays true until onStart or onDestory resets it.
     */
    private volatile int mLoginTimes;
    /**
     * Set only by doLoginKickout and cleared only by onDestory, not onStart; while true, socket
     * disconnects are not reported as LOGIN_CONN_DISCONNECTED.
     */
    private boolean isKickout = false;
    /**
     * android local time - server time
     */
    private int serverTimeDifference;

    @Override
    public void onStart() {
        try {
            // Loading AsyncTask here forces its class initialisation on the thread that calls
            // onStart; a failure is only logged and start-up goes on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            Logger.e(LOG_TAG, "onStart# error load AsyncTask");
        }
        // The handler has to exist before the receiver is registered, because LOGIN_OK posts to
        // loginHandler and would skip the business step if it were still null.
        initHandler();
        mCurrentStatus = "NONE";
        mLoginUser = null;
        serverTimeDifference = 0;
        mLoginTimes = 0;
        IntentFilter intentFilter = makeIntentFilter();
        MGEvent.register(ctx, imReceiver, intentFilter);
    }

    @Override
    public void onDestory() {
        // Uses the same key as the register call in initHandler, so this removes exactly the
        // dispatch entries onStart added.
        MessageDispatchCenter.getInstance().unRegister(IMLoginManager.class.getName());
        serverTimeDifference = 0;
        mLoginUser = null;
        mLoginTimes = 0;
        // Clearing the develop credentials means a later relogin takes the master branch unless
        // loginApiDevelop is called again.
        mUserName = null;
        mUserPwd = null;
        isKickout = false;
        mCurrentStatus = "NONE";
        MGEvent.unregister(ctx, imReceiver);
    }

    private IMLoginManager() {
    }

    public static IMLoginManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the inner check stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (IMLoginManager.class) {
                if (mInstance == null) {
                    mInstance = new IMLoginManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 注册处理被踢、监控、未读数等服务端推送的Handler
     */
    private void initHandler() {
        loginHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Ids 9006, 2007, 4009 and 4007 arrive through the dispatch registration below;
                // 3028 and HANDLER_LOGIN_MSG_SERVER reach this handler only when code holding
                // loginHandler sends them, such as triggerEvent and the requestForbiddenList call.
                switch (msg.what) {
                    case 2007: {
                        doLoginKickout();
                        break;
                    }
                    case 9006: {
                        dealWithMonitorSID(msg.obj);
                        break;
                    }
                    case 4007: {
                        MessageHelper.getInstance().onRecvUnreadMsgCount(msg.obj);
                        break;
                    }
                    case 4009: {
                        // The contact screen handler is read fresh each time and may be null when
                        // that screen is not alive, so the refresh is simply dropped then.
                        if (ContactFragment.getUiHandler() != null) {
                            ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
                        }
                        break;
                    }
                    case 3028: {
                        ContactHelper.getInstance().onReceiveForbiddenList(msg.obj);
                        break;
                    }
                    case HandlerConstant.HANDLER_LOGIN_MSG_SERVER: {
                        onLoginSuccess4Biz();
                        break;
                    }
                }
            }
        };
        int msgCid1 = 9006;
        int msgCid8 = 2007;
        int msgCid9 = 4009;
        int msgUnreadCnt = 4007;
        // One registration ties all four ids to this handler under the class-name key that
        // onDestory later unregisters.
        MessageDispatchCenter.getInstance().register(loginHandler,
                IMLoginManager.class.getName(), msgCid1, msgCid8, msgCid9, msgUnreadCnt);
    }

    private IntentFilter makeIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.brivazo.im.conn.event.TokenEvent");
        intentFilter.addAction("com.brivazo.im.conn.event.ConnectEvent");
        return intentFilter;
    }

    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.w(LOG_TAG, "onReceive#receive action:%s", action);
            // Only the two actions from makeIntentFilter are expected; the extra key matches the
            // action's last segment, and the string it holds drives the next state step.
            switch (action) {
                case "com.brivazo.im.conn.event.TokenEvent": {
                    String tokenEvent = intent.getStringExtra("TokenEvent");
                    onTokenEvent(tokenEvent);
                    break;
                }
                case "com.brivazo.im.conn.event.ConnectEvent": {
                    String connectEvent = intent.getStringExtra("ConnectEvent");
                    onSocketEvent(connectEvent);
                    break;
                }
            }
        }
    };

    /**
     * 获取登录的状态
     */
    public void onTokenEvent(String tokenEvent) {
        Logger.w(LOG_TAG, "onTokenEvent tokenEvent,%s", tokenEvent);
        switch (tokenEvent) {
            case "ACQUIRE_IM_TOKEN_SUCCESS":
                // mark 获取到了IMToken，开始连接服务
                // mark 这里直接过去服务器地址，每次登录有可能不一致
                IMTokenMeta.Result imToken = IMTokenManager.getInstance().getImToken();
                // Connecting needs both the host to parse and the user id for the login packet;
                // either missing ends the attempt with a token failure, which also resets the
                // token and the socket.
                if (imToken == null || TextUtils.isEmpty(imToken.serviceHost)
                        || TextUtils.isEmpty(imToken.userId)) {
                    Logger.e(LOG_TAG, "onTokenEvent#imToken is null or params is null");
                    triggerEvent("LOGIN_ACQUIRE_TOKEN_FAILED");
                    return;
                }
                ServerAddrEntity loginAddr = ServerAddrEntity.analyzeIMTokenHost(imToken.serviceHost);
                if (loginAddr == null) {
                    Logger.e(LOG_TAG, "onTokenEvent#analyzeIMTokenHost is null");
                    triggerEvent("LOGIN_ACQUIRE_TOKEN_FAILED");
                    return;
                }
                // 如果不从这里传进去的话，其他地方获取这个不一定是对的
                mLoginUserId = imToken.userId;
                IMSocketManager.getInstance().doConnectApi(loginAddr);
                break;

            // A token refresh in progress leaves the status unchanged and waits for the next
            // TokenEvent; any other unknown value counts as a token failure.
            case "REFRESHING_APP_TOKEN":
                break;
            default:
                triggerEvent("LOGIN_ACQUIRE_TOKEN_FAILED");
                break;
        }
    }

    /**
     * 这里需要获取登录的状态
     * mark loginMsgServer，这里我们对于非主动断开连接出现的后续处理
     */
    public void onSocketEvent(String connectEvent) {
        Logger.w(LOG_TAG, "onSocketEvent connectEvent,%s", connectEvent);
        switch (connectEvent) {
            case "CONNECT_MSG_SERVER_SUCCESS":
                loginMsgServer();
                break;
            case "CONNECT_MSG_SERVER_FAILED":
                triggerEvent("LOGIN_CONN_FAILED");
                break;
            case "MSG_SERVER_DISCONNECTED":
                // A disconnect after a kickout, or before any login began, is swallowed so the UI
                // and reconnect logic do not react to a drop they did not cause.
                if (isKickout || mCurrentStatus.equals("NONE")) {
                    Logger.w(LOG_TAG, "onSocketEvent#isKickout do not postEvent!");
                    return;
                }
                triggerEvent("LOGIN_CONN_DISCONNECTED");
                break;
        }
    }

    /**
     * @param loginEvent，这里抽象出来，除了登录流程，其他地方也需要更新当前登录的状态
     */
    private void triggerEvent(String loginEvent) {
        Logger.w(LOG_TAG, "triggerEvent loginEvent,%s", loginEvent);
        // Status is stored before the side effects run, so a listener that reads getCurrentStatus
        // during them already sees the new event.
        mCurrentStatus = loginEvent;
        switch (loginEvent) {
            case "LOGIN_ACQUIRE_TOKEN_FAILED":
            case "LOGIN_CONN_FAILED":
            case "LOGIN_AUTH_FAILED":
                // The three token-related failures reset the token and then fall through with no
                // break, so they also disconnect and publish a disconnected state like the two
                // failures below.
                IMTokenManager.getInstance().onTokenError();
            case "LOGIN_MSG_SERVER_FAILED":
            case "LOGIN_INNER_FAILED":
                IMSocketManager.getInstance().disconnectMsgServer();
                NetStateDispach.getInstance().dispachMsg(HandlerConstant.HANDLER_NET_STATE_DISCONNECTED);
                break;
            // Only recorded and broadcast; nothing is torn down, so the socket and token stay as
            // they are for whatever reacts to the event.
            case "LOGIN_CONN_DISCONNECTED":
                break;
            case "LOGIN_OK":
                // Heartbeat and reconnect managers are told about the login before the UI and
                // business messages are queued.
                IMHeartbeatManager.getInstance().onLoginOn();
                IMReconnectManager.getInstance().onLoginOn();
                NetStateDispach.getInstance().dispachMsg(HandlerConstant.HANDLER_NET_STATE_CONNECTED);

                // 界面客户端需要收到的消息，如合并转发
                // 如果已经专门用界面的Handler处理Contact就不用这个了
                Handler handler = MessageActivity.getUiHandler();
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = HandlerConstant.HANDLER_LOGIN_MSG_SERVER;
                    message.obj = null;
                    handler.sendMessage(message);
                }

                // 这里需要给Biz发送一个消息，进行业务相关的处理
                if (loginHandler != null) {
                    Logger.d(LOG_TAG, "LOGIN_OK##loginHandler for Biz");
                    Message message = loginHandler.obtainMessage();
                    message.what = HandlerConstant.HANDLER_LOGIN_MSG_SERVER;
                    message.obj = null;
                    loginHandler.sendMessage(message);
                }
                break;
            case "LOGINING":
            case "NONE":
                break;
        }
        // 将状态发送给界面
        MGEvent.postEvent(ctx, "com.brivazo.im.conn.event.LoginEvent", "LoginEvent", loginEvent);
    }

    /**
     * A non-empty name and password pair is what makes relogin choose the develop path; onDestory
     * clears both.
     */
    private String mUserName;
    private String mUserPwd;

    /**
     * 开发模式下的登录
     */
    public void loginApiDevelop(String pUserName, String pUserPwd) {
        // An already-online session is finished and its tasks set up again before starting over,
        // so the new credentials do not mix with the old connection.
        if (IMSocketManager.getInstance().isOnline()) {
            Logger.e(LOG_TAG, "loginApiDevelop#isOnline");
            APPEntrance.getInstance().doIMFinish();
            APPEntrance.getInstance().initTask(ctx);
        }
        triggerEvent("LOGINING");
        mUserName = pUserName;
        mUserPwd = pUserPwd;
        // 接口中初始化APPToken
        IMTokenManager.getInstance().authIMToken(false);
    }

    /**
     * 正式环境下的登录
     */
    public void loginApiMaster(String userId, String appToken) {
        // 重复登录处理，重复的上一次还没有结果呢
        if (mCurrentStatus.equals("NONE")) {
            // Only a NONE status gets here; a second call while LOGINING, or after a failure or
            // success, is refused with a log until onStart or onDestory resets the status.
            triggerEvent("LOGINING");
            // 如果不从这里传进去的话，其他地方获取这个不一定是对的
            mLoginUserId = userId;
            AppTokenMeta.Result tokenEntity = new AppTokenMeta.Result(userId, appToken);
            // 初始化Token信息
            IMTokenManager.getInstance().initAppToken(tokenEntity);
            // true selects the master token flow with the app token just installed; its result
            // comes back through onTokenEvent.
            IMTokenManager.getInstance().authIMToken(true);
        } else {
            Logger.e(LOG_TAG, "loginApiMaster already start!!");
        }
    }

    /**
     * 重连的入口，这里根据开发和正式来处理
     */
    public void relogin() {
        // Unlike loginApiMaster, relogin has no status guard and restarts from whatever state the
        // manager is in.
        triggerEvent("LOGINING");
        if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPwd)) {
            Logger.e(LOG_TAG, "relogin# develop");// 开发模式下
            // Queued actions are dropped only on the develop path; the master path keeps whatever
            // is still waiting in the queue.
            SocketMessageQueue.getInstance().clearActionQueue();
            IMTokenManager.getInstance().authIMToken(false);
        } else {
            Logger.e(LOG_TAG, "relogin# master");// 正式版本下
            IMTokenManager.getInstance().authIMToken(true);
        }
    }

    /**
     * 登录被踢
     */
    private void doLoginKickout() {
        Logger.w(LOG_TAG, "doLoginKickout##  kickout!!");
        // Set before the managers are torn down so the disconnect that the socket teardown may
        // cause is ignored by onSocketEvent.
        isKickout = true;
        // mCurrentStatus is left unchanged here, so code reading getCurrentStatus still sees the
        // last login event after a kickout.
        IMHeartbeatManager.getInstance().onDestory();
        IMReconnectManager.getInstance().onDestory();
        IMTokenManager.getInstance().onDestory();
        IMSocketManager.getInstance().onDestory();
        // User Interface
        Handler handler = MessageActivity.getUiHandler();
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = HandlerConstant.HANDLER_LOGIN_KICK;
            msg.obj = null;
            handler.sendMessage(msg);
        }
    }

    private void loginMsgServer() {
        IMTokenMeta.Result imToken = IMTokenManager.getInstance().getImToken();
        // The token is checked again because the socket event can arrive after the token was
        // cleared; with no token the attempt ends as a token failure.
        if (imToken == null || TextUtils.isEmpty(imToken.token)) {
            // 登陆之前需要判断一下是否获取到了imToken。
            triggerEvent("LOGIN_ACQUIRE_TOKEN_FAILED");
            return;
        }

        LoginPacket.LoginRequest request = new LoginPacket.LoginRequest();
        request.setFromSite(8);
        request.setUserToken(imToken.token);
        request.setDeviceId(MGInfo.getDeviceId(ctx));
        request.setClientType(4);
        request.setOnlineStatus(1);
        // mLoginUserId comes from onTokenEvent or loginApiMaster, whichever ran last.
        request.setUserId(mLoginUserId);

        Packet<LoginPacket.LoginResponse> packet = new LoginPacket(request);
        ActionCallback<Packet> callback = new ActionCallback<Packet>() { // mark 收包回调

            @Override
            public void onSuccess(Packet t) {
                onLoginSuccess(t);
            }

            // Send failure and reply timeout both become LOGIN_MSG_SERVER_FAILED, which
            // disconnects without resetting the token, unlike an auth failure.
            @Override
            public void onFaild(Packet t) { // mark 发送失败回调
                Logger.e(LOG_TAG, "loginMsgServer#onFaild!!!");
                triggerEvent("LOGIN_MSG_SERVER_FAILED");
            }

            @Override
            public void onTimeout(Packet t) { // mark 收包超时回调
                Logger.e(LOG_TAG, "loginMsgServer#onTimeout!!");
                triggerEvent("LOGIN_MSG_SERVER_FAILED");
            }

        };

        // 构建一个Action
        Action.Builder builer = new Action.Builder();
        // The action gets up to 2 retries on failure and a 10 * 1000 = 10000 ms wait for the reply
        // before onTimeout fires.
        Action action = // 设置数据包
                builer.setPacket(packet)
                        // 设置回调
                        .setCallback(callback)
                        // 设置出错的时候的重试次数
                        .setRepeatCountIfFaild(2)
                        // 设置超时时间
                        .setTimeout(10 * 1000)
                        // 创建Action
                        .build();

        // 加入消息队列
        SocketMessageQueue.getInstance().submitAndEnqueue(action);
    }

    private void onLoginSuccess(Packet packet) {
        Logger.w(LOG_TAG, "onLoginSuccess 登陆数据包正确返回");
        // The cast assumes the callback only delivers the LoginPacket built in loginMsgServer.
        LoginPacket.LoginResponse response = (LoginPacket.LoginResponse) packet.getResponse();
        int resultCode = response.getResult();
        // Result 0 logs in, 6 means the token must be fetched again through the token-failure
        // path, and any other code is a server error handled like a message-server failure.
        switch (resultCode) {
            case 0: // login success,start to load start data
                Logger.w(LOG_TAG, "onLoginSuccess 登陆成功,开始加载数据");
                triggerEvent("LOGIN_OK");
                // 客户端时间跟服务端时间的时间差
                serverTimeDifference = (int) (System.currentTimeMillis() - response.getServerTime());
                mLoginTimes++;
                // 缓存用户信息
                mLoginUser = DataModel.getInstance().getLoginUser();
                if (mLoginUser == null) {
                    mLoginUser = new LoginUser();
                }
                mLoginUser.setUserId(mLoginUserId);
                mLoginUser.setName(response.getName());
                mLoginUser.setAvatar(response.getAvatar());
                DataModel.getInstance().setLoginUser(mLoginUser);
                break;
            case 6: // token invalid,need to apply a new token to login
                Logger.e(LOG_TAG, "onLoginSuccess 登陆Token失效");
                triggerEvent("LOGIN_AUTH_FAILED");
                break;
            default:
                Logger.e(LOG_TAG, "onLoginSuccess IM服务器内部错误: %d", resultCode);
                // server error
                triggerEvent("LOGIN_INNER_FAILED");
                break;
        }
    }

    /**
     * 登录成功之后的一些用户的操作，所有跟用户相关的事情。
     */
    private void onLoginSuccess4Biz() {
        // Runs on the main looper after LOGIN_OK; the load flags are reset first so the contact
        // and history loads below start from a fresh state.
        DataModel.getInstance().setIsInitLoadContact(true);
        DataModel.getInstance().clearLoadHistoryCalc();
        requestContacts();
        requestCinfo();
        ContactHelper.getInstance().requestForbiddenList(loginHandler);
    }

    /**
     * 唤醒登录状态 有时候事件方式会回调不过来，用这个方法对状态进行恢复
     */
    public void ensureLoginStatus() {
        // Only reposts a disconnect when the status calls for it and the device has network; once
        // the status is LOGIN_CONN_DISCONNECTED, repeated calls do nothing.
        if (isNeedReconnectStatus() && NetworkUtil.isNetWorkAvalible(ctx)) {
            triggerEvent("LOGIN_CONN_DISCONNECTED");
        }
    }

    private boolean isNeedReconnectStatus() {
        boolean result = false;
        // True when the status says logged in but the socket is offline, or when the last attempt
        // ended in any of the five failure events.
        if ((mCurrentStatus.equals("LOGIN_OK") && !IMSocketManager.getInstance().isOnline())
                || mCurrentStatus.equals("LOGIN_ACQUIRE_TOKEN_FAILED")
                || mCurrentStatus.equals("LOGIN_AUTH_FAILED")
                || mCurrentStatus.equals("LOGIN_CONN_FAILED")
                || mCurrentStatus.equals("LOGIN_INNER_FAILED")
                || mCurrentStatus.equals("LOGIN_MSG_SERVER_FAILED")) {
            Logger.w(LOG_TAG, "(login:%s,socket:%s)", mCurrentStatus, IMSocketManager.getInstance().getCurrentStatus());
            result = true;
        }
        return result;
    }

    /**
     * state
     */
    public boolean isLogining() {
        return mCurrentStatus.equals("LOGINING");
    }

    public boolean isKickout() {
        return isKickout;
    }

    /**
     * Stays true after a later disconnect or failure, since only onStart and onDestory zero the
     * counter.
     */
    public boolean isEverLogined() {
        return mLoginTimes > 0;
    }

    public int getServerTimeDifference() {
        return serverTimeDifference;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getUserPwd() {
        return mUserPwd;
    }

    public String getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * One-shot flag set from outside and consumed by isFirstLogin; nothing else in this class sets
     * or reads it.
     */
    private boolean needRequset = false;
    private void requestContacts() {
        try {
            List<BaseUser> list = ContactHelper.getInstance().getContactsList();
            // Contacts are requested only when the cached list is null or empty; with a cached
            // list nothing is sent and the UI keeps what it has.
            if (list == null || list.size() < 1) {
                /*
                 * the app start first time,we will request entitys and wait for
                 * result
                 */
                if (ContactFragment.getUiHandler() != null) {
                    // The progress indicator shown here is hidden only by the success callback in
                    // onRecieveRecentContactList.
                    ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_SHOW_PROGRESS);
                    ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_HIDE_TIPS);
                }

                //请求最近联系人列表
                Packet contactPacket = PacketDistinguisher.make(3, 25, null, true);
                ActionCallback<Packet> contactCallback = new ActionCallback<Packet>() {
                    @Override
                    public void onSuccess(Packet t) {
                        onRecieveRecentContactList(t);
                    }

                    @Override
                    public void onFaild(Packet t) {

                    }

                    @Override
                    public void onTimeout(Packet t) {

                    }
                };
                // The request is handed to TaskManager instead of being queued directly; any
                // exception while building it is printed and the login goes on.
                PushActionToQueueTask contactTask = new PushActionToQueueTask(contactPacket, contactCallback);
                TaskManager.getInstance().trigger(contactTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 包括多端多登的处理
     */
    private void onRecieveRecentContactList(Object obj) {
        try {
            // The raw reply packet goes to the task to parse; the callback runs once the contact
            // data has loaded.
            LoadContactDataTask task = new LoadContactDataTask(obj);
            task.setCallBack(new TaskCallback() {
                @Override
                public void callback(Object result) {
                    // 请求展示会话列表
                    MessageHelper.getInstance().requestUnreadMessage();
                    if (ContactFragment.getUiHandler() != null) {
                        ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_TO_REFRESH);
                        ContactFragment.getUiHandler().sendEmptyMessage(HandlerConstant.HANDLER_CONTACTS_HIDE_PROGRESS);
                    }
                }
            });
            TaskManager.getInstance().trigger(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理ping callback是否存在监控sid问题
     */
    private void dealWithMonitorSID(Object obj) {
        // The payload is expected to be a MonitorDoActionPacket whose result is a JSON string with
        // a ping_uuid field; a bad string or missing key only logs the JSONException.
        MonitorDoActionPacket monitorPacket = (MonitorDoActionPacket) obj;
        String result = monitorPacket.getResponse().getResult();
        try {
            JSONObject json = new JSONObject(result);
            String uuid = json.getString("ping_uuid");
            HttpPing httpPing = new HttpPing();
            // All pings share the one pingCallback, so each finished ping uploads its own result.
            httpPing.setCallback(pingCallback).start(ctx, uuid);
        } catch (JSONException e) {
            Logger.e("LoginManager", "json exception:" + e);
        }
    }

    HttpPing.HttpPingCallback pingCallback = new HttpPing.HttpPingCallback() {

        @Override
        public void onResponse(final PingData data) {

            // A null result is dropped; otherwise the single sample is wrapped in a one-element
            // list for the upload packet.
            if (data != null) {
                List<Object> pingDataList = new ArrayList<Object>();
                pingDataList.add(data);
                Packet packet = new MonitorUploadDataPacket(pingDataList);
                // 构建一个Action
                Action.Builder builer = new Action.Builder();
                // No callback is set, so the upload's success or failure is not observed here.
                Action action = // 设置数据包
                        builer.setPacket(packet)
                                // 设置回调
                                .setCallback(null)
                                // 创建Action
                                .build();
                // 加入消息队列
                SocketMessageQueue.getInstance().submitAndEnqueue(action);
            }

        }
    };

    public void uploadMonitorData() {
        // Sends every entry IMMonitorUtil.getAllMonitorDataList returns in one packet, with no
        // callback and no retry settings.
        Packet packet = new MonitorUploadDataPacket(IMMonitorUtil.getAllMonitorDataList());
        // 构建一个Action
        Action.Builder builer = new Action.Builder();
        Action action = // 设置数据包
                builer.setPacket(packet)
                        // 设置回调
                        .setCallback(null)
                        // 创建Action
                        .build();
        // 加入消息队列
        SocketMessageQueue.getInstance().submitAndEnqueue(action);
    }

    /**
     * @return the needRequset
     */
    public boolean isFirstLogin() {
        // Read-and-clear: after setNeedRequset(true) the first call returns true and every later
        // call returns false until the flag is set again.
        boolean isFirst = needRequset;
        needRequset = false;
        return isFirst;
    }

    /**
     * @param needRequset the needRequset to set
     */
    public synchronized void setNeedRequset(boolean needRequset) {
        this.needRequset = needRequset;
    }

    /**
     * 加载cinfo消息
     *
     */
    private void requestCinfo() {
        try {
            // Issued on every login, unlike contacts, whatever is cached; the reply is treated as
            // a system push message and failures are only logged.
            Packet cinfoPacket = PacketDistinguisher.make(6, 1, null, true);
            ActionCallback<Packet> contactCallback = new ActionCallback<Packet>() {
                @Override
                public void onSuccess(Packet t) {
                    MessageHelper.getInstance().onReceiveSysPushMessage(ctx, t);
                }

                @Override
                public void onFaild(Packet t) {
                    Logger.e(LOG_TAG, "requestCinfo#failed");
                }

                @Override
                public void onTimeout(Packet t) {
                    Logger.e(LOG_TAG, "requestCinfo#time out");
                }
            };
            PushActionToQueueTask contactTask = new PushActionToQueueTask(cinfoPacket, contactCallback);
            TaskManager.getInstance().trigger(contactTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
