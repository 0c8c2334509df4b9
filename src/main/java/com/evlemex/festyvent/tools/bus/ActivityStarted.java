package com.evlemex.festyvent.tools.bus;

/**
 * Posted when an activity of the app starts. Carries no data.
 */
public class ActivityStarted {
}
