/*
 * Runs one background thread that every 4 seconds scans the shared waiting list of sent actions.
 * Each overdue action with retries left is resubmitted, and an action with none left is reported
 * through its callback's onTimeout. After each scan it asks the login manager to check the login
 * state. startMonitor and stopMonitor flip the isRunning flag that the loop polls, and stopMonitor
 * also interrupts the thread so it can leave its sleep early.
 */
package com.brivazo.im.packet;

import com.brivazo.im.conn.IMLoginManager;
import com.brivazo.im.log.Logger;
import com.brivazo.im.packet.action.Action;
import com.brivazo.im.packet.action.ActionCallback;

import java.util.Map;

public class WaitingListMonitor {
	private static volatile WaitingListMonitor mInstance;
	private final String LOG_TAG = "WaitingListMonitor";
	private volatile boolean isRunning = false;
	private Monitor mMonitor;
	private final int INTERVAL = 4 * 1000; // 4s

	/**
	 * Double-checked locking on the volatile field yields one shared instance even when several
	 * threads make the first call at once.
	 */
	public static WaitingListMonitor getInstance() {
		if (mInstance == null) {
			synchronized (WaitingListMonitor.class) {
				if (mInstance == null) {
					mInstance = new WaitingListMonitor();
				}
			}
		}
		return mInstance;
	}
	
	public synchronized void stopMonitor() {
		Logger.d(LOG_TAG, "stopMonitor  ...start");
		isRunning = false;
		if (mMonitor != null) {
			mMonitor.interrupt();
			mMonitor = null;
		}
		Logger.d(LOG_TAG, "stopMonitor  ...end");
	}

	public synchronized void startMonitor() {
		// The isRunning guard stops repeated starts from creating a second scanning thread.
		if (!isRunning) {
			Logger.d(LOG_TAG, "startMonitor not isRunning");
			isRunning = true;
			mMonitor = new Monitor(runnable);
			mMonitor.start();
		} else {
			Logger.d(LOG_TAG, "startMonitor isRunning Yeah");
		}
	}
	
	private class Monitor extends Thread {

		public Monitor(Runnable runnable) {
			super(runnable);
			super.setName("IM-waiting-list-monitor");
			super.setPriority(Thread.MAX_PRIORITY);// 设置高优先级
		}
	}
	
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				
				while (isRunning) {
					try {
					Map<Integer, Action> mList = SocketMessageQueue.getInstance().getWaitingList();
					long currentTime = System.currentTimeMillis();
					for(Map.Entry<Integer, Action>  entry : mList.entrySet()) {
						Action action = entry.getValue();
						int packetHandle = entry.getKey();
						long start = action.getTimeStamp();
						int inteval = action.getTimeout();
						
						// The comparison is strict: an action stamped at 10000 with a 5000 ms
						// timeout is still waiting at 15000 and expires at 15001.
						if (inteval + start < currentTime) {
							Action action1 = mList.remove(packetHandle);
							// A null result means the entry left the map between the scan and this
							// removal, so it is neither retried nor reported.
							if(action1 == null){
								Logger.w(LOG_TAG, "waitingRunnable##,onTimeOut Action donot exist!");
								continue;
							}
							//action可以重试
							if (action.minusRepeatCountIfFaild() >= 0) {
								SocketMessageQueue.getInstance().submitAndEnqueue(action);
							} else {
								//sendPacket超时
								Logger.e(LOG_TAG, "sendPacket timeOut..,class:%s", action.getPacket().getClass());
								ActionCallback callback = action.getCallback();
								if(callback != null){
									callback.onTimeout(action.getPacket());
								}
							}
						}
					}
					// check login status
					IMLoginManager.getInstance().ensureLoginStatus();
					} catch (RuntimeException e) {
						// Catching runtime errors for each pass keeps one failed scan or login
						// check from ending the loop.
						e.printStackTrace();
					}
					// An interrupt from stopMonitor during this sleep throws InterruptedException,
					// which the outer catch absorbs, so the thread ends.
					Thread.sleep(INTERVAL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	};
}
