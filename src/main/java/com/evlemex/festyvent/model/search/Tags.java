package com.evlemex.festyvent.model.search;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The list of event tags, which the server sends as a bare array.
 */
public class Tags extends ArrayList<Tag> implements ServerWrapper {

    private String eTag;
    private Calendar expired;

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
