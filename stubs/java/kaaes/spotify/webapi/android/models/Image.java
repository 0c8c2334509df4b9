// Replacement for kaaes spotify-web-api-android's model Image (not served): the Spotify web API's
// image object (Gson).
package kaaes.spotify.webapi.android.models;

public class Image {
    public String url;
}
