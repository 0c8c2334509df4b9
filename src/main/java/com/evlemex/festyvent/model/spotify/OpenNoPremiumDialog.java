package com.evlemex.festyvent.model.spotify;

/**
 * Asks the screen to tell the user that playing needs Spotify Premium. Carries no data.
 */
public class OpenNoPremiumDialog {
}
