/*
 * Runs one background thread that takes queued send actions from SocketMessageQueue and writes
 * their packets through IMSocketManager. The thread sleeps on a condition while the queue is
 * empty; producers wake it with triggerDetection, which must come after the enqueue so the worker
 * sees a non-zero size. Failed sends go to the action's callback, successful ones that need
 * monitoring move to the queue's waiting list, and some others are recorded for statistics.
 * startMonitor and stopMonitor are synchronized and, together with isRunning, keep at most one
 * worker thread registered at a time.
 */
package com.brivazo.im.packet;

import com.brivazo.im.conn.IMSocketManager;
import com.brivazo.im.libs.statistics.utils.IMMonitorUtil;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.action.Action;
import com.brivazo.im.packet.action.ActionCallback;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * packet 简单发送
 */
public class PacketSendMonitor {
    private final String LOG_TAG = "PacketSendMonitor";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile PacketSendMonitor mInstance ;
    /**
     * Read by the worker loop on each pass; clearing it ends the loop after the current action.
     */
    private volatile boolean isRunning = false;
    private Monitor mMonitor;
    
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * Signalled by triggerDetection and awaited by the worker only while the queue is empty.
     */
    private Condition detectionLock = lock.newCondition();
    
    private PacketSendMonitor(){       
    }
    
    public static PacketSendMonitor getInstance(){
        if(mInstance == null){
            synchronized (PacketSendMonitor.class){  
                if(mInstance == null){  
                    mInstance = new PacketSendMonitor();  
                }  
            }  
        }
        return mInstance;
    }

    /**
     * Interrupting wakes a worker blocked in await, and its InterruptedException lands in the
     * catch of the run method.
     */
    public synchronized void stopMonitor() {
        Logger.d(LOG_TAG, "stopMonitor ....start");
        isRunning = false;
        if(mMonitor != null){
            mMonitor.interrupt();
            mMonitor = null;
        }
        Logger.d(LOG_TAG, "stopMonitor ....end");
    }

    /**
     * A second call while already running only logs a warning.
     */
    public synchronized void startMonitor() {
        if(!isRunning){
            Logger.d(LOG_TAG, "startMonitor#PacketSendMonitor not isRunning");
            isRunning=true;
            mMonitor = new Monitor(monitorRunable);
            mMonitor.start();
        }else{
            Logger.w(LOG_TAG, "startMonitor#PacketSendMonitor isRunning Yeah");
        }
    }
    
    Runnable monitorRunable = new Runnable() {
        public void run() {
            try {
                while (isRunning) {
                    lock.lock();
                    // Checked under the same lock that triggerDetection takes, so a signal sent
                    // after an enqueue cannot slip in between this check and await. Because this
                    // is an if and not a loop, a wakeup can reach pull with nothing queued, and a
                    // null action is then skipped below.
                    if (SocketMessageQueue.getInstance().getQueueSize()<=0){
                        detectionLock.await();
                    }
                    lock.unlock();
                    Action action = SocketMessageQueue.getInstance().pull();
                    if (action != null
                            && action.getPacket() != null
                            && action.getPacket().getRequest() != null
                            && action.getPacket().getRequest().getHeader() != null) {

                        int sid = action.getPacket().getRequest().getHeader().getServiceId();
                        int cid = action.getPacket().getRequest().getHeader().getCommandId();
                        boolean bSuccess;
                        try {
                            bSuccess = IMSocketManager.getInstance().sendPacket(
                                    action.getPacket());
                        } catch (RuntimeException e) {
                            // A packet that fails to encode counts as a failed send.
                            e.printStackTrace();
                            bSuccess = false;
                        }
                        // A failed action is neither retried nor kept; only its callback learns of
                        // the failure.
                        if (!bSuccess) {
                            Logger.d(LOG_TAG, "monitorRunable# 发送数据包失败 sid:%d,cid:%d", sid,
                                    cid);
                            ActionCallback callback = action.getCallback();
                            if (callback != null) {
                                callback.onFaild(action.getPacket());
                            }
                            continue;
                        }
                        Logger.d(LOG_TAG, "monitorRunable# 发送数据包成功 sid:%d,cid:%d", sid, cid);
                        
                        // Packets for service 7 command 1 are never put in the waiting list.
                        if(!(sid==7&&cid==1)){
                            if(action.getPacket().getNeedMonitor()){                      
                                Logger.d(LOG_TAG, "monitorRunable#push an action into waiting list :seqNo = %d",action.getSequenceNo());
                                SocketMessageQueue.getInstance().add2WaitingList(action);
                            }
                        }

                        // 统计用
                        if (!action.getPacket().getNeedMonitor()  
                                && action.getPacket().getRequest().getHeader()
                                        .getServiceId() != 9
                                && action.getPacket().getRequest().getHeader()
                                        .getServiceId() != 7) {
                            IMMonitorUtil.savePactketData(action,
                                    IMMonitorUtil.PacketType.SEND_N_ACK);
                        }
                    }
                }
            } catch (Exception e) {
                // Only the thread that is still registered clears the state, so after stopMonitor
                // nulls mMonitor, or once a newer thread has started, an older thread's exit
                // changes nothing.
                synchronized (PacketSendMonitor.this) {
                    if (mMonitor == Thread.currentThread()) {
                        isRunning = false;
                        mMonitor = null;
                    }
                }
                e.printStackTrace();
            }finally {
                // After an interrupt during await the worker holds the lock again, so it is
                // released here.
                if (lock.isLocked()) {
                    Logger.w(LOG_TAG,"monitorRunable finally isLocked, unlock ...");
                    lock.unlock();
                }
            }
        }
    };
    
    
    public void triggerDetection() {
        lock.lock();
        try {
            Logger.d(LOG_TAG,"PacketSendMonitor#triggerDetection ...");
            detectionLock.signal();
        }finally {
            if (lock.isLocked()) {
                Logger.d(LOG_TAG,"monitorRunable finally isLocked, unlock ...");
                lock.unlock();
            }
        }      
    }
    
    private class Monitor extends Thread {
        public Monitor(Runnable runnable) {
            super(runnable);
            setName("im-packet-send-monitor");
            setPriority(Thread.MAX_PRIORITY); // 10 max -> min 1
        }
    }
}
