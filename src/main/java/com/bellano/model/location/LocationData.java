package com.bellano.model.location;

/**
 * A province, city or area: its name and id (the id keys its children in the address map).
 */
public class LocationData {
	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
