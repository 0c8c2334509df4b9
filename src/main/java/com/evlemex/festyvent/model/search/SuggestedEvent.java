package com.evlemex.festyvent.model.search;

/**
 * A page of recommended (or, in gold apps, featured) events.
 */
public class SuggestedEvent extends EventSearch {
}
