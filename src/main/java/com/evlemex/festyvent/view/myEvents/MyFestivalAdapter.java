/*
 * Binds each MFSingleItem to an MFSingleItemView, creating a new view only when no recycled one is
 * given.
 */
package com.evlemex.festyvent.view.myEvents;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlemex.festyvent.model.myFestival.MFSingleItem;
import com.evlemex.festyvent.view.individualViews.MFSingleItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFestivalAdapter extends ArrayAdapter<MFSingleItem> {

	Map<String, String> mapColors = new HashMap<String, String>();

	public MyFestivalAdapter(Context context, int resource, List<MFSingleItem> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View cellView = convertView;

		// Get the data item for this position
		final MFSingleItem item = getItem(position);

		if (cellView == null) {
			cellView = new MFSingleItemView(getContext());
		}

		((MFSingleItemView) cellView).setModel(item);

		return cellView;

	}

	/**
	 * Replaces the stored colour map with the caller's map reference.
	 */
	public void setColors(Map<String, String> mapColors) {
		this.mapColors = mapColors;
	}

}
