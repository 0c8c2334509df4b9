package com.evlemex.festyvent.model.event;

/**
 * Who can find the user at an event: VISIBLE, PERMISSION or HIDDEN. Stored per event in the cache,
 * so it keeps a no-arg constructor.
 */
public class EventVisibility {

    private String event_id;
    private String visibility;

    public EventVisibility() {
    }

    public EventVisibility(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
}
