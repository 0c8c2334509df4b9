package com.evlemex.festyvent.tools.bus;

/**
 * Posted sticky when the lineup-times purchase is owned. Carries no data.
 */
public class UserHasPaidLineupTimes {
}
