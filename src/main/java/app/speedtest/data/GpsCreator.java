package app.speedtest.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds GeoLocation from a parcel for GeoLocation.CREATOR; newArray returns an array of nulls
 * of the requested length.
 */
final class GpsCreator implements Parcelable.Creator<GeoLocation> {

    @Override
    public GeoLocation createFromParcel(Parcel parcel) {
        return new GeoLocation(parcel);
    }

    @Override
    public GeoLocation[] newArray(int i) {
        return new GeoLocation[i];
    }

}
