package com.evlemex.festyvent.model.search;

/**
 * A page of upcoming or searched events.
 */
public class EventSearchUpcoming extends EventSearch {
}
