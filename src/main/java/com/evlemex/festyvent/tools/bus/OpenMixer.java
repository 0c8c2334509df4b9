package com.evlemex.festyvent.tools.bus;

/**
 * Asks the event screen to open the mixer. Carries no data.
 */
public class OpenMixer {
}
