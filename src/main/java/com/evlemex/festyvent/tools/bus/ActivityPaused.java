package com.evlemex.festyvent.tools.bus;

/**
 * Posted when an activity of the app pauses. Carries no data.
 */
public class ActivityPaused {
}
