package com.evlemex.festyvent.tools.bus;

/**
 * Asks for the list of event tags. Carries no data.
 */
public class TagRequest {
}
