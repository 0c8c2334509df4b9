package com.evlemex.festyvent.tools.bus;

/**
 * Posted sticky when the programme could not be loaded. Carries no data.
 */
public class ProgrammeRequestFailed {
}
