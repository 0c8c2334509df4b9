package com.evlemex.festyvent.model.location;

import com.evlemex.festyvent.model.event.LocationLatLon;

/**
 * Nests the place of a check-in as the server expects it: {location: {lat, lon}}.
 */
public class LocationInnerWrapper {

    public LocationLatLon location;

    public LocationInnerWrapper(double lon, double lat) {
        location = new LocationLatLon();
        location.setLon(lon);
        location.setLat(lat);
    }
}
