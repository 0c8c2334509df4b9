package com.evlemex.festyvent.tools.bus;

/**
 * Posted sticky when an area is tapped on the map, so the lineup screen opens on that area.
 */
public class LocationToStageAndDay {

    public long areaid;

    public LocationToStageAndDay(long areaid) {
        this.areaid = areaid;
    }
}
