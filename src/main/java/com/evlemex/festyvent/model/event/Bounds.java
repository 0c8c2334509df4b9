package com.evlemex.festyvent.model.event;

/**
 * A bound of an area. The app reads none of its fields.
 */
public class Bounds {
}
