package com.evlemex.festyvent.model.device;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.Calendar;

/**
 * This device as registered with the server; its id goes with check-ins, beacons and locate
 * requests. Stored in the cache, so it keeps a no-arg constructor.
 */
public class DeviceServer implements ServerWrapper {

    public Long id;
    private String gcmToken;
    private String eTag;
    private Calendar expired;

    public DeviceServer() {
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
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
