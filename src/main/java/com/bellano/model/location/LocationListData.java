package com.bellano.model.location;

import com.bellano.model.MGBaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The address list (addressList/location.json): "0" keys the provinces, each entry's id keys its
 * children.
 */
public class LocationListData extends MGBaseData {
	private Result result;

	public Result getResult() {
		if (result == null) {
			result = new Result();
		}
		return result;
	}

	public static class Result {
		private Map<String, List<LocationData>> address;

		public Map<String, List<LocationData>> getAddress() {
			if (address == null) {
				address = new HashMap<String, List<LocationData>>();
			}
			return address;
		}
	}
}
