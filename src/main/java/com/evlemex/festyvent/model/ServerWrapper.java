package com.evlemex.festyvent.model;

import java.util.Calendar;

/**
 * A response from the server that the cache keeps: its ETag and the time it expires.
 */
public interface ServerWrapper {

    void setEtag(String eTag);

    String getEtag();

    Calendar getExpired();

    void setExpired(Calendar calendar);
}
