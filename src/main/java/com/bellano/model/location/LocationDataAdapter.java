/*
 * Gives a wheel widget the names of LocationData entries: setData swaps the backing list, and the
 * wheel reads its size and each entry's name by index.
 */
package com.bellano.model.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items: the names of a list of locations.
 */
public class LocationDataAdapter extends AbstractWheelTextAdapter {
	private List<LocationData> mData = new ArrayList<LocationData>();

	public LocationDataAdapter(Context context) {
		super(context);
	}

	public void setData(List<LocationData> data) {
		// Null becomes an empty list, so getItemsCount gives 0; a non-null list is kept as given,
		// not copied.
		mData = data == null ? new ArrayList<LocationData>() : data;
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mData.get(index).getName();
	}
}
