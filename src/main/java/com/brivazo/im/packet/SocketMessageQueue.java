package com.brivazo.im.packet;

import com.brivazo.im.packet.action.Action;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The actions waiting to be sent (taken by PacketSendMonitor) and the sent ones waiting for their reply, by
 * sequence number (checked by WaitingListMonitor, taken by MessageDispatchCenter).
 */
public class SocketMessageQueue {
    private static final SocketMessageQueue INSTANCE = new SocketMessageQueue();

    private final Queue<Action> queue = new ConcurrentLinkedQueue<>();
    private final Map<Integer, Action> waitingList = new ConcurrentHashMap<>();

    public static SocketMessageQueue getInstance() {
        return INSTANCE;
    }

    public void submitAndEnqueue(Action action) {
        if (action == null) {
            return;
        }
        action.refreshTimeStamp();
        queue.offer(action);
        PacketSendMonitor.getInstance().triggerDetection();
    }

    public Action pull() {
        return queue.poll();
    }

    public int getQueueSize() {
        return queue.size();
    }

    /** Its reply timeout counts from now. */
    public void add2WaitingList(Action action) {
        action.refreshTimeStamp();
        waitingList.put(action.getSequenceNo(), action);
    }

    public Map<Integer, Action> getWaitingList() {
        return waitingList;
    }

    public void clear() {
        queue.clear();
        waitingList.clear();
    }

    public void clearActionQueue() {
        queue.clear();
    }
}
