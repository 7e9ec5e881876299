/*
 * Gives each task an id fixed at construction, which getId returns so results can be reported
 * against it.
 */
package com.brivazo.webcontainer4android.core.asyn;

public abstract class AbstractTask implements ITask{
	private String id;

	@Override
	public String getId() {
		return id;
	}

	public AbstractTask(String id) {
		super();
		this.id = id;
	}
}
