package com.evlemex.festyvent.tools.bus;

/**
 * Asks the event screen to open the camera. Carries no data.
 */
public class OpenCamera {
}
