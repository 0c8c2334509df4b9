package com.evlemex.festyvent.tools.bus;

/**
 * Asks the event screen to show an interstitial ad. Carries no data.
 */
public class ShowInterstitial {
}
