/*
 * Pairs a device id and owner key with a DeadzoneList in the fixed index order 0 Deadzones, 1
 * DeviceId, 2 OwnerKey, shared by all three property methods. The list travels as a nested object
 * typed DeadzoneList, the id as a decimal string parsed back with Long.parseLong, and the key
 * unchanged. Indices outside 0–2 give null on read and are ignored on write.
 * ServiceClient.reportDeadzones and reportDeadzonesAsync send an instance as a ReportDeadzones
 * request.
 */
package app.speedtest.data;

import java.util.Hashtable;

/**
 * A request to the ReportDeadzones method of the service
 */
public class DeadzoneReport implements tg_l.f {
    /**
     * The device's numeric identifier
     */
    public long deviceId;

    public DeadzoneList deadzones;

    public String ownerKey;

    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return deadzones;
            case 1:
                return Long.toString(deviceId);
            case 2:
                return ownerKey;
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        info.i = "https://soap.example/service1/data";
        switch (index) {
            case 0:
                info.h = "Deadzones";
                info.l = DeadzoneList.class;
                break;
            case 1:
                info.h = "DeviceId";
                info.l = tg_l.h.b;
                break;
            case 2:
                info.h = "OwnerKey";
                info.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                this.deadzones = (DeadzoneList) value;
                break;
            case 1:
                this.deviceId = Long.parseLong((String) value);
                break;
            case 2:
                this.ownerKey = (String) value;
                break;
        }
    }


}
