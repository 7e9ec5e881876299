/*
 * Contract for a unit of work: doTask produces an untyped result, doCallback and doProcessing pass
 * data onward, named parameters are stored and read back, and an execution mode is read and set;
 * the callback and processing setters return an ITask, so calls can be chained.
 */
package com.brivazo.im.task;

/** 
 * 该接口声明了任务的基本动作 
 *  
 */  
public interface ITask {  

	public int getTaskType();  
	  
	public Object doTask();  
	public void doCallback(Object data);  
	public void doProcessing(Object data);  
	
	  
	public void addParams(String paramName, Object paramVal);  
	public Object getParams(String paramName);  
	
	public ITask setCallBack(TaskCallback callback);
	public ITask setProcessing(IProcessing processing);
	
	/**
	 * 任务执行模式 masync:表示异步  bgTask:表示后台
	 * @return
	 */
	public TaskMode getExecuteMode();
	public void setExecuteMode(TaskMode mode);
	
}
