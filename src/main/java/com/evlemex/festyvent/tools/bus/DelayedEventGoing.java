package com.evlemex.festyvent.tools.bus;

/**
 * Holds a join that waits, sticky, until a server user is known.
 */
public class DelayedEventGoing {

    public EventGoing eventGoing;

    public DelayedEventGoing(EventGoing eventGoing) {
        this.eventGoing = eventGoing;
    }
}
