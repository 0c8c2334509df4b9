package com.evlemex.festyvent.model.event;

import com.google.android.gms.maps.model.Marker;

/**
 * A labelled pin on the event map. The marker drawn for it lives only while the map is shown and
 * is not stored.
 */
public class MapLocations {

    private String label;
    private String iconType;
    private LocationWrapper location;
    private transient Marker externalMarkerReference;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIconType() {
        return iconType;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public LocationWrapper getLocation() {
        return location;
    }

    public void setLocation(LocationWrapper location) {
        this.location = location;
    }

    public Marker getExternalMarkerReference() {
        return externalMarkerReference;
    }

    public void setExternalMarkerReference(Marker externalMarkerReference) {
        this.externalMarkerReference = externalMarkerReference;
    }
}
