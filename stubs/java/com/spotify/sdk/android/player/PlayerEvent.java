// Stand-in for the Spotify Android SDK's PlayerEvent (not served): the events the stand-in player
// reports to its notification callbacks.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyTrackChanged,
    kSpPlaybackNotifyNext,
    kSpPlaybackNotifyPrev,
    kSpPlaybackNotifyRepeatOn,
    kSpPlaybackNotifyRepeatOff,
    kSpPlaybackNotifyAudioDeliveryDone
}
