/*
 * Holds a position's latitude, longitude and accuracy and moves it two ways: as a Parcelable, and
 * as three indexed string properties of a tg_l.f record. The two orders differ. The parcel holds
 * Lat, Long, Accuracy, while property indexes 0, 1 and 2 are Accuracy, Lat and Long.
 */
package app.speedtest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

public class GeoLocation implements Parcelable, tg_l.f {

    /**
     * GpsCreator rebuilds instances from a parcel.
     */
    public static final Parcelable.Creator<GeoLocation> CREATOR = new GpsCreator();

    public double Lat;
    public double Long;
    public float Accuracy;

    public GeoLocation() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other mixes up the
     * fields.
     */
    GeoLocation(Parcel parcel) {
        Lat = parcel.readDouble();
        Long = parcel.readDouble();
        Accuracy = parcel.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getProperty(int i) {
        Object returnVal;
        switch (i) {
            case 0:
                // Numbers travel as strings here and are parsed back in setProperty, e.g. an
                // accuracy of 12.5f becomes "12.5".
                returnVal = Float.toString(Accuracy);
                break;
            case 1:
                returnVal = Double.toString(Lat);
                break;
            case 2:
                returnVal = Double.toString(Long);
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
        // Set for every index before the switch.
        propertyInfo.i = "https://control.example/service1/data";
        switch (i) {
            case 0:
                propertyInfo.h = "Accuracy";
                propertyInfo.l = tg_l.h.b;
                break;
            case 1:
                propertyInfo.h = "Lat";
                propertyInfo.l = tg_l.h.b;
                break;
            case 2:
                propertyInfo.h = "Long";
                propertyInfo.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int i, Object o) {
        switch (i) {
            case 0:
                // A non-String value throws ClassCastException, and a malformed string throws
                // NumberFormatException.
                Accuracy = Float.parseFloat((String) o);
                break;
            case 1:
                Lat = Double.parseDouble((String) o);
                break;
            case 2:
                Long = java.lang.Double.parseDouble((String) o);
                break;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeDouble(Lat);
        parcel.writeDouble(Long);
        parcel.writeFloat(Accuracy);
    }

}
