/*
 * Single-method hook that receives an untyped data object; ITask accepts one through
 * setProcessing.
 */
package com.brivazo.im.task;

public interface IProcessing {
	public void processing(Object data);
}
