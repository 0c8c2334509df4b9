// Stand-in for the Spotify Android SDK's PlaybackState (not served): whether the stand-in player is
// playing and repeating.
package com.spotify.sdk.android.player;

public class PlaybackState {

    public final boolean isPlaying;
    public final boolean isRepeating;

    PlaybackState(boolean isPlaying, boolean isRepeating) {
        this.isPlaying = isPlaying;
        this.isRepeating = isRepeating;
    }
}
