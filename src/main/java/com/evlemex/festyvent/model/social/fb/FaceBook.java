/*
 * A page feed kept by the cache, with the ETag and expiry that ServerWrapper requires.
 */
package com.evlemex.festyvent.model.social.fb;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A Facebook page feed: {data: [post, ...]}. The no-arg form is the empty feed.
 */
public class FaceBook implements ServerWrapper {

    private ArrayList<Data> data = new ArrayList<Data>();
    private String eTag;
    private Calendar expired;

    /**
     * Returns the live list, not a copy, so additions by a caller change this feed. A new instance
     * starts with an empty list, not null.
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
