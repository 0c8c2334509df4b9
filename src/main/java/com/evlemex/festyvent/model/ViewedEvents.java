/*
 * Records viewed events as trimmed copies and returns them as a list, optionally leaving out those
 * the given ServerUser attends.
 */
package com.evlemex.festyvent.model;

import android.util.Log;

import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;

import java.util.ArrayList;
import java.util.HashMap;

/* Keeps the viewed events, keyed by their uid. */
public class ViewedEvents {
    private HashMap<Long, Events> events = new HashMap<>();

    public ViewedEvents() {
    }

    public void addEvent(Events event) {
        // Stores a new Events with only uid, start, end, image, thumbnail, name and short
        // description; other fields of the argument are not kept.
        Events nEvent = new Events();
        nEvent.setUid(event.getUid());
        nEvent.setOfficialEnd(event.getOfficialEnd());
        nEvent.setOfficialStart(event.getOfficialStart());
        nEvent.setImage(event.getImage());
        nEvent.setThumbnailImage(event.getThumbnailImage());
        nEvent.setName(event.getName());
        nEvent.setShortDescription(event.getShortDescription());
        // Adding the same uid again replaces the earlier copy, so each uid appears once.
        events.put(new Long(event.getUid()), nEvent);
    }

    public ArrayList<Events> getEvents() {
        Log.d("ViewedEvents", "Viewed events is of size: "+events.size());
        // Returns a fresh list in HashMap order, which need not match the order of adding.
        return new ArrayList<>(events.values());
    }

    public ArrayList<Events> getEvents(ServerUser user) {
        ArrayList<Events> events = new ArrayList<>();
        for (Events event : getEvents()) {
            // Keeps only events the user is not attending, so the result can be shorter than
            // getEvents().
            if (!user.isAttending(event)) {
                events.add(event);
            }
        }
        return events;
    }
}
