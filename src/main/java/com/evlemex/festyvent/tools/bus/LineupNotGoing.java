package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;

/**
 * Asks to unflag a lineup entry of the event.
 */
public class LineupNotGoing {

    public Lineup lineup;
    public SingleEvent event;

    public LineupNotGoing(Lineup lineup, SingleEvent event) {
        this.lineup = lineup;
        this.event = event;
    }
}
