package com.evlemex.festyvent.tools.bus;

/**
 * Posted sticky with the event id read from a deep link.
 */
public class DeepLinkEvent {

    public long eventId;

    public DeepLinkEvent(long eventId) {
        this.eventId = eventId;
    }
}
