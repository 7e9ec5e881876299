/*
 * Runs an ITask on a pool thread and reports the outcome to a RequestListener on the Android main
 * thread. run executes the task and records any thrown exception. It then posts a main-thread step
 * that calls exactly one of onCancel, onReuslt or onError.
 */
package com.brivazo.webcontainer4android.core.asyn;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;

public class Request implements Runnable {
	private static final String TAG = "Request";

	private Handler handler = new Handler(Looper.getMainLooper());
	private RequestListener requestListener;
	private ITask task;
	private Exception e;
	private boolean isCancel;

	public Request(RequestListener requestListener, ITask task) {
		super();
		this.requestListener = requestListener;
		this.task = task;
	}

	@Override
	public void run() {
		Object o = null;
		try {
			o = this.task.execute();
		} catch (InvocationTargetException e) {
			Log.e(TAG, e.getMessage(), e);
			this.e = e;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			this.e = e;
		}

		// Runs even after an exception, so the listener is always notified once.
		onEnd(o);
	}

	public void cancel() {
		isCancel = true;
	}

	/**
	 * The cancel flag is read when the posted runnable runs on the main thread, so cancel only
	 * changes the outcome if it is called before then; the task itself is never interrupted.
	 */
	private void onEnd(final Object result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isCancel) {
					requestListener.onCancel(task.getId());
				} else if (e == null && result != null) {
					requestListener.onReuslt(result, task.getId());
				} else {
					requestListener.onError(task.getId(), e);
				}
			}
		});
	}

	/**
	 * Returns the Request so the caller can cancel it later.
	 */
	public static Request executeAsynRequest(ITask task,
			RequestListener requestListener, ExecutorService taskPool) {
		Request request = new Request(requestListener, task);
		taskPool.execute(request);
		return request;
	}
}
