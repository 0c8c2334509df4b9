package com.evlemex.festyvent.model.event;

/**
 * Asks the screen to start the Spotify login. Carries no data.
 */
public class SpotifyLogin {
}
