/*
 * Pairs a map location with a distance and a unit label, so a list can be sorted nearest first and
 * each distance shown with one decimal.
 */
package com.evlemex.festyvent.model.event;

import java.text.DecimalFormat;

public class LocationDistance implements Comparable<LocationDistance>{
    private MapLocations location;
    private double distance;
    private String distanceType;
    DecimalFormat oneDigit = new DecimalFormat("#,##0.0");

    public LocationDistance(MapLocations location, double distance, String distanceType) {
        this.location = location;
        this.distance = distance;
        this.distanceType = distanceType;
    }

    public MapLocations getLocation() {
        return location;
    }

    public void setLocation(MapLocations location) {
        this.location = location;
    }

    /**
     * A distance of exactly 0 shows as empty text. Otherwise the value is grouped and rounded to
     * one decimal in the default locale, and the unit is appended with no space: 1234.56 with "km"
     * gives "1,234.6km".
     */
    public String getDistanceString() {
        if(distance == 0){
            return "";
        }
        else{
            return oneDigit.format(distance)+distanceType;
        }
    }
    public double getDistance(){
        return distance;
    }

    @Override
    public int compareTo(LocationDistance another) {
        if(this.distance > another.getDistance()){
            return 1;
        }
        else if(this.distance < another.getDistance()){
            return -1;
        }
        else{
            return 0;
        }
    }
}
