package com.evlemex.festyvent.model.event;

/**
 * A named link of an event or programme; the same shape as URL.
 */
public class NamedLinks extends URL {
}
