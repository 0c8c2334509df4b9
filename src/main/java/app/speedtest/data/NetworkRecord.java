/*
 * Holds five network status strings and moves them as a Parcelable and as the indexed properties
 * of a tg_l.f record. Both use the same order: Network, NetworkType, SignalStrength, Cell and
 * CellInfo, as indexes 0 to 4 and as parcel order.
 */
package app.speedtest.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Hashtable;

public class NetworkRecord implements Parcelable, tg_l.f {

    /**
     * NetworkRecordCreator calls the parcel constructor below.
     */
    public static final Parcelable.Creator<NetworkRecord> CREATOR = new NetworkRecordCreator();

    public String Network;
    public String NetworkType;
    public String SignalStrength;
    public String Cell;
    public String CellInfo;

    public NetworkRecord() {
    }

    /**
     * Reads in the order writeToParcel writes, so both sides must change together; null strings
     * written to the parcel come back as null.
     */
    NetworkRecord(Parcel parcel) {
        Network = parcel.readString();
        NetworkType = parcel.readString();
        SignalStrength = parcel.readString();
        Cell = parcel.readString();
        CellInfo = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Object getProperty(int i) {
        Object returnVal;
        // Fields are returned as they are, null included; an index outside 0 to 4 gives null.
        switch (i) {
            case 0:
                returnVal = Network;
                break;
            case 1:
                returnVal = NetworkType;
                break;
            case 2:
                returnVal = SignalStrength;
                break;
            case 3:
                returnVal = Cell;
                break;
            case 4:
                returnVal = CellInfo;
                break;
            default:
                returnVal = null;
                break;
        }
        return returnVal;
    }

    @Override
    public int getPropertyCount() {
        return 5;
    }

    @Override
    public void getPropertyInfo(int i, Hashtable hashtable, tg_l.h propertyInfo) {
        // Set for every index before the switch; all five indexes are given the same tg_l.h.b
        // value.
        propertyInfo.i = "https://control.example/service1/data";
        switch (i) {
            case 0:
                propertyInfo.h = "Network";
                propertyInfo.l = tg_l.h.b;
                break;
            case 1:
                propertyInfo.h = "NetworkType";
                propertyInfo.l = tg_l.h.b;
                break;
            case 2:
                propertyInfo.h = "SignalStrength";
                propertyInfo.l = tg_l.h.b;
                break;
            case 3:
                propertyInfo.h = "Cell";
                propertyInfo.l = tg_l.h.b;
                break;
            case 4:
                propertyInfo.h = "CellInfo";
                propertyInfo.l = tg_l.h.b;
                break;
        }
    }

    @Override
    public void setProperty(int i, Object o) {
        // Values are cast, not converted, so a non-String throws ClassCastException; other indexes
        // are ignored.
        switch (i) {
            case 0:
                Network = (String) o;
                break;
            case 1:
                NetworkType = (String) o;
                break;
            case 2:
                SignalStrength = (String) o;
                break;
            case 3:
                Cell = (String) o;
                break;
            case 4:
                CellInfo = (String) o;
                break;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Network);
        parcel.writeString(NetworkType);
        parcel.writeString(SignalStrength);
        parcel.writeString(Cell);
        parcel.writeString(CellInfo);
    }

}
