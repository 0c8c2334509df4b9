package com.evlemex.festyvent.model.event;

import java.util.ArrayList;

/**
 * The pins a user added to an event's map. Stored per event in the cache, so it keeps a no-arg
 * constructor.
 */
public class UserDefinedLocations {

    private String eventUId;
    private ArrayList<MapLocations> locations = new ArrayList<>();

    public UserDefinedLocations() {
    }

    public UserDefinedLocations(String eventUId) {
        this.eventUId = eventUId;
    }

    public String getEventUId() {
        return eventUId;
    }

    public ArrayList<MapLocations> getLocations() {
        return locations;
    }

    public void addLocation(MapLocations location) {
        locations.add(location);
    }

    public void removeLocation(MapLocations location) {
        locations.remove(location);
    }
}
