/*
 * Holds the burst and download settings and exposes each one as an indexed text property. The
 * property count comes from NAMES, so it is 9. Times are kept as plain ints, and hosts are
 * resolved once, when they are set.
 */
package app.speedtest.data;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.UUID;

/**
 * The test settings from GetTestConfig: where the UDP burst and the download go and how the
 * burst is shaped. Times are in milliseconds. Indices follow the alphabetical wire names.
 */
public class TestConfig implements tg_l.f {

    /**
     * This order is the index order of both switches. A new field needs its name here and a case
     * at the same position in getProperty and setProperty.
     */
    private static final String[] NAMES = {"ConfigId", "DownloadHost", "PacketCount", "PacketSize",
            "PostSendDelay", "ReceiveTimeout", "SendInterval", "ServerAddress", "ServerPort"};

    public UUID configId;

    public InetAddress downloadHost;

    public int packetCount;

    public int packetSize;

    public int postSendDelay;

    public int receiveTimeout;

    public int sendInterval;

    public InetAddress serverAddress;

    public int serverPort;

    @Override
    public Object getProperty(int index) {
        // Indices 0, 1 and 7 call a method on their field, so configId, downloadHost and
        // serverAddress must be set before they are read. An index outside 0..8 gives null.
        switch (index) {
            case 0:
                return configId.toString();
            case 1:
                // Gives the host name, while index 7 gives the numeric address text.
                return downloadHost.getHostName();
            case 2:
                return Integer.toString(packetCount);
            case 3:
                return Integer.toString(packetSize);
            case 4:
                return Integer.toString(postSendDelay);
            case 5:
                return Integer.toString(receiveTimeout);
            case 6:
                return Integer.toString(sendInterval);
            case 7:
                return serverAddress.getHostAddress();
            case 8:
                return Integer.toString(serverPort);
            default:
                return null;
        }
    }

    @Override
    public int getPropertyCount() {
        return NAMES.length;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable arg1, tg_l.h info) {
        info.i = "https://soap.example/service1/data";
        // Throws ArrayIndexOutOfBoundsException for an index outside NAMES, whereas getProperty
        // returns null for one.
        info.h = NAMES[index];
        info.l = tg_l.h.b;
    }

    /**
     * Values arrive as text; malformed numbers, ids or host names throw.
     */
    @Override
    public void setProperty(int index, Object value) {
        // A value that is not a String fails this cast with ClassCastException. An index outside
        // 0..8 is ignored. Example: index 8 with "5000" sets serverPort to 5000, which getProperty
        // reads back as "5000".
        String text = (String) value;
        switch (index) {
            case 0:
                configId = UUID.fromString(text);
                break;
            case 1:
                downloadHost = host(text);
                break;
            case 2:
                packetCount = Integer.parseInt(text);
                break;
            case 3:
                packetSize = Integer.parseInt(text);
                break;
            case 4:
                postSendDelay = Integer.parseInt(text);
                break;
            case 5:
                receiveTimeout = Integer.parseInt(text);
                break;
            case 6:
                sendInterval = Integer.parseInt(text);
                break;
            case 7:
                serverAddress = host(text);
                break;
            case 8:
                serverPort = Integer.parseInt(text);
                break;
        }
    }

    /**
     * A literal address needs no lookup, but a name goes through DNS, which can block. An unknown
     * host is rethrown as IllegalArgumentException, so every bad value in setProperty throws
     * unchecked.
     */
    private static InetAddress host(String name) {
        try {
            return InetAddress.getByName(name);
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

}
