package com.evlemex.festyvent.tools.bus;

/**
 * Posted when the in-app purchase title and price have been read. Carries no data.
 */
public class RefreshIapInfo {
}
