package com.evlemex.festyvent.tools.bus;

/**
 * The lineup screen's state (expanded area and shown day), kept sticky while the screen is away.
 */
public class EventLocationsFragmentStatic {

    private long currentArea;
    private int currentDay;

    public EventLocationsFragmentStatic(long currentArea, int currentDay) {
        this.currentArea = currentArea;
        this.currentDay = currentDay;
    }

    public long getCurrentArea() {
        return currentArea;
    }

    public int getCurrentDay() {
        return currentDay;
    }
}
