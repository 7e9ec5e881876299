package com.brivazo.im.packet;

import com.brivazo.im.packet.action.Action;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The actions waiting to be sent (taken by PacketSendMonitor) and the sent ones waiting for their reply, by
 * sequence number (checked by WaitingListMonitor, taken by MessageDispatchCenter). An action taken for sending is
 * in flight until it is put on the waiting list, so a reply that comes back before that still finds it; moving it
 * there, finding it and taking it off for its reply exclude each other.
 */
public class SocketMessageQueue {
    private static final SocketMessageQueue INSTANCE = new SocketMessageQueue();

    private final Queue<Action> queue = new ConcurrentLinkedQueue<>();
    private final Map<Integer, Action> waitingList = new ConcurrentHashMap<>();
    private final Map<Integer, Action> inFlight = new ConcurrentHashMap<>();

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
        Action action = queue.poll();
        if (action != null && action.getPacket() != null && action.getPacket().getRequest() != null
                && action.getPacket().getRequest().getHeader() != null) {
            inFlight.put(action.getSequenceNo(), action);
        }
        return action;
    }

    public int getQueueSize() {
        return queue.size();
    }

    /** Its reply timeout counts from now; an action whose reply came already is not put there. */
    public synchronized void add2WaitingList(Action action) {
        action.refreshTimeStamp();
        if (inFlight.remove(action.getSequenceNo(), action)) {
            waitingList.put(action.getSequenceNo(), action);
        }
    }

    /** The sent action with this sequence number that waits for its reply, or null. */
    synchronized Action findWaiting(int seq) {
        Action action = waitingList.get(seq);
        return action != null ? action : inFlight.get(seq);
    }

    /** Takes the action off the lists once its reply came; false when it was taken already. */
    synchronized boolean takeWaiting(int seq, Action action) {
        return waitingList.remove(seq, action) | inFlight.remove(seq, action);
    }

    public Map<Integer, Action> getWaitingList() {
        return waitingList;
    }

    public void clear() {
        queue.clear();
        waitingList.clear();
        inFlight.clear();
    }

    public void clearActionQueue() {
        queue.clear();
    }
}
