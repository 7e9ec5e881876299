/*
 * Runs named asynchronous method calls on a shared pool of 30 threads and tracks each one in a map
 * keyed by task id until it finishes. Every startAsynTask overload ends in the list version, which
 * builds the task from a receiver, method name and parameters, submits it with this manager as
 * listener, and records a RunningTask. When the request reports a result, error or cancel,
 * executeCallback wraps the outcome with the original parameters, runs the task's callbacks and
 * drops the entry. getInstance creates the singleton lazily; destoryInstance cancels everything
 * and stops the pool, and the next getInstance builds a fresh manager and pool.
 */
package com.brivazo.fulltank.manager;

import android.util.Log;

import com.brivazo.webcontainer4android.core.asyn.AsynMethodTask;
import com.brivazo.webcontainer4android.core.asyn.Callback;
import com.brivazo.webcontainer4android.core.asyn.CallbackResult;
import com.brivazo.webcontainer4android.core.asyn.ITask;
import com.brivazo.webcontainer4android.core.asyn.Request;
import com.brivazo.webcontainer4android.core.asyn.RequestListener;
import com.brivazo.webcontainer4android.core.asyn.RunningTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务管理类
 *
 */
public class TaskManager implements RequestListener {
	
	private final static String TAG = "TaskManager";
	/**
	 * Null until initializeInstance runs and set back to null by destoryInstance.
	 */
	private static TaskManager taskManager = null;
	
	/** 正在执行的任务序列*/
	private Map<String, RunningTask> runningTasks = null;
	private ExecutorService taskPool = null;
	
	private TaskManager() {
		this.runningTasks = new HashMap<String, RunningTask>();
		// At most 30 tasks run at once; further submissions wait in the pool's queue.
		this.taskPool = Executors.newFixedThreadPool(30);
	}
	
	public static synchronized void initializeInstance() {
		if (taskManager == null) {
			taskManager = new TaskManager();
		}
	}
	
	public static synchronized void destoryInstance() {
		if (taskManager != null) {
			taskManager.cancelAllTask();
			// shutdownNow interrupts running workers and drops queued tasks, so this pool cannot
			// take work again; nulling the field lets getInstance build a new one.
			taskManager.taskPool.shutdownNow();
			taskManager = null;
		}
	}
	
	/**
	 * initializeInstance rechecks the field under the class lock, so concurrent first calls build
	 * only one manager.
	 */
	public static TaskManager getInstance() {
		if (taskManager == null) {
			initializeInstance();
		}
		return taskManager;
	}
	
	/**
	 * 取消所有任务
	 */
	public void cancelAllTask() {
		synchronized (runningTasks) {
			for (RunningTask runningTask : runningTasks.values()) {
				if (runningTask != null && runningTask.request != null) {
					runningTask.request.cancel();
					runningTask.request = null;
				}
			}
			// With the map empty, any later result or cancel report for these ids finds no entry
			// in executeCallback and runs no callbacks.
			runningTasks.clear();
		}
	}
	
	/**
	 * 根据任务名取消某个任务
	 * @param taskName
	 */
	public void cancelTask(String taskName) {
		RunningTask runningTask = null;
		// Linear scan by name; if several tasks share a name, only the first one met in HashMap
		// order is cancelled.
		for (RunningTask task : runningTasks.values()) {
			if (task.taskName.equals(taskName)) {
				runningTask = task;
				break;
			}
		}
		if (runningTask != null && runningTask.request != null) {
			runningTask.request.cancel();
			runningTask.request = null;
			// Removing by id means a later onCancel for this task finds no entry and runs no
			// callbacks.
			runningTasks.remove(runningTask.id);
		}
	}
	
	/**
	 * 取消注册Callback
	 * @param receiver
	 */
	public void unRegisterCallback(Object receiver) {
		for (RunningTask task : runningTasks.values()) {
			List<Callback> callbacks = task.callbacks;
			if (callbacks != null) {
				Callback callback = null;
				for (Callback c : callbacks) {
					if (c.getReceiver().equals(receiver)) {
						callback = c;
						break;
					}
				}
				// The removal happens after the loop so the list is not changed while it is being
				// iterated; at most one matching callback per task is removed.
				if (callback != null) {
					callbacks.remove(callback);
				}
			}
		}
	}
	
	/**
	 * 启动任务
	 * @param taskName 任务名称
	 * @param cacheResult是否cache结果
	 * @param callbackReceiver 回调类
	 * @param callbackMethodName 回调方法
	 * @return
	 */
	public String startAsynTask(String taskName, 
			boolean cacheResult,
			Callback callback, 
			Object callbackReceiver,
			String callbackMethodName) {
		
		// An empty array passes no parameters to the task.
		Object[] params = new Object[0];
		return startAsynTask(taskName, cacheResult, callback, callbackReceiver, callbackMethodName, params);
	}
	
	/**
	 * 启动任务
	 * @param taskName 任务名称
	 * @param cacheResult是否cache结果
	 * @param callbackReceiver 回调类
	 * @param callbackMethodName 回调方法
	 * @param parameters 传递给任务的参数序列
	 * @return
	 */
	public String startAsynTask(String taskName, 
			boolean cacheResult,
			Callback callback, 
			Object callbackReceiver,
			String callbackMethodName,
			Object... parameters) 
	{
		List<Callback> callbacks = new ArrayList<Callback>();
		callbacks.add(callback);
		return startAsynTask(taskName, cacheResult, callbacks, callbackReceiver, callbackMethodName, parameters);
	}
	
	/**
	 * 启动任务
	 * @param taskName 任务名称
	 * @param cacheResult是否cache结果
	 * @param callbackReceiver 回调类
	 * @param callbackMethodName 回调方法
	 * @param parameters 传递给任务的参数序列
	 * @return
	 */
	public String startAsynTask(String taskName, 
			boolean cacheResult,
			List<Callback> callbacks, 
			Object callbackReceiver,
			String callbackMethodName,
			Object... parameters) {
		
		// callbackReceiver must be non-null, because its class name is read for the log.
		Log.i(TAG, "start asyn task: ["
				+ taskName 
				+ "," + cacheResult 
				+ "," + callbackReceiver.getClass().getName() 
				+ "," + callbackMethodName + "]");
		ITask task = AsynMethodTask.create(callbackReceiver, callbackMethodName, parameters);
		Request request = Request.executeAsynRequest(task, this, this.taskPool);
		// The returned id is the map key that the listener methods and cancelTask use to find this
		// entry.
		addToRunningTaskList(task.getId(), taskName, cacheResult, request, parameters, callbacks);
		return task.getId();
	}
	
	protected void addToRunningTaskList(String id, 
			String taskName, 
			boolean cacheResult,
			Request request, 
			Object[] requestParams,
			List<Callback> callbacks)
	{
		RunningTask task = new RunningTask(id, taskName, request, cacheResult, requestParams, callbacks);
		this.runningTasks.put(id, task);
	}
	
	/**
	 * 执行Callback
	 * @param result
	 * @param taskId
	 * @param status 
	 */
	protected void executeCallback(Object result, String taskId, CallbackResult.Status status) {
		// Ids with no entry (already cancelled or finished) produce no callbacks.
		RunningTask task = runningTasks.get(taskId);
		if (task != null) {
			if (task.cacheResult && status == CallbackResult.Status.SUCCESS) {
			}
			//执行Callback
			CallbackResult callBackResult = new CallbackResult(status, result, task.requestParams);
			if (task.callbacks != null) {
				for (Callback callback : task.callbacks) {
					// A failing callback is logged and the remaining callbacks still run.
					try {
						Log.i(TAG, "execute callback: " + callback.getReceiver().getClass().getName() 
								+ " method: " + callback.getMethodName());
						callback.execute(callBackResult);
					} catch (Exception e) {
						Log.e(TAG, "executeCallback: " + e.getMessage(), e);
					}
				}
			}
			// 从运行task列表中删除
			runningTasks.remove(taskId);
		}
	}
	
	@Override
	public void onReuslt(Object result, String taskId) {
		Log.i(TAG, "task success, id=" + taskId);
		// SUCCESS hands the task's return value to the callbacks.
		executeCallback(result, taskId, CallbackResult.Status.SUCCESS);
	}

	@Override
	public void onError(String taskId, Exception e) {
		Log.e(TAG, "task error, id=" + taskId, e);
		// On error the exception itself becomes the result object, with status FAIL.
		executeCallback(e, taskId, CallbackResult.Status.FAIL);
	}

	@Override
	public void onCancel(String taskId) {
		Log.i(TAG, "task cancel, id=" + taskId);
		// A cancel carries no result, so callbacks receive null with status CANCEL.
		executeCallback(null, taskId, CallbackResult.Status.CANCEL);
	}

}
