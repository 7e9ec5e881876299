/*
 * Process-wide singleton with two lists guarded by the instance lock. toSend holds messages
 * waiting to be sent or resent, and sending holds messages on the wire; each list is deduplicated
 * by message id plus session id. A main-looper handler receives the outcomes. An ack removes the
 * message from both lists and stores the server id and time. A failure moves it back into toSend
 * and marks it failed. A reconnect resends every waiting session. Resending takes messages out of
 * toSend under the lock and calls MessageHelper outside it.
 */
package com.brivazo.im.biz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivazo.im.app.APPEntrance;
import com.brivazo.im.config.HandlerConstant;
import com.brivazo.im.data.DatabaseHelper;
import com.brivazo.im.entity.AudioMessage;
import com.brivazo.im.entity.BaseMessage;
import com.brivazo.im.entity.ImageMessage;
import com.brivazo.im.packet.biz.SendMessagePacket;
import com.brivazo.im.ui.activity.MessageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * Keeps the messages to send (new or failed, by session) and the ones on the wire. A send ack (4002) marks the
 * message sent under the id the server gave it; a failure (9 timed out, 110 offline) marks it failed and keeps it
 * for the next resend, which happens when the connection is back (19) or a chat asks for it.
 */
public class ResendHelper {
    private static final ResendHelper INSTANCE = new ResendHelper();

    private final List<BaseMessage> toSend = new ArrayList<>();
    private final List<BaseMessage> sending = new ArrayList<>();
    /**
     * Runs on the main thread, so onAck, onFailed and resendAll never overlap each other, though
     * the public methods can still be called from any thread.
     */
    private final Handler msgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The ack arrives with the packet as obj; the two failure codes arrive with the
                // message itself.
                case 4002:
                    onAck(msg.obj);
                    break;
                case HandlerConstant.HANDLER_MSG_SEND_TIMEOUNT:
                case HandlerConstant.HANDLER_MSG_SEND_FAILED:
                    onFailed(msg.what, (BaseMessage) msg.obj);
                    break;
                case HandlerConstant.HANDLER_NET_STATE_CONNECTED:
                    resendAll();
                    break;
                default:
                    break;
            }
        }
    };

    public static ResendHelper getInstance() {
        return INSTANCE;
    }

    public Handler getMsgHandler() {
        return msgHandler;
    }

    public synchronized void addSendMessage(BaseMessage message) {
        // A message already waiting with the same id and session is not added a second time.
        if (message != null && !contains(toSend, message.getMsgId(), message.getSessionId())) {
            toSend.add(message);
        }
    }

    public synchronized void addSendMessage(TreeSet<BaseMessage> messages) {
        if (messages != null) {
            for (BaseMessage m : messages) {
                addSendMessage(m);
            }
        }
    }

    public synchronized void addSendingMessage(BaseMessage message) {
        if (message != null && !contains(sending, message.getMsgId(), message.getSessionId())) {
            sending.add(message);
        }
    }

    public synchronized boolean isSendingListContainsMsg(int msgId, String sessionId) {
        return contains(sending, msgId, sessionId);
    }

    /**
     * Any message of the session on the wire counts; a null sessionId matches nothing.
     */
    public synchronized boolean isSendingListContainsMsg(String sessionId) {
        for (BaseMessage m : sending) {
            if (sessionId != null && sessionId.equals(m.getSessionId())) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isResenderContainsMessage(String sessionId) {
        for (BaseMessage m : toSend) {
            if (sessionId != null && sessionId.equals(m.getSessionId())) {
                return true;
            }
        }
        return false;
    }

    /** Sends the session's waiting messages. */
    public void resendMessage(Context context, String sessionId) {
        List<BaseMessage> due = new ArrayList<>();
        // Matching messages leave toSend under the lock, so a concurrent resend of the same
        // session cannot pick them up twice; the sends run after the lock is released.
        synchronized (this) {
            for (Iterator<BaseMessage> it = toSend.iterator(); it.hasNext(); ) {
                BaseMessage m = it.next();
                if (sessionId != null && sessionId.equals(m.getSessionId())) {
                    it.remove();
                    due.add(m);
                }
            }
        }
        for (BaseMessage m : due) {
            // The resend path is chosen by runtime type, and each MessageHelper sender gets the
            // final false; audio also passes its stored file path and play time.
            if (m instanceof ImageMessage) {
                MessageHelper.getInstance().sendImageMessage(context, (ImageMessage) m, false);
            } else if (m instanceof AudioMessage) {
                AudioMessage audio = (AudioMessage) m;
                MessageHelper.getInstance().sendAudioMessage(context, audio, audio.getSavePath(), audio.getPlayTime(), false);
            } else {
                MessageHelper.getInstance().sendTextMessage(context, m, false);
            }
        }
    }

    public synchronized void clearMessages() {
        toSend.clear();
        sending.clear();
    }

    private void resendAll() {
        List<String> sessions = new ArrayList<>();
        // Each session id is collected once; for example messages in sessions [a, a, b] give [a,
        // b], and each of these is resent through resendMessage.
        synchronized (this) {
            for (BaseMessage m : toSend) {
                if (!sessions.contains(m.getSessionId())) {
                    sessions.add(m.getSessionId());
                }
            }
        }
        Context context = APPEntrance.getInstance().getContext();
        for (String sessionId : sessions) {
            resendMessage(context, sessionId);
        }
    }

    private void onAck(Object obj) {
        if (!(obj instanceof SendMessagePacket)) {
            return;
        }
        SendMessagePacket packet = (SendMessagePacket) obj;
        SendMessagePacket.SendMessageAckResponse response = packet.getResponse();
        BaseMessage message = ((SendMessagePacket.SendMessageRequest) packet.getRequest()).getMsgInfo();
        if (response == null || message == null) {
            return;
        }
        // The ack header's sequence number serves as the local message id, so it is what finds the
        // message in the lists and in the database.
        int localId = response.getHeader().getSeqNO();
        remove(localId, message.getSessionId());
        // The row is rewritten from the local id to the server id and time, with load state 2.
        DatabaseHelper.getInstance().updateMsgIDTime(localId, response.getMsgId(), 2, response.getServerTime(),
                message.getSessionId());
    }

    private void onFailed(int what, BaseMessage message) {
        if (message == null) {
            return;
        }
        // The message leaves the wire list and is marked state 3 in memory and in the database. It
        // then goes back to toSend for the next resend, and the chat gets the original failure
        // code.
        remove(message.getMsgId(), message.getSessionId());
        message.setMsgLoadState(3);
        DatabaseHelper.getInstance().updateMessageState(message.getMsgId(), message.getSessionId(), 3);
        addSendMessage(message);
        Handler ui = MessageActivity.getUiHandler();
        if (ui != null) {
            ui.sendMessage(ui.obtainMessage(what, message));
        }
    }

    /** Takes the message off the wire list, and off the waiting list when it was sent from elsewhere (a resend). */
    private synchronized void remove(int msgId, String sessionId) {
        // Both lists are scanned, so a message found in both is removed from both.
        for (List<BaseMessage> list : new List[]{sending, toSend}) {
            for (Iterator<BaseMessage> it = list.iterator(); it.hasNext(); ) {
                BaseMessage m = it.next();
                if (m.getMsgId() == msgId && sessionId != null && sessionId.equals(m.getSessionId())) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Callers hold the lock. A match needs an equal id and a non-null equal session; for example
     * id 5 in session s matches only id 5 in s.
     */
    private static boolean contains(List<BaseMessage> list, int msgId, String sessionId) {
        for (BaseMessage m : list) {
            if (m.getMsgId() == msgId && sessionId != null && sessionId.equals(m.getSessionId())) {
                return true;
            }
        }
        return false;
    }
}
