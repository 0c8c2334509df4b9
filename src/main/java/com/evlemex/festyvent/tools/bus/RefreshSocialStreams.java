/*
 * Carries one Timeline, set at construction and read back through getSingleEvent.
 */
package com.evlemex.festyvent.tools.bus;

import com.evlemex.festyvent.model.Timeline;

public class RefreshSocialStreams {

    private Timeline singleEvent;

    public RefreshSocialStreams(Timeline singleEvent) {
        this.singleEvent = singleEvent;
    }

    public Timeline getSingleEvent() {
        return singleEvent;
    }
}
