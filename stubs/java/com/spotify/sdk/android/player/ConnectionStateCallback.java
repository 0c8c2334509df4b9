// Stand-in for the Spotify Android SDK's ConnectionStateCallback (not served): the stand-in player
// calls onLoggedIn at login and onLoggedOut at logout.
package com.spotify.sdk.android.player;

public interface ConnectionStateCallback {
    void onLoggedIn();

    void onLoggedOut();

    void onLoginFailed(Error error);

    void onTemporaryError();

    void onConnectionMessage(String message);
}
