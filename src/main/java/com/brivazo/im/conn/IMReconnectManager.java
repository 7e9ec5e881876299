/*
 * Drives automatic re-login for the IM connection after login failures and network changes.
 * Login-failure broadcasts arrive through imReceiver and go to scheduleEvent. The first failure
 * retries at once through tryReconnect; later failures set an AlarmManager alarm whose
 * ACTION_RECONNECT broadcast comes back through netReceiver into tryReconnect. When there is no
 * network, a delayed Handler message re-checks it. The shared fields status, CONNECT_TIMES,
 * reconnectInterval and isOnSchedule carry this state between the callbacks. onLoginOn and
 * onDestory reset that state, and onStart must run before any broadcasts are received.
 */
package com.brivazo.im.conn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.ixronex.mgevent.MGEvent;
import com.brivazo.im.log.Logger;
import com.brivazo.im.utils.NetworkUtil;

/**
 * 该manager的任务是为了解决重连的逻辑
 * 工作流程：
 * 1.网络可用的情况下，交给登陆manager重新登录
 * 2.登录失败情况：
 *   1).如果被踢，不重连
 *   2).如果网络状态不可用，不用重连，监听网络的广播，可用时会进行重连
 *   3).其他，启动重连任务(间隔递增)
 *
 * 外部触发情况：
 * 1）IMLoginEvent--触发重连的条件
 * 2）网络发送变化的广播--onnNetAction
 *
 */
public class IMReconnectManager extends IMBaseManager {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile IMReconnectManager mInstance = null;

    private final String LOG_TAG = IMReconnectManager.class.getSimpleName();

    // 开始重连时间间隔
    private final int INIT_RECONNECT_INTERVAL_SECONDS = 3;
    // 当前重连时间间隔
    private int reconnectInterval = INIT_RECONNECT_INTERVAL_SECONDS;
    // 最大重连时间间隔
    private final int MAX_RECONNECT_INTERVAL_SECONDS = 60;
    // 当前重试次数
    private volatile int CONNECT_TIMES = 0;

    /**
     * The 4.5-second wait before re-checking an unavailable network, so brief connectivity flicker
     * does not trigger a retry.
     */
    private final int delayMillis = 4500;
    private final int HANDLER_CHECK_NETWORK = 1;
    /**
     * True while an alarm is pending; scheduleEvent returns early while it is set, so only one
     * alarm exists at a time.
     */
    private volatile boolean isOnSchedule = false;

    /**
     * The same action is used for the alarm's broadcast Intent and in netReceiver's filter, which
     * is how the alarm reaches tryReconnect.
     */
    private final String ACTION_RECONNECT = "com.sysazo.im.conn.event.reconnect";
    private PendingIntent pendingIntent;

    /**
     * Holds one of "NONE", "SUCCESS", "NET_DISABLE", "NO_NEED" or "LOGIN_PROCESS_EXCEPTION";
     * "NONE" makes onnNetAction ignore connectivity changes.
     */
    private volatile String status = "NONE";

    private IMReconnectManager(){}

    public static IMReconnectManager getInstance() {
        if (null == mInstance) {
            synchronized (IMReconnectManager.class) {
                if (null == mInstance) {
                    mInstance = new IMReconnectManager();
                }
            }
        }
        return mInstance;
    }

    private IntentFilter buildNetIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RECONNECT);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    /**
     * Receives both connectivity changes and the alarm-fired broadcast, and hands the action to
     * onnNetAction.
     */
    private BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d(LOG_TAG, "netReceiver#onReceive action:%s", action);
            onnNetAction(action);
        }
    };

    @Override
    public void onStart() {
        Logger.d(LOG_TAG, "onStart... start");
        // The system receiver and the local MGEvent receiver are registered here; without this
        // call, no failure event or alarm ever reaches the manager.
        ctx.registerReceiver(netReceiver, buildNetIntentFilter());
        MGEvent.register(ctx, imReceiver, buildLocalEventIntentFilter());
        Logger.d(LOG_TAG, "onStart... end");
    }

    @Override
    public void onDestory() {
        Logger.d(LOG_TAG, "onDestory ...start");
        // Cancels the alarm and any pending network check before unregistering, so no callback
        // fires on a stopped manager. The finally block releases the wake lock even if
        // unregistering throws.
        try {
            // 取消重连任务
            cancelReconnect();
            handler.removeMessages(HANDLER_CHECK_NETWORK);
            ctx.unregisterReceiver(netReceiver);
            MGEvent.unregister(ctx, imReceiver);
            status = "NONE";
            CONNECT_TIMES = 0;
            reconnectInterval = INIT_RECONNECT_INTERVAL_SECONDS;
            Logger.d(LOG_TAG, "onDestory ...stop");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseWakeLock();
        }
    }

    /**
     * Called on a successful login. It cancels any pending alarm and resets the counter and
     * interval, so the next failure starts again with an immediate retry.
     */
    public void onLoginOn() {
        Logger.d(LOG_TAG, "onLoginOn ... start");
        try {
            status = "SUCCESS";
            cancelReconnect();
            CONNECT_TIMES = 0;
            reconnectInterval = INIT_RECONNECT_INTERVAL_SECONDS;
            Logger.d(LOG_TAG, "onLoginOn ... end");
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            releaseWakeLock();
        }

    }

    /**
     * Maps the event name to a number: "NET_DISABLE" gives 1, "NO_NEED" gives 0, and anything else
     * gives -1.
     */
    private void triggerEvent(String reconnectEvent) {
        Logger.i(LOG_TAG, "triggerEvent#reconnectEvent:%s", reconnectEvent);
        int stereotype = -1;
        switch (reconnectEvent) {
            case "NET_DISABLE":
                // 网络不可用
                stereotype = 1;
                break;
            case "NO_NEED":
                stereotype = 0;
                break;
        }
        // Cases 0 and 1 stop the heartbeat manager and release the wake lock. For -1, as with
        // "LOGIN_PROCESS_EXCEPTION", only the status is recorded.
        switch (stereotype) {
            case 0:
            case 1:
                IMHeartbeatManager.getInstance().onDestory();
                releaseWakeLock();

        }
        status = reconnectEvent;
    }

    private void cancelReconnect() {
        Logger.d(LOG_TAG, "cancelReconnect .. start");
        // pendingIntent is created only in scheduleReconnect, so if no alarm was ever set there is
        // nothing to cancel and isOnSchedule is left unchanged.
        if (null == pendingIntent) {
            Logger.e(LOG_TAG, "cancelReconnect#pendingIntent is null");
            return;
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        isOnSchedule = false;
        Logger.d(LOG_TAG, "cancelReconnect .. end");
    }

    /**
     * 内部触发情况
     */
    private synchronized void scheduleEvent() {
        if (isOnSchedule) {
            Logger.e(LOG_TAG, "scheduleEvent .. isOnSchedule:true,just return!");
            return;
        }
        // Marks the manager as recovering. This also makes later connectivity broadcasts pass the
        // "NONE" check in onnNetAction.
        status = "LOGIN_PROCESS_EXCEPTION";
        CONNECT_TIMES++;
        // With CONNECT_TIMES at 1 the retry is immediate. A failure from that retry comes back
        // here with a count of 2 or more and takes the alarm path.
        if (1 == CONNECT_TIMES) {
            // 如果是第一次进入
            tryReconnect();
        } else {
            Logger.w(LOG_TAG, "#scheduleEvent--->(重连次数:%d)", CONNECT_TIMES);
            // 首次不需要设置闹钟，第一次尝试重连
            incrementReconnectInterval();
            // The wake lock taken for the previous relogin is dropped, because the wait until the
            // alarm does not need the CPU held.
            releaseWakeLock();
            scheduleReconnect(reconnectInterval);
            isOnSchedule = true;
            // Any pending alarm has already been set, and isOnSchedule blocks further alarms until
            // ACTION_RECONNECT clears it.
            triggerEvent("LOGIN_PROCESS_EXCEPTION");
            Logger.w(LOG_TAG, "#scheduleEvent#下次重练时间间隔:%d", reconnectInterval);
        }
    }

    /**
     * 重连状态 重启重练的闹铃
     * 间隔时间 = (当前重试次数 - 1) * 当前间隔时间
     *
     * @param seconds
     */
    private void scheduleReconnect(int seconds) {
        // The alarm uses RTC_WAKEUP, so it fires at the wall-clock time even if the device is
        // asleep. The seconds value is converted to milliseconds by multiplying by 1000.
        Logger.w(LOG_TAG, "reconnect#scheduleReconnect after %d seconds", seconds);
        // 准备好pending Intent
        if (null == pendingIntent) {
            Logger.e(LOG_TAG, "scheduleReconnect#fill in pendingintent");
            Intent intent = new Intent(ACTION_RECONNECT);
            // Built once and reused. Request code 0 with FLAG_CANCEL_CURRENT replaces any older
            // matching PendingIntent, and cancelReconnect cancels this same object.
            pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (null == pendingIntent) {
                Logger.e(LOG_TAG, "scheduleReconnect#pendingIntent is null");
                return;
            }
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // sdk 4.4 起 set 不再精确，需用 setExact
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000,
                    pendingIntent);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000,
                    pendingIntent);
        }
    }

    @SuppressWarnings("deprecation")
    private void tryReconnect() {
        Logger.w(LOG_TAG, "#tryReconnect# ....start");
        // Without a network, no login is attempted. A check is posted instead, and the Handler
        // later either gives up with NET_DISABLE or calls scheduleEvent.
        boolean netWorkAvalible = NetworkUtil.isNetWorkAvalible(ctx);
        if (!netWorkAvalible) {
            Logger.e(LOG_TAG, "#tryReconnect#netinfo is null");
            status = "NET_DISABLE";
            // 延迟一定时间进行一次判断，防止频繁的闪烁，短时间就连接，连接
            handler.sendEmptyMessageDelayed(HANDLER_CHECK_NETWORK, delayMillis);
            return;
        }
        // Locks on the class, so the kickout, busy and relogin decision is not made by two callers
        // at once.
        synchronized (IMReconnectManager.class) {
            // A kicked-out user is never reconnected. "NO_NEED" stops the heartbeat, and no alarm
            // is set.
            if (IMLoginManager.getInstance().isKickout()) {
                Logger.w(LOG_TAG, "#tryReconnect#用户被踢出，不用重连");
                triggerEvent("NO_NEED");
            } else if (IMLoginManager.getInstance().isLogining()
                    || IMSocketManager.getInstance().isOnline()
                    || IMTokenManager.getInstance().isRefreshToken()) {
                // 1.如果正在登陆，就不判断
                // 2.如果包在链接中，就不判断
                Logger.w(LOG_TAG, "tryReconnect#do not need reconnect!--(login:%s,socket:%s,token:%s)",
                        IMLoginManager.getInstance().getCurrentStatus(),
                        IMSocketManager.getInstance().getCurrentStatus(),
                        IMTokenManager.getInstance().getCurrentStatus());
            } else {
                Logger.w(LOG_TAG, "#tryReconnect#handleReconnectServer.");
                // Keeps the CPU awake for up to 15 seconds while relogin runs. It is released by
                // onLoginOn, by scheduleEvent on the next failure, or by triggerEvent.
                acquireWakeLock();
                IMLoginManager.getInstance().relogin();
            }
        }
    }

    private void incrementReconnectInterval() {
        // Multiplies by CONNECT_TIMES minus 1, so from a start of 3 the counts 2, 3 and 4 give 3,
        // 6 and 18 seconds. A count of 5 gives 72, which is capped to 60, and 60 stays at the cap
        // after that.
        reconnectInterval = reconnectInterval * (CONNECT_TIMES - 1);
        if (reconnectInterval >= MAX_RECONNECT_INTERVAL_SECONDS) {
            reconnectInterval = MAX_RECONNECT_INTERVAL_SECONDS;
        }

    }

    /**
     * 如果是网络状态发生变化,
     * 非程序刚启动时尝试重连
     *
     * @param action
     */
    private void onnNetAction(String action) {
        Logger.d(LOG_TAG, "onnNetAction action:%s", action);
        switch (action) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                Logger.w(LOG_TAG, "onnNetAction#网络状态发生变化!!");
                // A status of "NONE" means nothing has failed since start or destroy, so the
                // broadcast sent when the receiver is registered does not start a reconnect.
                if (!status.equals("NONE")) {
                    Logger.w(LOG_TAG, "onnNetAction#网络状态变化,非程序刚启动时");
                    tryReconnect();
                }
                break;

            case ACTION_RECONNECT:
                // The alarm has fired, so the guard is cleared first to let a failure from this
                // attempt schedule the next alarm.
                isOnSchedule = false;
                tryReconnect();
                break;
        }
    }

    /**
     * Static, but assigned in the instance initializer. The no-argument Handler binds to the
     * Looper of the thread that creates the singleton.
     */
    private static Handler handler = null;
    {
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLER_CHECK_NETWORK:
                        // The network is checked again after delayMillis. If it is back,
                        // scheduleEvent increments CONNECT_TIMES; after an immediate first attempt
                        // this puts it on the alarm path.
                        boolean isNetWorkAvalible = NetworkUtil.isNetWorkAvalible(ctx);
                        if (!isNetWorkAvalible) {
                            Logger.e(LOG_TAG, "handleMessage#网络依旧不可用");
                            triggerEvent("NET_DISABLE");

                        } else {
                            scheduleEvent();
                        }
                        break;
                }
            }
        };
    }

    /**
     * 唤醒锁
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     */
    private void acquireWakeLock()
    {
        try {
            // Acquired only when no lock object exists. The 15000 ms timeout frees the CPU even if
            // no release call follows.
            if (null == wakeLock)
            {
                PowerManager powerManager = (PowerManager)ctx.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.sysazo.im_reconnect_wakelock");
                Logger.i(LOG_TAG, "acquireWakeLock#call acquireWakeLock");
                wakeLock.acquire(15000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 释放电源锁
     */
    private void releaseWakeLock()
    {
        try {
            if (null != wakeLock)
            {
                // 超时后锁已自动释放，仍需清空引用以便下次重新获取
                if (wakeLock.isHeld()) {
                    Logger.i(LOG_TAG, "releaseWakeLock##call releaseWakeLock");
                    wakeLock.release();
                }
                // Clearing the reference is what lets acquireWakeLock create and acquire a new
                // lock next time, including after a timeout release.
                wakeLock = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*********************内部监听事件***************************/
    private IntentFilter buildLocalEventIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // The only local event handled; its "LoginEvent" extra names the login failure.
        intentFilter.addAction("com.brivazo.im.conn.event.LoginEvent");
        return intentFilter;
    }

    private BroadcastReceiver imReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.d(LOG_TAG, "imReceiver#onReceive# action:%s", action);
            switch (action) {
                case "com.brivazo.im.conn.event.LoginEvent":

                    String loginEvent = intent.getStringExtra("LoginEvent");

                    int stereotype = -1;
                    switch (loginEvent) {
                        case "LOGIN_ACQUIRE_TOKEN_FAILED":
                            // 获取token失败
                            stereotype = 0;
                            break;
                        case "LOGIN_AUTH_FAILED":
                            // 登陆auth失败
                            stereotype = 1;
                            break;
                        case "LOGIN_INNER_FAILED":
                            stereotype = 2;
                            break;
                        case "LOGIN_MSG_SERVER_FAILED":
                            stereotype = 3;
                            break;
                        case "LOGIN_CONN_FAILED":
                            stereotype = 4;
                            break;
                        case "LOGIN_CONN_DISCONNECTED":
                            stereotype = 5;
                            break;
                    }
                    // Each of the six named failures leads to scheduleEvent. Any other value
                    // leaves stereotype at -1 and is ignored.
                    switch (stereotype) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            Logger.d(LOG_TAG, "imReceiver#LoginEvent 重连触发条件:%s", loginEvent);
                            scheduleEvent();
                            break;
                    }
                    break;
            }
        }
    };
}
