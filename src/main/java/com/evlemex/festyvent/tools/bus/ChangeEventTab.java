package com.evlemex.festyvent.tools.bus;

/**
 * Asks the event screen to switch to the tab with this name (for example "TIMES").
 */
public class ChangeEventTab {

    public String newFrame;

    public ChangeEventTab(String newFrame) {
        this.newFrame = newFrame;
    }
}
