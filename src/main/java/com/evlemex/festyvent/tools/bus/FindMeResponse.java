package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.event.LocationLatLon;

import java.util.Calendar;

/**
 * The server's answer to a locate request: status SUCCESS, FAILED or PENDING and the friend's last
 * known place. Name and success are set on the device.
 */
public class FindMeResponse implements ServerWrapper {

    private String status;
    private LocationLatLon lastKnown;
    private String name;
    private boolean success;
    private String eTag;
    private Calendar expired;

    public String getStatus() {
        return status;
    }

    public LocationLatLon getLastKnown() {
        return lastKnown;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public void setEtag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String getEtag() {
        return eTag;
    }

    @Override
    public Calendar getExpired() {
        return expired;
    }

    @Override
    public void setExpired(Calendar expired) {
        this.expired = expired;
    }
}
