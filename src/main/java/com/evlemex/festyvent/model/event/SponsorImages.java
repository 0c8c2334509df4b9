package com.evlemex.festyvent.model.event;

/**
 * The older name of Images, still registered with the cache's serializer.
 */
public class SponsorImages extends Images {
}
