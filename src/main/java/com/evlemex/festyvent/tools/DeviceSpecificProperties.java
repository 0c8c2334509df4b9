/*
 * Holds display density and size in one eagerly created instance, so a value stored in one place
 * is read through getInstance anywhere; each value is zero until it is set.
 */
package com.evlemex.festyvent.tools;

/**
 * Display figures stored once by EventViewActivity and read where images are decoded.
 */
public class DeviceSpecificProperties {

    private static final DeviceSpecificProperties instance = new DeviceSpecificProperties();

    private int densityDpi;
    private int displayWidthPx;
    private int displayHeightPx;

    public static DeviceSpecificProperties getInstance() {
        return instance;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public void setDensityDpi(int densityDpi) {
        this.densityDpi = densityDpi;
    }

    public void setDisplayWidthPx(int displayWidthPx) {
        this.displayWidthPx = displayWidthPx;
    }

    public void setDisplayHeightPx(int displayHeightPx) {
        this.displayHeightPx = displayHeightPx;
    }
}
