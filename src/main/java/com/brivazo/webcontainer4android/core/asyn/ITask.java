/*
 * Unit of work run by Request: execute produces the result, getId labels it.
 */
package com.brivazo.webcontainer4android.core.asyn;

public interface ITask {
	Object execute() throws Exception;

	String getId();
}
