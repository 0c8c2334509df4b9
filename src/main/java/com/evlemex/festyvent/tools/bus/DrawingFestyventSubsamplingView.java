package com.evlemex.festyvent.tools.bus;

/**
 * Posted on every draw of the custom map view, so pins can follow pan and zoom. Carries no data.
 */
public class DrawingFestyventSubsamplingView {
}
