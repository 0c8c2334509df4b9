/*
 * Exposes a device id as index 0 of a tg_l.f record, as a decimal string: reading 42 gives "42",
 * and writing "42" parses it back.
 */
package app.speedtest.data;

import java.util.Hashtable;

public class DeviceRecord implements tg_l.f {

    public long deviceId;

    @Override
    public Object getProperty(int i) {
        Object returnVal;
        switch (i) {
            case 0:
                returnVal = Long.toString(deviceId);
                break;
            default:
                returnVal = null;
                break;
        }
        return returnVal;
    }

    @Override
    public int getPropertyCount() {
        return 1;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, tg_l.h propertyInfo) {
        // Set for every index before the switch, so even unknown indexes get it.
        propertyInfo.i = "https://control.example/service1/data";
        switch (i) {
            case 0:
                propertyInfo.h = "DeviceId";
                propertyInfo.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                // A non-numeric string throws NumberFormatException; any other index is ignored.
                deviceId = Long.parseLong((String) o);
                break;
        }
    }

}
