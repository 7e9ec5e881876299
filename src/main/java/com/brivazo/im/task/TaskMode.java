package com.brivazo.im.task;

/**
 * Chooses whether a task runs asynchronously or as background work.
 */
public enum TaskMode {

	masync,//异步处理
	bgTask//后台处理
	
}
