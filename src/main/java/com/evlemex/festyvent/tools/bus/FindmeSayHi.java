/*
 * Request built around an event uid string, with a location, programme uid and device id filled in
 * afterwards through fields or setters.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.LocationLatLon;

public class FindmeSayHi {

    public LocationLatLon myLocation;
    public Long programmeUid;
    /**
     * A String here, unlike the Long eventUid field of EventUid.
     */
    public String eventUid;
    public Long deviceId;

    public FindmeSayHi(String eventUid) {
        this.eventUid = eventUid;

    }

    public void setDeviceId(Long id) {
        this.deviceId = id;
    }

    public Long getProgrammeUid() {
        return programmeUid;
    }

    public void setProgrammeUid(Long key) {
        this.programmeUid = key;
    }
}
