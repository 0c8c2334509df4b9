package com.evlemex.festyvent.tools.bus;

/**
 * Where a friend was found. hasZoomed records that the map has already moved to it once.
 */
public class FindMeFriendLocation {

    private String name;
    private double lon;
    private double lat;
    private boolean hasZoomed;

    public FindMeFriendLocation(String name, double lon, double lat) {
        this.name = name;
        this.lon = lon;
        this.lat = lat;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public boolean isHasZoomed() {
        return hasZoomed;
    }

    public void setHasZoomed(boolean hasZoomed) {
        this.hasZoomed = hasZoomed;
    }
}
