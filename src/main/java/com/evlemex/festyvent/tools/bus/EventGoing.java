/*
 * Identifies an event either by a search-result object or by a bare id string, with public token,
 * key and numeric id fields alongside.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.search.Events;

public class EventGoing {

    public String event_id;

    public Events event;

    public String token;
    public String key;
    public Long puid;

    /**
     * Prefers the uid of the held event object and falls back to event_id only when no object was
     * given.
     */
    public String getUid(){
        if( event != null ){
            return event.getUid();
        }
        return event_id;
    }

    public EventGoing(Events singleEvent){
        this.event =singleEvent;
    }

    /**
     * The boolean only picks this overload over the String one and is not stored.
     */
    public EventGoing(String token, boolean deleteGcmToken) {
        this.token=token;
    }

    /**
     * Stores only the id, so getUid returns it because event stays null.
     */
    public EventGoing(String singleEvent) {
        this.event_id=singleEvent;
    }



}
