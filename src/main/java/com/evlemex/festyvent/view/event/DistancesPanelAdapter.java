package com.evlemex.festyvent.view.event;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.evlemex.festyvent.model.event.LocationDistance;
import com.evlemex.festyvent.view.individualViews.DistancesRow;

import java.util.ArrayList;
import java.util.List;

/**
 * One DistancesRow per location distance.
 */
public class DistancesPanelAdapter extends ArrayAdapter<LocationDistance> {

    public DistancesPanelAdapter(Context context, int resource, List<LocationDistance> objects) {
        super(context, resource, objects);
    }

    /**
     * Swaps the rows for a new list in place, so the list given to the constructor holds the
     * rows shown.
     */
    public void setNewDataSet(List<LocationDistance> lsDistances) {
        List<LocationDistance> copy = new ArrayList<>(lsDistances);
        setNotifyOnChange(false);
        clear();
        addAll(copy);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DistancesRow row = (DistancesRow) convertView;
        if (row == null) {
            row = new DistancesRow(getContext());
        }
        row.setModel(getItem(position));
        return row;
    }
}
