/*
 * Base holder of two nullable numeric ids, a programme uid and an event uid, extended by request
 * classes.
 */
package com.evlemex.festyvent.tools.bus;

public class EventUid {
    public Long programmeUid;
    public Long eventUid;
}
