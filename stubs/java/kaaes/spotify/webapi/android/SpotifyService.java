// Replacement for kaaes spotify-web-api-android's SpotifyService (not served): the Spotify web-API calls
// the app makes, as a Retrofit 1.9 interface; answers arrive through the Callback.
package kaaes.spotify.webapi.android;

import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.UserPrivate;
import retrofit.Callback;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Only seven calls are declared here; the library's SpotifyService has many more, such as searches
 * and artist lookups.
 */
public interface SpotifyService {

    @GET("/albums/{id}")
    void getAlbum(@Path("id") String albumId, Callback<Album> callback);

    @GET("/users/{user_id}/playlists/{playlist_id}")
    void getPlaylist(@Path("user_id") String userId, @Path("playlist_id") String playlistId, Callback<Playlist> callback);

    @GET("/tracks/{id}")
    void getTrack(@Path("id") String trackId, Callback<Track> callback);

    @GET("/me")
    void getMe(Callback<UserPrivate> callback);

    @GET("/me/tracks/contains")
    void containsMySavedTracks(@Query("ids") String ids, Callback<boolean[]> callback);

    @PUT("/me/tracks")
    void addToMySavedTracks(@Query("ids") String ids, Callback<Object> callback);

    @DELETE("/me/tracks")
    void removeFromMySavedTracks(@Query("ids") String ids, Callback<Object> callback);
}
