/*
 * Checks that DistancesPanel, after its distance list is replaced by a reordered one, reports to
 * its click listener the place now shown in the tapped row, not the place that row held before. It
 * runs under Robolectric with the application context and no activity.
 */
package com.evlemex.festyvent.view.individualViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.LocationDistance;
import com.evlemex.festyvent.model.event.MapLocations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DistancesPanelTest {

    /**
     * Builds a location with the given label and a STAGE icon type, enough for the panel to make a
     * row.
     */
    private static MapLocations place(String label) {
        MapLocations location = new MapLocations();
        location.setLabel(label);
        location.setIconType("STAGE");
        return location;
    }

    @Test
    public void aRowTapAfterALocationUpdateGivesThePlaceShownInThatRow() {
        MapLocations bar = place("Bar");
        MapLocations stage = place("Main stage");
        DistancesPanel panel = new DistancesPanel(RuntimeEnvironment.getApplication());
        final MapLocations[] tapped = new MapLocations[1];
        panel.setOnDistanceClickListener(new DistancesPanel.OnDistanceClickListener() {
            @Override
            public void onDistanceClick(AdapterView<?> parent, View view, MapLocations mapLocations) {
                tapped[0] = mapLocations;
            }
        });
        // Starting order: Bar at 0.2 km first, Main stage at 0.5 km second.
        panel.setDistancePanel(new ArrayList<>(Arrays.asList(new LocationDistance(bar, 0.2, "km"), new LocationDistance(stage, 0.5, "km"))));

        // the user walked: the stage is now nearer and comes first
        List<LocationDistance> update = Arrays.asList(new LocationDistance(stage, 0.1, "km"), new LocationDistance(bar, 0.4, "km"));
        panel.notifyDataSetChanged(update);

        ListView list = (ListView) panel.findViewById(R.id.distances_panel_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is built from the adapter and clicked at position 0. After the update that
        // position holds the stage, so a listener still reading the first list would report the
        // bar.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        assertSame(stage, tapped[0]);
    }
}
