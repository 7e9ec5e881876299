/*
 * Single-method hook that receives untyped data; ITask accepts one through setCallBack.
 */
package com.brivazo.im.task;

public interface TaskCallback {

	  
	 public abstract void callback(Object data);  
	  
}
