// Stand-in for Google Maps' CameraUpdateFactory. Bounds are framed by their centre, at the zoom
// where the wider of their two spans fills the world's width (at most 21); padding is not used.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Objects;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(Objects.requireNonNull(latLng), Float.NaN);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(Objects.requireNonNull(latLng), zoom);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        return new CameraUpdate(bounds.getCenter(), (float) Math.min(21, Math.log(360 / span) / Math.log(2)));
    }
}
