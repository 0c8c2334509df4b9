// Stand-in for the Spotify Android SDK's Player interface (not served): the player calls the app makes,
// with the callbacks it takes. SpotifyPlayer is the one implementation.
package com.spotify.sdk.android.player;

public interface Player {

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent playerEvent);

        void onPlaybackError(Error error);
    }

    void login(String accessToken);

    void logout();

    void playUri(OperationCallback callback, String uri, int index, int positionMs);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    void skipToNext(OperationCallback callback);

    void skipToPrevious(OperationCallback callback);

    void setRepeat(OperationCallback callback, boolean enabled);

    Metadata getMetadata();

    PlaybackState getPlaybackState();
}
