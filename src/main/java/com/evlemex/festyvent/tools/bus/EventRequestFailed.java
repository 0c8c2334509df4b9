package com.evlemex.festyvent.tools.bus;

/**
 * An event could not be loaded. eventPasswordProtected is set when the server did not show it
 * (404), which is read as a password-protected event.
 */
public class EventRequestFailed {

    public String eventId;
    public String errorMessage;
    public boolean eventPasswordProtected;

    public EventRequestFailed(String eventId, String errorMessage) {
        this.eventId = eventId;
        this.errorMessage = errorMessage;
    }

    public EventRequestFailed(String eventId, String errorMessage, boolean eventPasswordProtected) {
        this(eventId, errorMessage);
        this.eventPasswordProtected = eventPasswordProtected;
    }
}
