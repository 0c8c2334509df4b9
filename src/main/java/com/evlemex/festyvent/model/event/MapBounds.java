package com.evlemex.festyvent.model.event;

/**
 * A corner of the event's map.
 */
public class MapBounds {

    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
