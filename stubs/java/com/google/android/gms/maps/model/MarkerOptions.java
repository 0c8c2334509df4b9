// Stand-in for Google Maps' MarkerOptions (snippet and anchor are not kept: nothing draws them).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    String title;
    BitmapDescriptor icon;
    LatLng position;
    boolean draggable;

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
