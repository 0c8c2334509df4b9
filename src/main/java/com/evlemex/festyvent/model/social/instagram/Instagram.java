/*
 * A media feed kept by the cache, with the ETag and expiry that ServerWrapper requires. A new
 * instance holds an empty item list.
 */
package com.evlemex.festyvent.model.social.instagram;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * An Instagram media feed: {meta: {code}, data: [media, ...]}. The no-arg form is the empty feed.
 */
public class Instagram implements ServerWrapper {

    private Meta meta;
    private ArrayList<Data> data = new ArrayList<Data>();
    private String eTag;
    private Calendar expired;

    /**
     * Returns the live list, not a copy, so changes by a caller alter this feed.
     */
    public ArrayList<Data> getData() {
        return data;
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
