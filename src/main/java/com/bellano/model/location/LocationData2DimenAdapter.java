/*
 * Gives a wheel widget a plain list of strings: setData swaps the backing list, and the wheel
 * reads its size and each item's text by index from it.
 */
package com.bellano.model.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel items: a list of names.
 */
public class LocationData2DimenAdapter extends AbstractWheelTextAdapter {
	private List<String> mData = new ArrayList<String>();

	public LocationData2DimenAdapter(Context context) {
		super(context);
	}

	public void setData(List<String> data) {
		// A null list becomes an empty one, so getItemsCount returns 0 instead of throwing.
		mData = data == null ? new ArrayList<String>() : data;
	}

	@Override
	public int getItemsCount() {
		return mData.size();
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mData.get(index);
	}
}
