/*
 * Holds an event id and a visibility string that setVisibility derives from an integer status.
 */
package com.evlemex.festyvent.tools.bus;

public class WhoCanFindMeChoice {

    private String eventid;
    private String visibility;

    public WhoCanFindMeChoice(String event_id) {
        eventid = event_id;
    }

    /**
     * Null until setVisibility has been called.
     */
    public String getVisibility() {
        return visibility;
    }

    /**
     * Maps 0 to VISIBLE, 1 to PERMISSION and 2 to HIDDEN; any other value, such as -1 or 3, also
     * gives VISIBLE.
     */
    public void setVisibility(int status) {
        switch (status) {
            case 0:
                this.visibility = "VISIBLE";
                break;
            case 1:
                this.visibility = "PERMISSION";
                break;
            case 2:
                this.visibility = "HIDDEN";
                break;
            default:
                this.visibility = "VISIBLE";
        }
    }

    public String getEvent_id() {
        return eventid;
    }

    public void setEvent_id(String event_id) {
        this.eventid = event_id;
    }
}
