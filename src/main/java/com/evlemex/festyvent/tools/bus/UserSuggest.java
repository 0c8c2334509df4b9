package com.evlemex.festyvent.tools.bus;

/**
 * Asks for the suggested (or, in gold apps, featured) events. Carries no data.
 */
public class UserSuggest {
}
