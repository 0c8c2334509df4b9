/*
 * Plain data holder for an advertising id and device details: OS fixed to "android", ad id, app
 * type, OS version, device model, optional event and programme ids, the limit-tracking flag,
 * coordinates and a list of MAC addresses with their types. Values enter only through the
 * constructor and setters; no getters are defined.
 */
package com.evlemex.festyvent.model.device;

import java.util.ArrayList;

public class AdIdObject {
    private String OS="android";
    private String AdID;
    private String AppType;
    private String OSVersion;
    private String DeviceModel;
    private String EventID;
    private String ProgrammeID;
    private boolean LimitAdTracking;
    /**
     * Boxed Doubles, so latitude and longitude stay null until their setters run.
     */
    private Double Latitude;
    private Double Longitude;

    /**
     * Created by the first addMacAddress call and null until then; duplicates are added as
     * separate entries.
     */
    private ArrayList<MacAddressObject> macaddresses;

    public void addMacAddress(String macaddress,String type){
        if (macaddresses==null){
            macaddresses=new ArrayList<>();
        }

        macaddresses.add(new MacAddressObject(macaddress,type));
    }

    public AdIdObject(String AdID, String AppType, String OSVersion, String DeviceModel) {
        this.AdID = AdID;
        this.AppType = AppType;
        this.OSVersion = OSVersion;
        this.DeviceModel = DeviceModel;
    }
    public void setEventID(String eventID) {
        EventID = eventID;
    }

    public void setProgrammeID(String programmeID) {
        ProgrammeID = programmeID;
    }

    public void setDeviceModel(String deviceModel) {
        this.DeviceModel = deviceModel;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public void setLatitude(Double latitude) {
        Latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        Longitude = longitude;
    }

    public void setLimitAdTracking(boolean limitAdTracking) {
        LimitAdTracking = limitAdTracking;
    }
    /**
     * Non-static inner class, so each entry keeps a reference to its enclosing AdIdObject.
     */
    class MacAddressObject{
        private String address;
        private String type;

        MacAddressObject(String address, String type) {
            this.address = address;
            this.type = type;
        }
    }


}
