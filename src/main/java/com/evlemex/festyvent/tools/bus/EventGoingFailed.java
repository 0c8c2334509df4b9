package com.evlemex.festyvent.tools.bus;

/**
 * A join that failed. For a join by token, token is set, and passwordNeeded tells that the server
 * answered 403.
 */
public class EventGoingFailed {

    public String eventId;
    public String errorMessage;
    public boolean passwordNeeded;
    public String token;

    public EventGoingFailed(String eventId, String errorMessage) {
        this.eventId = eventId;
        this.errorMessage = errorMessage;
    }
}
