// Replacement for kaaes spotify-web-api-android's model UserPrivate (not served): the Spotify web
// API's current-user object (GET me), only the subscription level (Gson).
package kaaes.spotify.webapi.android.models;

public class UserPrivate {
    public String product;
}
