/*
 * Holds a contact-locate request. The event id, location, phone and name are fixed at
 * construction, while the device id and programme uid are optional and set afterwards through
 * their setters.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.LocationLatLon;

/**
 * Asks the server to locate a contact (by phone number) at the event; sent as JSON.
 */
public class UserContactLocate {

    private String eventId;
    private LocationLatLon location;
    private String phone;
    private String name;
    /**
     * Boxed Long, so the device id and programme uid stay null until their setters run.
     */
    private Long deviceId;
    private Long programmeUid;

    public UserContactLocate(String eventId, LocationLatLon location, String phone, String name) {
        this.eventId = eventId;
        this.location = location;
        this.phone = phone;
        this.name = name;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setProgrammeUid(Long programmeUid) {
        this.programmeUid = programmeUid;
    }

    public String getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phone;
    }
}
