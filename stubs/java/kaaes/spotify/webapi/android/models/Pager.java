// Replacement for kaaes spotify-web-api-android's model Pager (not served): the Spotify web API's
// paging object, the list it holds (Gson).
package kaaes.spotify.webapi.android.models;

import java.util.List;

public class Pager<T> {
    public List<T> items;
}
