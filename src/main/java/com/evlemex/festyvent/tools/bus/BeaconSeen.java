package com.evlemex.festyvent.tools.bus;

import java.util.Date;

/**
 * A beacon in range, sent as JSON to the server. Device id and time are filled in by the receiver;
 * event and programme ids come from EventUid.
 */
public class BeaconSeen extends EventUid {

    private String uuid;
    private int major;
    private int minor;
    private Long deviceId;
    private Date timestamp;

    public BeaconSeen(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getBeaconUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
