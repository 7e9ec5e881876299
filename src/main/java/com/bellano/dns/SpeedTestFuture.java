/*
 * Turns a speed test's callbacks into a blocking call: both callbacks store the outcome and wake
 * waiters on the same monitor that get() waits on until its deadline.
 */
package com.bellano.dns;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Waits for one SpeedTestTask: it is the task's two callbacks, and get() blocks until either was
 * called. A wait that times out cancels the task.
 */
class SpeedTestFuture implements SpeedTestTask.ResponseCallback, SpeedTestTask.ErrorCallback {
	private SpeedTestTask mTask;
	private boolean mDone;
	private SpeedTestResult mResult;
	private Exception mException;

	public static SpeedTestFuture newFuture() {
		return new SpeedTestFuture();
	}

	private SpeedTestFuture() {
	}

	/**
	 * Must be set before a timeout can cancel the task; with none set, a timed-out wait only
	 * throws.
	 */
	public void setTask(SpeedTestTask task) {
		mTask = task;
	}

	public synchronized SpeedTestResult get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		long end = System.currentTimeMillis() + unit.toMillis(timeout);
		// The loop re-checks after each wakeup against a fixed deadline; a timeout of 0 or less
		// fails at once unless the test is already done.
		while (!mDone) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				if (mTask != null) {
					mTask.cancel();
				}
				throw new TimeoutException();
			}
			wait(left);
		}
		// A stored error wins over any stored result.
		if (mException != null) {
			throw new ExecutionException(mException);
		}
		return mResult;
	}

	@Override
	public synchronized void onResponse(SpeedTestResult response) {
		mResult = response;
		mDone = true;
		notifyAll();
	}

	@Override
	public synchronized void onErrorResponse(Exception ex) {
		mException = ex;
		mDone = true;
		notifyAll();
	}
}
