package com.evlemex.festyvent.tools.bus;

/**
 * The say-hi request was sent. Carries no data.
 */
public class FindmeSayHiSuccess {
}
