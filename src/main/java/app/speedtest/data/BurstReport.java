/*
 * Carries one burst report and exposes it through three index-based property methods that share
 * the order 0 BurstId through 8 TestId, alphabetical by element name, and getPropertyCount gives
 * nine. Numbers and the UUID leave as strings and are parsed back on write, while the network and
 * location records pass as objects. formatExtraData flattens extraData into one
 * "name=value&name=value" string and parseExtraData rebuilds it, url-encoding or url-decoding
 * every name and value. ServiceClient.reportBurst sends an instance as a ReportBurst request.
 */
package app.speedtest.data;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

/**
 * A request for the ReportBurst method of the service.
 */
public class BurstReport implements tg_l.f {
    /**
     * Turns '+' into a space and %XX escapes into UTF-8 text. If decoding throws, as on a cut-off
     * escape like "a%2", the literal "error" is returned instead.
     */
    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
        }
        return "error";
    }

    /**
     * Joins name=value pairs with '&', with no trailing separator. Names and values pass through
     * urlEncode. For example, {a,1} and {b,2} give "a=1&b=2". An empty array gives an empty
     * string.
     */
    private static String formatExtraData(Property[] formattedExtraData) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Property e : formattedExtraData) {
            // Compares the running index with the last position, so '&' goes only between pairs:
            // three pairs get two separators.
            boolean last = i == formattedExtraData.length - 1;
            sb.append(urlEncode(e.name));
            sb.append('=');
            sb.append(urlEncode(e.value));
            if (!last) {
                sb.append('&');
            }
            i++;
        }
        return sb.toString();
    }

    /**
     * Escapes '&' and '=' so they cannot split a pair: "x=1&y" becomes "x%3D1%26y". Any exception
     * yields "error".
     */
    private static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
        }
        return "error";
    }

    /**
     * The split limit of 2 keeps any further '=' in the value, so "k=a=b" yields name "k" and
     * value "a=b". An item with no '=' makes pair[1] throw ArrayIndexOutOfBoundsException. Names
     * and values pass through urlDecode.
     */
    private static Property[] parseExtraData(String formattedExtraData) {
        Vector<Property> elements = new Vector<Property>();
        // An empty input still gives one empty item with no '=', so parsing "" throws rather than
        // returning an empty array.
        for (String e : formattedExtraData.split("&")) {
            String[] pair = e.split("=", 2);
            elements.add(new Property(urlDecode(pair[0]), urlDecode(pair[1])));
        }
        return elements.toArray(new Property[elements.size()]);
    }

    public UUID testId;

    public int burstId;

    public long deviceId;

    public String ownerKey;

    /**
     * Serialized as name=value pairs separated by '&'.
     */
    public Property[] extraData;

    public int initialDelay;

    public NetworkRecord networkStatus;

    public GeoLocation locationStatus;

    /**
     * The port used for this burst
     */
    public int port;

    /**
     * Returns null outside 0–8. Each read of index 2 formats extraData and each read of index 8
     * calls toString on testId, so either field left null throws NullPointerException.
     */
    @Override
    public Object getProperty(int index) {
        switch (index) {
            case 0:
                return Integer.toString(burstId);
            case 1:
                return Long.toString(deviceId);
            case 2:
                return formatExtraData(extraData);
            case 3:
                return Integer.toString(initialDelay);
            case 4:
                return locationStatus;
            case 5:
                return networkStatus;
            case 6:
                return ownerKey;
            case 7:
                return Integer.toString(port);
            case 8:
                return testId.toString();
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return 9;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        // Assigned for every index, including ones that match no case below.
        info.i = "https://soap.example/service1/data";
        switch (index) {
            case 0:
                info.h = "BurstId";
                info.l = tg_l.h.b;
                break;
            case 1:
                info.h = "DeviceId";
                info.l = tg_l.h.b;
                break;
            case 2:
                info.h = "ExtraData";
                info.l = tg_l.h.b;
                break;
            case 3:
                info.h = "InitialDelay";
                info.l = tg_l.h.b;
                break;
            case 4:
                info.h = "LocationStatus";
                // getClass needs locationStatus to be set, and index 5 likewise needs
                // networkStatus; otherwise a NullPointerException follows.
                info.l = locationStatus.getClass();
                break;
            case 5:
                info.h = "NetworkStatus";
                info.l = networkStatus.getClass();
                break;
            case 6:
                info.h = "OwnerKey";
                info.l = tg_l.h.b;
                break;
            case 7:
                info.h = "Port";
                info.l = tg_l.h.b;
                break;
            case 8:
                info.h = "TestId";
                info.l = tg_l.h.b;
                break;
        }
    }

    /**
     * Scalar indices take String values and parse them, throwing NumberFormatException on bad
     * text. Indices outside 0–8 are ignored.
     */
    @Override
    public void setProperty(int index, Object value) {
        switch (index) {
            case 0:
                this.burstId = Integer.parseInt((String) value);
                break;
            case 1:
                this.deviceId = Long.parseLong((String) value);
                break;
            case 2:
                this.extraData = parseExtraData((String) value);
                break;
            case 3:
                this.initialDelay = Integer.parseInt((String) value);
                break;
            case 4:
                this.locationStatus = (GeoLocation) value;
                break;
            case 5:
                this.networkStatus = (NetworkRecord) value;
                break;
            case 6:
                this.ownerKey = (String) value;
                break;
            case 7:
                this.port = Integer.parseInt((String) value);
                break;
            case 8:
                this.testId = UUID.fromString((String) value);
                break;
        }
    }
}
