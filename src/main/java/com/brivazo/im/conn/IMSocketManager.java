/*
 * Owns the single TCP connection to the message server and reports its life cycle. onStart
 * registers a SocketEventListener with Network, whose read, connect and close callbacks feed
 * messageReceived, onConnected and onDisconnected. doConnectApi starts a connection to the prior
 * IP and falls back once to the backup IP on an immediate or asynchronous connect failure. Each
 * state change goes through triggerEvent, which records it in mCurrentStatus, posts it as a
 * ConnectEvent and updates the connection record in IMMonitorUtil. Incoming bytes are handed to
 * MessageDispatchCenter only when they come from the current handle.
 */
package com.brivazo.im.conn;

import com.ixronex.mgevent.MGEvent;
import com.brivazo.im.conn.entity.ServerAddrEntity;
import com.brivazo.im.libs.statistics.model.MonitorIMConn;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.MessageDispatchCenter;
import com.brivazo.im.packet.PacketSendMonitor;
import com.brivazo.im.packet.WaitingListMonitor;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.packet.codec.IMByteSendStream;
import com.brivazo.io.Network;
import com.brivazo.io.SocketEventListener;
import com.brivazo.io.support.CloseReasonEnum;
import com.brivazo.io.support.SocketStatusEnum;

public class IMSocketManager extends IMBaseManager{
    private final String LOG_TAG = "SocketManager";
    /**
     * Network handles are compared against this value; -1 means no socket is open or being opened.
     */
    private final int INVALID_HANDLE = -1;

    /**tcp连接状态相关 */
    private int mMsgSocketHandler = -1;
    /**
     * Tells which address the current or last attempt used: monitorTriggerEvent reads it for the
     * reported IP, and onMsgClose reads it to decide between falling back and giving up.
     */
    private volatile boolean mIsMsgPriorIP = true;
    /**
     * Name of the last event passed to triggerEvent; null until the first event, and "NONE" after
     * onDestory.
     */
    private String mCurrentStatus;

    private ServerAddrEntity mMsgAddr;
    private long lastSendTime = 0;
    private long lastReceiveTime = 0;
    private final int needEncrypt = 0;

    private static volatile IMSocketManager mInstance;

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static IMSocketManager getInstance(){
        if(mInstance == null){
            synchronized(IMSocketManager.class){
                if(mInstance == null){
                    mInstance = new IMSocketManager();
                }
            }
        }
        return mInstance;
    }

    private void initNetwork(){
        Network.getInstance().initSetup(new SocketEventListener() {
            @Override
            public void onRead(int i,byte[] bytes,int i1) {
                try {
                    messageReceived(i, bytes, i1);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onClose(int i,int i1) {
                CloseReasonEnum reason = CloseReasonEnum.valueOfJni(i1);
                onDisconnected(i, reason);
            }

            @Override
            public void onConnect(int i) {
                onConnected(i);
            }
        });
    }

    @Override
    public void onStart() {
        try {
            // A second initNetwork is attempted once if the first throws; the monitors start
            // either way.
            initNetwork();
        }catch (Exception e){
            try {
                initNetwork();
            }catch (Exception e1){
                e.printStackTrace();
            }
        }
        WaitingListMonitor.getInstance().startMonitor();
        PacketSendMonitor.getInstance().startMonitor();
    }

    /**
     * 退出
     */
    @Override
    public void onDestory() {
        // The listener is replaced with null before the socket is closed and the fields are reset.
        Network.getInstance().initSetup(null);

        // This posts MSG_SERVER_ACTIVE_CLOSE, so mCurrentStatus is then overwritten with "NONE" on
        // the next lines.
        disconnectMsgServer();
        mMsgSocketHandler = INVALID_HANDLE;
        mIsMsgPriorIP = true;
        mCurrentStatus = "NONE";

        PacketSendMonitor.getInstance().stopMonitor();
        //超时队列
        WaitingListMonitor.getInstance().stopMonitor();

    }

    private synchronized void monitorTriggerEvent(String connectEvent, CloseReasonEnum closeReasonEnum){
        int connType = -1;
        try{
            // Only these four event names map to a record action; any other name, such as
            // MSG_SERVER_ACTIVE_CLOSE, leaves connType at -1 and changes nothing.
            switch (connectEvent) {
                case "CONNECTING_MSG_SERVER":
                    connType = 0;

                    break;
                case "CONNECT_MSG_SERVER_SUCCESS":
                    connType = 1;

                    break;
                case "CONNECT_MSG_SERVER_FAILED":
                    connType = 2;

                    break;
                case "MSG_SERVER_DISCONNECTED":
                    connType = 3;

                    break;
                default:

                    break;
            }
            switch (connType) {
                // Connecting opens a fresh record and stamps its start time, network and the IP
                // chosen by mIsMsgPriorIP, so it must run before doConnPriorMsgIP.
                case 0:
                    IMMonitorUtil.CURRENT_MONITOR_IM_CONN = null;
                    IMMonitorUtil.CURRENT_MONITOR_IM_CONN = new MonitorIMConn();
                    IMMonitorUtil.CURRENT_CONN_START_TIME = System.currentTimeMillis();
                    IMMonitorUtil.CURRENT_MONITOR_IM_CONN.network = IMMonitorUtil.getNetworkDes();
                    if(null != mMsgAddr){
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.im_server_port = "" + mMsgAddr.port;
                        if (mIsMsgPriorIP) {
                            IMMonitorUtil.CURRENT_MONITOR_IM_CONN.im_server_ip = mMsgAddr.priorIP;
                        } else {
                            IMMonitorUtil.CURRENT_MONITOR_IM_CONN.im_server_ip = mMsgAddr.backupIP;
                        }
                    }
                    break;
                case 1:
                    if(null != IMMonitorUtil.CURRENT_MONITOR_IM_CONN){
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.conn_status = 0;
                        // Duration is the time in milliseconds since the CONNECTING record was
                        // opened.
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.duration = (int)(System.currentTimeMillis() - IMMonitorUtil.CURRENT_CONN_START_TIME);
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.error_code = 0;

                        //存储数据
                        IMMonitorUtil.saveMonitorData(IMMonitorUtil.CURRENT_MONITOR_IM_CONN);
                        // The record is cleared after saving, so a later success or failure with
                        // no new CONNECTING event saves nothing.
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN = null;
                    }
                    break;
                case 2:
                    if(null != IMMonitorUtil.CURRENT_MONITOR_IM_CONN){
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.conn_status = 1;
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.duration = (int)(System.currentTimeMillis() - IMMonitorUtil.CURRENT_CONN_START_TIME);
                        // Error codes are the reason's ordinal plus one, so the first enum
                        // constant gives 1 and 0 stays reserved for success. Every FAILED caller
                        // passes a reason; a null would throw here and be caught below.
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN.error_code = closeReasonEnum.ordinal() + 1;

                        //存储数据
                        IMMonitorUtil.saveMonitorData(IMMonitorUtil.CURRENT_MONITOR_IM_CONN);
                        IMMonitorUtil.CURRENT_MONITOR_IM_CONN = null;
                    }
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void triggerEvent(String connectEvent){
        triggerEvent(connectEvent, null);
    }

    /**
     * All event names fall through to the default branch, so every event updates the status, is
     * posted and reaches the monitor.
     */
    private void triggerEvent(String connectEvent, CloseReasonEnum closeReasonEnum){
        mCurrentStatus = connectEvent;

        switch(connectEvent){
            case "CONNECTING_MSG_SERVER":
            case "CONNECT_MSG_SERVER_SUCCESS":
            case "CONNECT_MSG_SERVER_FAILED":
            case "MSG_SERVER_DISCONNECTED":
            default:
                Logger.d(LOG_TAG, "triggerEvent## socket触发事件:%s", connectEvent);
                MGEvent.postEvent(ctx, "com.brivazo.im.conn.event.ConnectEvent", "ConnectEvent", connectEvent);
                monitorTriggerEvent(connectEvent, closeReasonEnum);
                return;
        }
    }

    /**
     * 连接msg服务器
     *
     * @param pLoginAddr 本次连接的服务器地址
     */
    public synchronized void doConnectApi(ServerAddrEntity pLoginAddr){
        // A handle that the native layer reports as connecting or connected blocks a new attempt,
        // and mMsgAddr is left unchanged.
        if(preConnectCheck(mMsgSocketHandler)){
            Logger.e(LOG_TAG, "doConnectApi#doConnectApi when isOnline");
            return;
        }
        mMsgAddr = pLoginAddr;
        connectMsgServer();
    }

    /**
     * 发送数据
     */
    public boolean sendPacket(Packet packet){
        boolean sent = false;

        // The write uses whatever handle is current, including INVALID_HANDLE; only a negative
        // result from Network counts as failure.
        IMByteSendStream dataBuffer = packet.encode();
        byte[] messageByte = dataBuffer.toByteArray();
        int len = messageByte.length;

        int resCode = Network.getInstance().write(mMsgSocketHandler,messageByte,len);
        if(resCode < 0){
            Logger.e(LOG_TAG, "#sendPacket#channel is close!");
        }else{
            sent = true;
            // lastSendTime changes only after a successful write; it stays 0 until the first one.
            lastSendTime = System.currentTimeMillis();
        }
        return sent;
    }

    /**
     * Returns true only when the handle is valid and the native status is NET_STATE_CONNECTING or
     * NET_STATE_CONNECTED. A stale handle in any other state returns false, so the caller
     * reconnects.
     */
    private boolean preConnectCheck(int pHandler){
        boolean result = true;
        if (pHandler != INVALID_HANDLE) {
            Logger.i(LOG_TAG, "#preConnectCheck# -> (sockethandler:%d)", pHandler);
            SocketStatusEnum jniStatus = getJniSocketStatus(pHandler);
            Logger.i(LOG_TAG, "preConnectCheck# 异常链接:%d 状态:%s", pHandler, jniStatus.name());
            switch(jniStatus){
                case NET_STATE_CONNECTING:
                case NET_STATE_CONNECTED:
                    Logger.e(LOG_TAG, "#preConnectCheck# 链接存活状态,不处理");
                    result = true;
                    break;
                default:
                    Logger.e(LOG_TAG, "#preConnectCheck 链接状态关闭，进行重连，处理 ");
                    result = false;
                    break;
            }
        }else{
            result = false;
        }
        return result;
    }

    private void connectMsgServer(){
        // The CONNECTING event is posted once per call; the backup attempt reuses this record.
        triggerEvent("CONNECTING_MSG_SERVER");
        doConnPriorMsgIP();
    }

    private void doConnPriorMsgIP(){
        try {
            mIsMsgPriorIP = true;
            String connIP = mMsgAddr.priorIP;
            int port = mMsgAddr.port;
            Logger.i(LOG_TAG, "doConnPriorMsgIP -> (%s:%d)", connIP, port);
            // doconnect returns a handle at once; success or failure of a valid handle arrives
            // later through onConnect or onClose.
            mMsgSocketHandler = Network.getInstance().doconnect(connIP,port,0);
            if (mMsgSocketHandler == INVALID_HANDLE) {
                Logger.e(LOG_TAG, "doConnPriorMsgIP --sockethandler is INVALID_HANDLE");
                // An immediate failure is only recorded, without posting an event, because the
                // backup attempt still follows.
                monitorTriggerEvent("CONNECT_MSG_SERVER_FAILED", CloseReasonEnum.SOCKET_ERROR_CONN_FAIL);
                doConnBackupMsgIP();
            }
        }catch(Exception e){
            triggerEvent("CONNECT_MSG_SERVER_FAILED",CloseReasonEnum.SOCKET_ERROR_JAVA_EXCEPTION);
            e.printStackTrace();
        }
    }

    private void doConnBackupMsgIP(){
        try {
            mIsMsgPriorIP = false;
            String connIP = mMsgAddr.backupIP;
            int port = mMsgAddr.port;
            Logger.d(LOG_TAG, "doConnBackupLoginIP -> (%s:%d)", connIP, port);
            mMsgSocketHandler = Network.getInstance().doconnect(connIP,port,0);
            if (mMsgSocketHandler == INVALID_HANDLE) {
                Logger.e(LOG_TAG, "doConnBackupLoginIP --sockethandler is INVALID_HANDLE");
                // With no address left, the failure is posted to listeners as well as recorded.
                triggerEvent("CONNECT_MSG_SERVER_FAILED", CloseReasonEnum.SOCKET_ERROR_CONN_FAIL);
            }
        }catch(Exception e){
            triggerEvent("CONNECT_MSG_SERVER_FAILED",CloseReasonEnum.SOCKET_ERROR_JAVA_EXCEPTION);
            e.printStackTrace();
        }
    }

    /**
     * msgServer 主动关闭连接
     */
    public void disconnectMsgServer(){
        Logger.e(LOG_TAG, "disconnectMsgServer# socketHandler:%d",mMsgSocketHandler);
        if(mMsgSocketHandler != INVALID_HANDLE){
            Network.getInstance().close(mMsgSocketHandler);
        }else{
            Logger.e(LOG_TAG, "disconnectMsgServer# 链接已经关闭，INVALID_HANDLE");
        }
        // Because the handle is reset here, a close callback that arrives later fails the handle
        // check in onDisconnected and is only logged.
        mMsgSocketHandler = INVALID_HANDLE;

        triggerEvent("MSG_SERVER_ACTIVE_CLOSE",CloseReasonEnum.SOCKET_ERROR_CLOSE);
    }

    public boolean isOnline(){
        // The handle is set as soon as doconnect returns, so this is true while a connection is
        // still being established.
        return mMsgSocketHandler != INVALID_HANDLE;
    }

    private SocketStatusEnum getJniSocketStatus(int handler){
        SocketStatusEnum socketStatus = SocketStatusEnum.valueOfJni(Network.getInstance().getStatus(handler));
        Logger.d(LOG_TAG, "getJniSocketStatus#getSocketConnect is:%s", socketStatus.name());
        return socketStatus;
    }

    private synchronized void onConnected(int pHandler){
        Logger.d(LOG_TAG, "onConnected#  jni sockethandler:%d",pHandler);
        // A connect callback for any other handle belongs to an abandoned attempt and is passed to
        // handleException.
        if(pHandler == mMsgSocketHandler && mMsgSocketHandler != INVALID_HANDLE){
            Logger.d(LOG_TAG, "onConnected# 成功链接上--消息服务器-->%d", mMsgSocketHandler);
            triggerEvent("CONNECT_MSG_SERVER_SUCCESS");

        }else{
            Logger.e(LOG_TAG, "onConnected# ERROR (异常链接,msg)--(%d,%d)",pHandler,mMsgSocketHandler);
            handleException(pHandler);
        }
    }

    private synchronized void onDisconnected(int pHandler, CloseReasonEnum pReason) {
        Logger.e(LOG_TAG, "onDisconnected#handler:%d,reason:%s",pHandler,pReason.name());
        // Only the current handle's close is handled; others are logged and ignored.
        if(pHandler == mMsgSocketHandler && mMsgSocketHandler != INVALID_HANDLE){
            onMsgClose(pReason);
        }else{
            Logger.e(LOG_TAG, "onDisconnected#[default] ERROR -->(pHandler:%d,msg:%d)", pHandler, mMsgSocketHandler);
        }
    }

    private void onMsgClose(CloseReasonEnum pReason) {
        // The handle is cleared first so isOnline and preConnectCheck see no socket before any
        // fallback opens a new one.
        mMsgSocketHandler = INVALID_HANDLE;
        switch(pReason){
            case SOCKET_ERROR_CONN_TIMEOUT:
            case SOCKET_ERROR_CONN_FAIL:
                // A timeout or failure on the prior IP records that failure and tries the backup;
                // the same reasons on the backup post CONNECT_MSG_SERVER_FAILED. Every other
                // reason counts as a drop of an established link.
                if (mIsMsgPriorIP) {
                    // 主IP失败，改连备用IP
                    monitorTriggerEvent("CONNECT_MSG_SERVER_FAILED",pReason);
                    doConnBackupMsgIP();
                } else {
                    triggerEvent("CONNECT_MSG_SERVER_FAILED", pReason);
                }
                break;
            default:
                triggerEvent("MSG_SERVER_DISCONNECTED", pReason);
                break;
        }
    }

    /**
     * 接受到消息
     *
     */
    private void messageReceived(final int pHandler, final byte[] message,final int len) {
        Logger.d(LOG_TAG, "messageReceived#收到消息:%d", pHandler);
        // The receive time is updated before validation, so rejected or foreign data also
        // refreshes it.
        lastReceiveTime = System.currentTimeMillis();
        try {
            // Locks on the class object, not the instance lock used by onConnected and
            // onDisconnected.
            synchronized (IMSocketManager.class) {
                if (len <= 0||null==message || message.length <= 0) {
                    Logger.e(LOG_TAG, "messageReceived#收到消息异常");
                    return;
                }
                if (pHandler == mMsgSocketHandler) {
                    // Only the first len bytes are copied, so the stream gets exactly the reported
                    // payload; for a 4096-byte buffer with len 120 it gets 120 bytes. A len larger
                    // than the buffer throws and is caught below.
                    byte[] dataBytes = new byte[len];
                    System.arraycopy(message, 0, dataBytes, 0, len);
                    IMByteRecStream recStream = new IMByteRecStream(dataBytes);
                    MessageDispatchCenter.getInstance().onRecvMessage(recStream);
                } else {
                    Logger.e(LOG_TAG, "messageReceived#收到消息异常");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    private void handleException(int pHandler){
        try{
            Logger.e(LOG_TAG, "handleException# 关闭异常链接:%d",pHandler);
            {
                SocketStatusEnum jniStatus = getJniSocketStatus(pHandler);
                Logger.e(LOG_TAG, "handleException# 异常链接:%d 状态:%s",pHandler,jniStatus.name());
                // Only sockets still connecting or connected are closed; one already closed or in
                // error is left alone.
                switch(jniStatus){
                    case NET_STATE_CONNECTING:
                    case NET_STATE_CONNECTED:
                        Network.getInstance().close(pHandler);
                        break;
                    default:
                        break;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public long getLastReceiveTime() {
        return lastReceiveTime;
    }

    public String getCurrentStatus(){
        return mCurrentStatus;
    }
}
