// Replacement for kaaes spotify-web-api-android's model Playlist (not served): the Spotify web API's
// playlist object, only the fields the app reads (Gson).
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Playlist {
    public String name;
    public String description;
    public List<Image> images;
    public Pager<PlaylistTrack> tracks;
}
