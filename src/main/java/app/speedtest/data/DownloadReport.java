/*
 * Holds the values of one download report: size, two timings, test and device ids, owner key, and
 * nested network and location records. ServiceClient.reportDownload sends it as a ReportDownload
 * request. The three index methods share the order 0 DeviceId, 1 LocationStatus, 2 NetworkStatus,
 * 3 OwnerKey, 4 Size, 5 TestId, 6 TimeToBody, 7 TimeToComplete. Numbers and the UUID pass as
 * strings and are parsed back on write. The two records pass as objects, and their runtime class
 * supplies their type.
 */
package app.speedtest.data;

import java.util.Hashtable;
import java.util.UUID;

/**
 * A request to the ReportDownload method of the service.
 */
public class DownloadReport implements tg_l.f {
    public UUID testId;

    public long deviceId;

    public String ownerKey;

    public int size;

    public int timeToBody;

    public int timeToComplete;

    public NetworkRecord networkStatus;

    public GeoLocation locationStatus;

    @Override
    public Object getProperty(int index) {
        // Returns null past index 7. Index 5 calls toString on testId, so a null testId throws
        // NullPointerException there.
        switch (index) {
            case 0:
                return Long.toString(deviceId);
            case 1:
                return locationStatus;
            case 2:
                return networkStatus;
            case 3:
                return ownerKey;
            case 4:
                return Integer.toString(size);
            case 5:
                return testId.toString();
            case 6:
                return Integer.toString(timeToBody);
            case 7:
                return Integer.toString(timeToComplete);
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 8;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        info.i = "https://soap.example/service1/data";
        switch (index) {
            case 0:
                info.h = "DeviceId";
                info.l = tg_l.h.b;
                break;
            case 1:
                info.h = "LocationStatus";
                // getClass needs a non-null locationStatus, so asking for index 1 while it is
                // unset throws NullPointerException. The same holds for networkStatus at index 2.
                info.l = locationStatus.getClass();
                break;
            case 2:
                info.h = "NetworkStatus";
                info.l = networkStatus.getClass();
                break;
            case 3:
                info.h = "OwnerKey";
                info.l = tg_l.h.b;
                break;
            case 4:
                info.h = "Size";
                info.l = tg_l.h.b;
                break;
            case 5:
                info.h = "TestId";
                info.l = tg_l.h.b;
                break;
            case 6:
                info.h = "TimeToBody";
                info.l = tg_l.h.b;
                break;
            case 7:
                info.h = "TimeToComplete";
                info.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Indices 0, 4, 6 and 7 parse decimal strings and throw NumberFormatException on anything
        // else. Out-of-range indices are ignored.
        switch (index) {
            case 0:
                this.deviceId = Long.parseLong((String) value);
                break;
            case 1:
                this.locationStatus = (GeoLocation) value;
                break;
            case 2:
                this.networkStatus = (NetworkRecord) value;
                break;
            case 3:
                this.ownerKey = (String) value;
                break;
            case 4:
                this.size = Integer.parseInt((String) value);
                break;
            case 5:
                this.testId = UUID.fromString((String) value);
                break;
            case 6:
                this.timeToBody = Integer.parseInt((String) value);
                break;
            case 7:
                this.timeToComplete = Integer.parseInt((String) value);
                break;
        }
    }
}
