package com.evlemex.festyvent.tools.bus;

/**
 * Posted once whenever the connectivity changes. Carries no data.
 */
public class NetworkStatusChange {
}
