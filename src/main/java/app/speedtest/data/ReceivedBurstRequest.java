/*
 * Carries the start and end values of each datagram in a received burst, together with test,
 * device and owner identifiers and nested network and location records.
 * ServiceClient.reportReceivedBurst sends it as a ReceivedBurst request. Its three index methods
 * share the order 0 Datagrams through 6 TestId, alphabetical by element name. formatDatagrams
 * flattens the datagrams array into one "start:end,start:end" string and parseDatagrams rebuilds
 * it. Other scalars pass as decimal or UUID strings.
 */
package app.speedtest.data;

import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * A request to the ReceivedBurst method of the service
 */
public class ReceivedBurstRequest implements tg_l.f {
    /**
     * Writes each sample as start:end with commas only between samples, so (0,10) and (10,25) give
     * "0:10,10:25". An empty array gives "", and a null one throws NullPointerException.
     */
    private static String formatDatagrams(ThroughputSample[] datagrams) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (ThroughputSample d : datagrams) {
            boolean last = i == datagrams.length - 1;
            sb.append(d.start);
            sb.append(':');
            sb.append(d.end);
            if (!last) {
                sb.append(',');
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Splits on ',' and then on ':', parsing the first two parts as ints and ignoring any part
     * after a second ':'. An empty string yields one empty item, so Integer.parseInt("") throws
     * NumberFormatException. An item without ':' throws ArrayIndexOutOfBoundsException.
     */
    private static ThroughputSample[] parseDatagrams(String formattedDatagrams) {
        Vector<ThroughputSample> elements = new Vector<ThroughputSample>();
        for (String e : formattedDatagrams.split(",")) {
            String[] pair = e.split(":");
            elements.add(new ThroughputSample(
                    Integer.parseInt(pair[0]),
                    Integer.parseInt(pair[1])));
        }
        return elements.toArray(new ThroughputSample[elements.size()]);
    }

    public UUID testId;

    public long deviceId;

    public String ownerKey;

    public int initialDelay;

    /**
     * Serialized as "a:b" pairs separated by commas.
     */
    public ThroughputSample[] datagrams;

    public NetworkRecord networkStatus;

    public GeoLocation locationStatus;



    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return formatDatagrams(datagrams);
            case 1:
                return Long.toString(deviceId);
            case 2:
                return Integer.toString(initialDelay);
            case 3:
                return locationStatus;
            case 4:
                return networkStatus;
            case 5:
                return ownerKey;
            case 6:
                return testId.toString();
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 7;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        info.i = "https://soap.example/service1/data";
        switch (index) {
            case 0:
                info.h = "Datagrams";
                info.l = tg_l.h.b;
                break;

            case 1:
                info.h = "DeviceId";
                info.l = tg_l.h.b;
                break;

            case 2:
                info.h = "InitialDelay";
                info.l = tg_l.h.b;
                break;

            case 3:
                info.h = "LocationStatus";
                // Calls getClass on the current value, so locationStatus must be non-null here,
                // and networkStatus must be non-null for index 4.
                info.l = locationStatus.getClass();
                break;

            case 4:
                info.h = "NetworkStatus";
                info.l = networkStatus.getClass();
                break;

            case 5:
                info.h = "OwnerKey";
                info.l = tg_l.h.b;
                break;

            case 6:
                info.h = "TestId";
                info.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int index, Object value) {
        // Index 0 replaces the whole array with the parsed one. Out-of-range indices are ignored.
        switch (index) {
            case 0:
                this.datagrams = parseDatagrams((String) value);
                break;
            case 1:
                this.deviceId = Long.parseLong((String) value);
                break;
            case 2:
                this.initialDelay = Integer.parseInt((String) value);
                break;
            case 3:
                this.locationStatus = (GeoLocation) value;
                break;
            case 4:
                this.networkStatus = (NetworkRecord) value;
                break;
            case 5:
                this.ownerKey = (String) value;
                break;
            case 6:
                this.testId = UUID.fromString((String) value);
                break;
        }
    }
}
