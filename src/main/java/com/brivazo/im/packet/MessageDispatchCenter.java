package com.brivazo.im.packet;

import android.os.Handler;
import android.os.Message;

import com.brivazo.im.biz.MessageHelper;
import com.brivazo.im.biz.UnreadMsgNotify;
import com.brivazo.im.conn.IMHeartbeatManager;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.action.Action;
import com.brivazo.im.packet.base.Header;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.packet.biz.RecvMessagePacket;
import com.brivazo.im.packet.codec.IMByteRecStream;
import com.brivazo.im.task.TaskManager;
import com.brivazo.im.task.biz.PushActionToQueueTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each received frame. A reply to a waiting request (same sequence number) goes to the request's
 * callback, or when it has none, to the handlers registered for its type; a push is decoded by its ids and
 * handled here (heartbeat, online message with its receive ack, offline messages) and then posted to the
 * handlers registered for its type. A type is service id * 1000 + command id.
 */
public class MessageDispatchCenter {
    private static final String TAG = "MessageDispatchCenter";
    private static final MessageDispatchCenter INSTANCE = new MessageDispatchCenter();

    private static final class Registration {
        final Handler handler;
        final int[] whats;

        Registration(Handler handler, int[] whats) {
            this.handler = handler;
            this.whats = whats;
        }
    }

    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final Map<String, Handler> stateHandlers = new ConcurrentHashMap<>();

    public static MessageDispatchCenter getInstance() {
        return INSTANCE;
    }

    public void register(Handler handler, String key, int... what) {
        if (handler != null && key != null) {
            registrations.put(key, new Registration(handler, what == null ? new int[0] : what.clone()));
        }
    }

    public void unRegister(String key) {
        if (key != null) {
            registrations.remove(key);
            stateHandlers.remove(key);
        }
    }

    /** The handler gets every message state change sent through {@link #sendMessage}. */
    public void registerReceiveMessageState(Handler handler, String key) {
        if (handler != null && key != null) {
            stateHandlers.put(key, handler);
        }
    }

    /** Posts a message state change (such as 9 timed out or 110 failed) to the state handlers and to those registered for it. */
    public void sendMessage(int what, Object obj) {
        for (Handler h : stateHandlers.values()) {
            h.sendMessage(h.obtainMessage(what, obj));
        }
        post(what, obj);
    }

    public void clearRegisterInfo() {
        registrations.clear();
        stateHandlers.clear();
    }

    private void post(int what, Object obj) {
        for (Registration r : registrations.values()) {
            for (int w : r.whats) {
                if (w == what) {
                    r.handler.sendMessage(r.handler.obtainMessage(what, obj));
                    break;
                }
            }
        }
    }

    public void onRecvMessage(IMByteRecStream stream) {
        Header header = new Header();
        stream.mark(0);
        header.decode(stream);
        stream.reset();
        int sid = header.getServiceId();
        int cid = header.getCommandId();
        int what = sid * 1000 + cid;

        SocketMessageQueue queue = SocketMessageQueue.getInstance();
        Action action = queue.findWaiting(header.getSeqNO());
        if (action != null) {
            Packet packet = action.getPacket();
            packet.decode(stream);
            if (packet.getResponse() != null && queue.takeWaiting(header.getSeqNO(), action)) {
                IMMonitorUtil.savePactketData(action, IMMonitorUtil.PacketType.SEND_Y_ACK);
                if (action.getCallback() != null) {
                    action.getCallback().onSuccess(packet);
                } else if (what == 4009) {
                    post(what, MessageHelper.getInstance().handlerUnreadMessageData(packet));
                    UnreadMsgNotify.getInstance().doNotify(21);
                } else {
                    post(what, packet);
                }
                return;
            }
            stream.reset();
        }

        Packet packet = PacketDistinguisher.make(sid, cid, null, false);
        if (packet == null) {
            Logger.w(TAG, "onRecvMessage# dropped sid:%d cid:%d seq:%d", sid, cid, header.getSeqNO());
            return;
        }
        packet.decode(stream);
        if (packet.getResponse() == null) {
            Logger.w(TAG, "onRecvMessage# undecodable sid:%d cid:%d", sid, cid);
            return;
        }
        IMMonitorUtil.savePactketData(new Action.Builder().setPacket(packet).build(), IMMonitorUtil.PacketType.RECEIVE_ONLY);
        switch (what) {
            case 7001:
                IMHeartbeatManager.getInstance().onRecHeartBeat();
                return;
            case 4001: {
                RecvMessagePacket.RecvMesageResponse response = (RecvMessagePacket.RecvMesageResponse) packet.getResponse();
                String fromId = response.getMsgSpliteResult().getMsgList().isEmpty() ? null
                        : response.getMsgSpliteResult().getMsgList().first().getMsgFromUserId();
                Packet ack = PacketDistinguisher.make(4, 2, new Object[]{header.getSeqNO(), fromId}, true);
                TaskManager.getInstance().trigger(new PushActionToQueueTask(ack, null));
                String sessionId = MessageHelper.getInstance().handlerOnlineMessageData(packet);
                post(what, sessionId);
                UnreadMsgNotify.getInstance().doNotify(21);
                return;
            }
            default:
                post(what, packet);
        }
    }
}
