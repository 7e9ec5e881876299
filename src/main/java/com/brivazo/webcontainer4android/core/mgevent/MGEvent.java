package com.brivazo.webcontainer4android.core.mgevent;

/**
 * A named event of the web container ("00001" a component installed, "noUpdate", "updateFail").
 * Two events with the same name are equal.
 */
public class MGEvent {
	private final String id;

	public MGEvent(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MGEvent && id.equals(((MGEvent) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
