// Replacement for kaaes spotify-web-api-android's model Album (not served): the Spotify web API's
// album object, only the fields the app reads (Gson).
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Album {
    public String name;
    public List<ArtistSimple> artists;
    public List<Image> images;
    public Pager<TrackSimple> tracks;
}
