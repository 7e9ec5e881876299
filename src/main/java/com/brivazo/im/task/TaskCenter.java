/*
 * Queue of pending tasks backed by a lock-free ConcurrentLinkedQueue, so threads can put and get
 * in first-in, first-out order.
 */
package com.brivazo.im.task;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TaskCenter {

	private Queue<ITask>  taskQueue = new ConcurrentLinkedQueue<ITask>();
	
	public TaskCenter() {
		
   }

	
    /**
     * Null is refused with false because ConcurrentLinkedQueue throws NullPointerException on null
     * elements.
     */
    public boolean put(ITask task) {
		
		if (task != null) {
			taskQueue.offer(task);
			return true;
		}
		return false;
	}
	
	/**
	 * Removes and returns the oldest task, or returns null when the queue is empty.
	 */
	public ITask get() {
		
		return taskQueue.poll();
	}
	
	public boolean isEmpty() {
		return taskQueue.isEmpty();
	}
	
	public int getQueueSize() {
		return taskQueue.size();
	}
	
}
