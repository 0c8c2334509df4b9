// Stand-in for the Spotify Android SDK's Spotify entry point (not served): getPlayer makes a stand-in
// SpotifyPlayer and hands it to the observer at once.
package com.spotify.sdk.android.player;

public class Spotify {

    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = new SpotifyPlayer(config);
        observer.onInitialized(player);
        return player;
    }

    /** The stand-in player holds nothing that needs releasing. */
    public static void destroyPlayer(Object owner) {
    }
}
