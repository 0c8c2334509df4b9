/*
 * Holds a calendar entry and the single event it refers to, both set by the constructor into
 * public fields.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.CalenderEvent;
import com.evlemex.festyvent.model.event.SingleEvent;

public class RemoveEventFromCalender {

    public SingleEvent singleEvent;
    public CalenderEvent event;

    public RemoveEventFromCalender(CalenderEvent event, SingleEvent singleEvent) {
        this.event = event;
        this.singleEvent = singleEvent;
    }
}
