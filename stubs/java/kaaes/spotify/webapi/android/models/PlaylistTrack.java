// Replacement for kaaes spotify-web-api-android's model PlaylistTrack (not served): one entry of a
// playlist's track list (Gson).
package kaaes.spotify.webapi.android.models;

public class PlaylistTrack {
    public Track track;
}
