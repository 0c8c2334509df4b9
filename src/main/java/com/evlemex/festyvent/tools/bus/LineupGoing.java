/*
 * Pairs a lineup with a single event, both set once by the constructor into public fields.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;

public class LineupGoing {

    public Lineup lineup;
    public SingleEvent event;

    public LineupGoing(Lineup lineup, SingleEvent singleEvent) {
        this.lineup = lineup;
        this.event = singleEvent;
    }

}
