package com.brivazo.webcontainer4android.core.mgevent;

/**
 * What a triggered event carries: who sent it and its data.
 */
public class MGEventParam {
	public Object sender;
	public Object data;

	public MGEventParam(Object sender, Object data) {
		this.sender = sender;
		this.data = data;
	}
}
