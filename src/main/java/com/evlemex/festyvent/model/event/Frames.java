package com.evlemex.festyvent.model.event;

/**
 * A camera frame overlay, as image addresses for portrait and landscape.
 */
public class Frames {

    private String portrait;
    private String landscape;

    public String getPortrait() {
        return portrait;
    }

    public String getLandscape() {
        return landscape;
    }
}
