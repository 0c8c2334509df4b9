package com.evlemex.festyvent.tools.bus;

/**
 * Asks the application to prompt the user to switch Bluetooth on. Carries no data.
 */
public class EnableBluetooth {
}
