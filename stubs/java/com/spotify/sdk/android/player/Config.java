// Stand-in for the Spotify Android SDK's player Config (not served): keeps the access token the
// stand-in player sends to the Spotify web API.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    final String accessToken;

    public Config(Context context, String accessToken, String clientId) {
        this.accessToken = accessToken;
    }
}
