package com.evlemex.festyvent.model.event;

import com.spotify.sdk.android.player.SpotifyPlayer;

/**
 * The Spotify token from the login and the player built with it.
 */
public class SpotifyAccessTokenCallback {

    public String token;
    public SpotifyPlayer mPlayer;

    public SpotifyAccessTokenCallback(String token, SpotifyPlayer mPlayer) {
        this.token = token;
        this.mPlayer = mPlayer;
    }
}
