/*
 * Keeps the message-server connection alive with a wakeup alarm that fires a private broadcast,
 * then compares the socket's last send and receive times. onLoginOn registers the receiver and
 * schedules the first alarm. Each broadcast runs checkAlive, which either disconnects and posts
 * LOGIN_CONN_DISCONNECTED when nothing was received for 110 s, or sends a heartbeat if nothing was
 * sent for 85 s and books the next alarm. onDestory unregisters the receiver and cancels the
 * alarm. The isStartHearBeat flag and the cached PendingIntent are shared by these paths, and ctx
 * must be set through onStartIMManager before onLoginOn.
 */
package com.brivazo.im.conn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.ixronex.mgevent.MGEvent;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.HeartBeatPacket;

public class IMHeartbeatManager extends IMBaseManager {
    /**
     * Action of the alarm broadcast; the same string feeds both the IntentFilter and the
     * PendingIntent's Intent, so the receiver matches the alarm.
     */
    private static final String ACTION_SENDING_HEARTBEAT = "com.sysazo.im.conn.HeartBeatManager";

    /**
     * A heartbeat is sent once no data has gone out for 85,000 ms.
     */
    private static final int HEARTBEAT_INTERVAL = 85 * 1000;

    /**
     * Server silence this long (110,000 ms) counts as a dead link; the same value is the alarm
     * delay and the window length.
     */
    private static final int ALIVE_MAX_INTERVAL = 110 * 1000;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile IMHeartbeatManager mInstance;

    private final String LOG_TAG = "IMHeartbeatManager";

    /**
     * True between a successful startHeartBeat and stopHeartBeat; it gates the receiver and makes
     * repeated start or stop calls return early.
     */
    private volatile boolean isStartHearBeat = false;

    private PendingIntent pendingIntent;

    private PowerManager.WakeLock wakeLock;

    private BroadcastReceiver heartBeatRecevice = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.w(LOG_TAG, "heartBeatRecevice action: %s", action);
            // Only the heartbeat action is handled, and alarms arriving while the flag is false
            // are logged and dropped.
            if (action.equals(ACTION_SENDING_HEARTBEAT)) {
                if (isStartHearBeat) {
                    checkAlive();
                } else {
                    Logger.w(LOG_TAG, "onReceive#心跳包已经取消");
                }
            }
        }
    };

    public IMHeartbeatManager() {
    }

    public static IMHeartbeatManager getInstance() {
        if (mInstance == null) {
            synchronized (IMHeartbeatManager.class) {
                if (mInstance == null) {
                    mInstance = new IMHeartbeatManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestory() {
        stopHeartBeat();
    }

    public void onLoginOn() {
        startHeartBeat();
    }

    /**
     * 收到心跳包
     */
    public void onRecHeartBeat() {
        // Replies to a server heartbeat only if this side has been idle: a last send 90 s ago
        // gives 90,000 ≥ 85,000 and a packet goes out, while a last send 10 s ago sends nothing.
        synchronized (IMHeartbeatManager.class) {
            long sendTime = IMSocketManager.getInstance().getLastSendTime();
            long currentTime = System.currentTimeMillis();
            if ((currentTime - sendTime) >= HEARTBEAT_INTERVAL) {
                Logger.d(LOG_TAG,
                        "onRecHeartBeat# send heartBeat,(currentTime:%d,sendTime:%d)",
                        currentTime, sendTime);
                sendHeartBeatPacket();
            }
        }
    }

    private void triggerEvent(String loginEvent) {
        Logger.w(LOG_TAG, "triggerEvent loginEvent,%s", loginEvent);
        // Posts the status string under the LoginEvent name using the stored context.
        MGEvent.postEvent(this.ctx, "com.brivazo.im.conn.event.LoginEvent",
                "LoginEvent", loginEvent);
    }

    /**
     * 开启心跳包
     */
    private synchronized void startHeartBeat() {
        try {
            // Prevents registering the receiver and booking an alarm a second time.
            if (isStartHearBeat) {
                Logger.e(LOG_TAG, "startHeartBeat# is already starting");
                return;
            }
            Logger.d(LOG_TAG, "startHeartBeat... start");
            // 注册广播接收者
            IntentFilter fileter = new IntentFilter();
            fileter.addAction(ACTION_SENDING_HEARTBEAT);
            ctx.registerReceiver(heartBeatRecevice, fileter);
            // 启动第一次检测
            scheduleHeartbeat();
            // The flag is set last, so if registerReceiver throws it stays false and a later
            // onLoginOn can try again.
            isStartHearBeat = true;
            Logger.d(LOG_TAG, "startHeartBeat... end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消心跳包
     */
    private synchronized void stopHeartBeat() {
        try {
            // Returning when not started avoids calling unregisterReceiver on a receiver that was
            // never registered, which Android rejects with an exception.
            if (!isStartHearBeat) {
                Logger.e(LOG_TAG, "stopHeartBeat#pendingIntent is null");
                return;
            }
            Logger.d(LOG_TAG, "stopHeartBeat ... start");
            ctx.unregisterReceiver(heartBeatRecevice);
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            // Dropping the PendingIntent makes the next start build a fresh one.
            pendingIntent = null;
            isStartHearBeat = false;
            Logger.d(LOG_TAG, "stopHeartBeat ... end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启一个定时心跳包任务
     */
    private void scheduleHeartbeat() {
        try {
            // The PendingIntent is built once and reused for every reschedule; FLAG_CANCEL_CURRENT
            // replaces any earlier one with the same action.
            if (pendingIntent == null) {
                Intent intent = new Intent(ACTION_SENDING_HEARTBEAT);
                pendingIntent = PendingIntent.getBroadcast(ctx, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);// 创建PendingIntent对象

                if (pendingIntent == null) {
                    return;
                }
            }
            Logger.w(LOG_TAG, "scheduleHeartbeat## next heartBeat schedule.");
            AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            // Each call books a single alarm, so checks continue only as long as checkAlive keeps
            // calling this method.
            long next = now + ALIVE_MAX_INTERVAL;

            // From API 19 set() is inexact, so setWindow is used; with next = now + 110 s and a
            // 110 s window, the alarm fires between 110 s and 220 s from now.
            if (Build.VERSION.SDK_INT >= 19) {
                am.setWindow(AlarmManager.RTC_WAKEUP, next, ALIVE_MAX_INTERVAL, pendingIntent);
            } else {
                am.set(AlarmManager.RTC_WAKEUP, next, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测是否活着
     */
    private void checkAlive() {
        // While a login is in progress the timestamps are not checked.
        if (IMLoginManager.getInstance().isLogining()) {
            Logger.i(LOG_TAG,
                    "checkAlive##IMLoginManager isLogining...direct schedule");
        } else {
            Logger.d(LOG_TAG, "checkAlive##not logining,normal checkAlive");
            long sendTime = IMSocketManager.getInstance().getLastSendTime();// 得到最后发送数据的时间
            long recTime = IMSocketManager.getInstance().getLastReceiveTime();
            long currentTime = System.currentTimeMillis();
            Logger.d(LOG_TAG,
                    "时间点:sendTime:%d,recTime:%d,currentTime:%d", sendTime,
                    recTime, currentTime);
            long recDiff = (currentTime - recTime);
            long sendDiff = (currentTime - sendTime);
            Logger.d(LOG_TAG, "时间点间隔:recDiff:%d,sendDiff:%d",
                    recDiff, sendDiff);
            // Example: a last receive 120 s ago gives recDiff 120,000 ≥ 110,000, so the socket is
            // dropped and this branch books no next check; a receive 30 s ago with a send 90 s ago
            // sends a heartbeat and reschedules.
            if (recDiff >= ALIVE_MAX_INTERVAL) {
                Logger.e(LOG_TAG,
                        "checkAlive#服务端已经2分钟之内没有数据包,断线重连");
                IMSocketManager.getInstance().disconnectMsgServer();
                triggerEvent("LOGIN_CONN_DISCONNECTED");
            } else {
                if (sendDiff >= HEARTBEAT_INTERVAL) {// 发送心跳包
                    sendHeartBeatPacket();
                }
                // 安排下一次检测
                scheduleHeartbeat();
            }
        }
    }

    /**
     * 发送心跳包
     */
    private void sendHeartBeatPacket() {
        // The wake lock keeps the CPU running while the packet is written; exceptions below are
        // caught, so releaseWakeLock is reached afterwards.
        acquireWakeLock();
        try {

            Logger.e(LOG_TAG, "sendHeartBeatPacket# send hearBeat");
            Packet<HeartBeatPacket.HeartBeatResponse> packet = new HeartBeatPacket(false);
            boolean isSendOk = IMSocketManager.getInstance().sendPacket(packet);
            // A false return and a thrown exception are handled alike: disconnect and announce
            // LOGIN_CONN_DISCONNECTED.
            if (!isSendOk) {
                Logger.e(LOG_TAG,
                        "sendHeartBeatPacket#发送心跳包失败，尝试重连");
                IMSocketManager.getInstance().disconnectMsgServer();
                triggerEvent("LOGIN_CONN_DISCONNECTED");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                IMSocketManager.getInstance().disconnectMsgServer();
                triggerEvent("LOGIN_CONN_DISCONNECTED");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        releaseWakeLock();
    }

    /**
     * 获取唤醒锁，发送数据包期间保持 CPU 运行，最长 5 秒
     */
    private void acquireWakeLock() {
        try {
            // A lock is created only when none is kept; acquire(5000) makes Android free it after
            // 5 s even if releaseWakeLock is never reached.
            if (wakeLock == null) {
                PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.sysazo.im_heartbeat_wakelock");
                Logger.i(LOG_TAG, "acquireWakeLock#call acquireWakeLock");
                wakeLock.acquire(5000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放唤醒锁，发送数据完毕后调用
     */
    private void releaseWakeLock() {
        try {
            // The isHeld check skips release once the 5 s timeout has already freed the lock,
            // since releasing an unheld lock throws.
            if (wakeLock != null && wakeLock.isHeld()) {
                Logger.i(LOG_TAG, "releaseWakeLock##call releaseWakeLock");
                wakeLock.release();
                // Clearing the field lets the next send create and acquire a new lock.
                wakeLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
