/*
 * Groups a date, a GeoLocation and a NetworkRecord as three indexed properties of a tg_l.f record.
 * The date travels as a string of milliseconds, and the other two as the nested records
 * themselves.
 */
package app.speedtest.data;

import java.util.Date;
import java.util.Hashtable;

public class ResultRecord implements tg_l.f {

    public Date Date;
    public GeoLocation LocationStatus;
    public NetworkRecord NetworkStatus;

    @Override
    public Object getProperty(int i) {
        Object returnVal;
        switch (i) {
            case 0:
                // Requires Date to be set: 1500 ms becomes "1500", and setProperty turns it back
                // into new Date(1500).
                returnVal = Long.toString(Date.getTime());
                break;
            case 1:
                returnVal = LocationStatus;
                break;
            case 2:
                returnVal = NetworkStatus;
                break;
            default:
                returnVal = null;
                break;
        }
        return returnVal;
    }

    @Override
    public int getPropertyCount() {
        return 3;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, tg_l.h propertyInfo) {
        propertyInfo.i = "https://control.example/service1/data";
        switch (i) {
            case 0:
                propertyInfo.h = "Date";
                propertyInfo.l = tg_l.h.b;
                break;
            case 1:
                propertyInfo.h = "LocationStatus";
                // Uses the runtime class of the current field, so LocationStatus and NetworkStatus
                // must be non-null before this is asked about indexes 1 and 2.
                propertyInfo.l = LocationStatus.getClass();
                break;
            case 2:
                propertyInfo.h = "NetworkStatus";
                propertyInfo.l = NetworkStatus.getClass();
                break;
        }
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                Date = new Date(Long.parseLong((String) o));
                break;
            case 1:
                // The casts throw ClassCastException for values of other types.
                LocationStatus = (GeoLocation) o;
                break;
            case 2:
                NetworkStatus = (NetworkRecord) o;
                break;
        }
    }

}
