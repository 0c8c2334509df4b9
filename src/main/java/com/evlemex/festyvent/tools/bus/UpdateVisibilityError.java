package com.evlemex.festyvent.tools.bus;

/**
 * The server refused or missed the new find-me visibility. Carries no data.
 */
public class UpdateVisibilityError {
}
