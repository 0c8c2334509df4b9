// Stand-in for the Spotify Android SDK's Error (not served): the stand-in player never fails, so only
// the value the app compares against is here.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorNeedsPremium
}
