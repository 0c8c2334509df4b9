// Replacement for kaaes spotify-web-api-android's model TrackSimple (not served): the Spotify web
// API's simplified track object, as in an album's track list (Gson).
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class TrackSimple {
    public String id;
    public String name;
    public List<ArtistSimple> artists;
}
