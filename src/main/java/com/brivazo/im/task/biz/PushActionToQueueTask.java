package com.brivazo.im.task.biz;

import com.brivazo.im.packet.SocketMessageQueue;
import com.brivazo.im.packet.action.Action;
import com.brivazo.im.packet.action.ActionCallback;
import com.brivazo.im.packet.base.Packet;
import com.brivazo.im.task.MAsyncTask;

/**
 * Puts a packet on the send queue with the default reply timeout and no repeat. A null packet (one the
 * distinguisher could not make) is dropped.
 */
public class PushActionToQueueTask extends MAsyncTask {
    private final Packet packet;
    private final ActionCallback callback;

    public PushActionToQueueTask(Packet packet, ActionCallback callback) {
        this.packet = packet;
        this.callback = callback;
    }

    @Override
    public int getTaskType() {
        return 1;
    }

    @Override
    public Object doTask() {
        if (packet == null || packet.getRequest() == null) {
            return null;
        }
        Action action = new Action.Builder().setPacket(packet).setCallback(callback).build();
        SocketMessageQueue.getInstance().submitAndEnqueue(action);
        return action;
    }
}
