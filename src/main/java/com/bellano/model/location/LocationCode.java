package com.bellano.model.location;

/**
 * A picked location: province, city and area, each with its name and id (area may be null).
 */
public class LocationCode {
	public LocationCell province;
	public LocationCell city;
	public LocationCell area;

	public LocationCode(LocationCell province, LocationCell city, LocationCell area) {
		this.province = province;
		this.city = city;
		this.area = area;
	}

	public static class LocationCell {
		public String name;
		public String id;
	}
}
