/*
 * Parcelable.Creator behind NetworkRecord.CREATOR. createFromParcel builds a record through the
 * parcel constructor, and newArray returns an empty array of the given length, each through a
 * small helper.
 */
package app.speedtest.data;

import android.os.Parcel;
import android.os.Parcelable;

final class NetworkRecordCreator implements Parcelable.Creator<NetworkRecord> {

    public NetworkRecord createItem(Parcel parcel) {
        return new NetworkRecord(parcel);
    }

    public NetworkRecord[] createArray(int i) {
        return new NetworkRecord[i];
    }

    @Override
    public NetworkRecord createFromParcel(Parcel parcel) {
        return createItem(parcel);
    }

    @Override
    public NetworkRecord[] newArray(int i) {
        return createArray(i);
    }

}
