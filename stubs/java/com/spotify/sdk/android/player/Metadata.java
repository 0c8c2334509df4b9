// Stand-in for the Spotify Android SDK's Metadata (not served): the stand-in player's context and
// current track; currentTrack is null until something is played.
package com.spotify.sdk.android.player;

public class Metadata {

    public final String contextUri;
    public final Track currentTrack;

    Metadata(String contextUri, Track currentTrack) {
        this.contextUri = contextUri;
        this.currentTrack = currentTrack;
    }

    public static class Track {
        public final String name;
        public final String artistName;
        public final String albumCoverWebUrl;
        public final long indexInContext;

        Track(String name, String artistName, String albumCoverWebUrl, long indexInContext) {
            this.name = name;
            this.artistName = artistName;
            this.albumCoverWebUrl = albumCoverWebUrl;
            this.indexInContext = indexInContext;
        }
    }
}
