package com.evlemex.festyvent.model.event;

/**
 * A beacon of an event. The app reads none of its fields.
 */
public class Beacons {
}
