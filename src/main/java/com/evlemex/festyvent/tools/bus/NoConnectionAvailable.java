package com.evlemex.festyvent.tools.bus;

/**
 * Posted when a list could be served neither from the cache nor the server. Carries no data.
 */
public class NoConnectionAvailable {
}
