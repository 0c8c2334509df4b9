/*
 * Adapts the event's artist list to a ListView, reusing PerformerItemView rows and binding each
 * row to the artist at its position.
 */
package com.evlemex.festyvent.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.view.event.listviewItems.PerformerItemView;

import java.util.ArrayList;

/**
 * The event's artists that have a lineup, by name, one PerformerItemView row each.
 */
public class PerformersListAdapter extends BaseAdapter {

    private ArrayList<Artist> artists;

    public PerformersListAdapter(Activity activity, SingleEvent event) {
        this.artists = event.getAllArtists();
    }

    @Override
    public int getCount() {
        return artists.size();
    }

    @Override
    public Object getItem(int position) {
        return artists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the artists' own ids, not positions.
        return artists.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled view coming from this adapter, which holds because
        // getView only ever returns PerformerItemView rows.
        PerformerItemView row = (PerformerItemView) convertView;
        if (row == null) {
            row = PerformerItemView.inflate(parent);
        }
        // Rebinding on every call, whether the row is new or reused, keeps a recycled row from
        // showing the artist it held before.
        row.setItem(artists.get(position));
        return row;
    }
}
