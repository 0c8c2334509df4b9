package com.evlemex.festyvent.tools.bus;

/**
 * Asks for an event, by id, or by a redeem code (token) that the server turns into an event. Sent
 * as JSON with a token; gold apps add the programme id as puid.
 */
public class EventRequest {

    public String eventId;
    public Long puid;
    private String token;

    public EventRequest(String eventId) {
        this.eventId = eventId;
    }

    public EventRequest(String eventId, String token) {
        this.eventId = eventId;
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
