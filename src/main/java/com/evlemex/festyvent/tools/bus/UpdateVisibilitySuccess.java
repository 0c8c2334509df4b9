package com.evlemex.festyvent.tools.bus;

/**
 * The server accepted the new find-me visibility. Carries no data.
 */
public class UpdateVisibilitySuccess {
}
