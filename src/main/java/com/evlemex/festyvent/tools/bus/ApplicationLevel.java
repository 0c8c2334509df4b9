package com.evlemex.festyvent.tools.bus;

/**
 * Posted sticky to tell whether the event screen was opened at the top level of the app (true) or
 * from a list of events (false).
 */
public class ApplicationLevel {

    private boolean topLevel;

    public ApplicationLevel(boolean topLevel) {
        this.topLevel = topLevel;
    }

    public boolean isTopLevel() {
        return topLevel;
    }
}
