package com.evlemex.festyvent.model.event;

/**
 * The place of a map location, as the server nests it: {location: {lat, lon}}.
 */
public class LocationWrapper {

    private LocationLatLon location;

    public LocationLatLon getLocation() {
        return location;
    }

    public void setLocation(LocationLatLon location) {
        this.location = location;
    }
}
