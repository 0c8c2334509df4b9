/*
 * A mutable latitude and longitude pair. Both default to 0.0, so an unset point reads as 0,0.
 */
package com.evlemex.festyvent.model.event;

public class LocationLatLon {

    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
