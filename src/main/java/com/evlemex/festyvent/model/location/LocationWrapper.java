/*
 * Pairs a device id and a timestamp with a coordinate pair, which the constructor wraps in a
 * LocationInnerWrapper, passing longitude first and latitude second.
 */
package com.evlemex.festyvent.model.location;

import java.util.Date;

public class LocationWrapper {
    public long deviceid;
    public Date timestamp;
    public LocationInnerWrapper location;

    public LocationWrapper(double lon, double lat, Date timestamp){
        this.timestamp = timestamp;
        location = new LocationInnerWrapper(lon, lat);
    }

    public void setDeviceId(long id){deviceid = id;}
}
