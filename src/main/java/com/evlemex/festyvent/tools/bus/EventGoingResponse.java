package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.Calendar;

/**
 * The server's answer to a join by token: the id of the joined event.
 */
public class EventGoingResponse implements ServerWrapper {

    private String idString;
    private String eTag;
    private Calendar expired;

    public String getIdString() {
        return idString;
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
