package com.evlemex.festyvent.tools.bus;

/**
 * The server accepted the join of the event with this uid.
 */
public class EventGoingSuccess {

    public String eventUid;

    public EventGoingSuccess(String eventUid) {
        this.eventUid = eventUid;
    }
}
