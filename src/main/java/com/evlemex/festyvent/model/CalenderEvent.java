/*
 * Contract for an item exported as a calendar entry: name, short description, start and end, plus
 * location, time zone and uid resolved against a given SingleEvent.
 */
package com.evlemex.festyvent.model;

import com.evlemex.festyvent.model.event.SingleEvent;

import java.util.Date;

public interface CalenderEvent {

    Date getOfficialStart();
    Date getOfficialEnd();
    String getCalendarLocation(SingleEvent event);
    String getTz(SingleEvent event);
    String getShortDescription();
    String getName();
    String getCalendarUid(SingleEvent event);


}
