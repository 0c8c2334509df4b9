package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.search.Events;

/**
 * Asks to leave the event.
 */
public class EventNotGoing {

    public Events event;

    public EventNotGoing(Events event) {
        this.event = event;
    }
}
