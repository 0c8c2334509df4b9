/*
 * Server response carrying a code string plus the ETag and expiry slots required by ServerWrapper,
 * which ConnectionManager fills through the setters after a successful parse.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.ServerWrapper;

import java.util.Calendar;

public class PostcardUploadResponse  implements ServerWrapper {

    public String code;
    private String eTag;
    private Calendar expired;

    @Override
    public void setEtag(String eTag) {
        this.eTag=eTag;
    }

    @Override
    public String getEtag() {
        return null;
    }

    @Override
    public Calendar getExpired() {
        return expired;
    }

    @Override
    public void setExpired(Calendar calendar) {
        this.expired=calendar;
    }
}
