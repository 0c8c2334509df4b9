// Replacement for kaaes spotify-web-api-android's model Track (not served): the Spotify web API's full
// track object: a TrackSimple with its album (Gson).
package kaaes.spotify.webapi.android.models;

public class Track extends TrackSimple {
    public Album album;
}
