// Replacement for kaaes spotify-web-api-android's model ArtistSimple (not served): the Spotify web
// API's simplified artist object (Gson).
package kaaes.spotify.webapi.android.models;

public class ArtistSimple {
    public String name;
}
