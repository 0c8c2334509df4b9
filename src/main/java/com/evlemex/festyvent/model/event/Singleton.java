package com.evlemex.festyvent.model.event;

/**
 * Only registered with the cache's serializer; the app uses it nowhere else.
 */
public class Singleton {
}
