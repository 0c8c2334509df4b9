// Replacement for kaaes spotify-web-api-android's SpotifyApi (not served): a Retrofit 1.9 client of the
// Spotify web API at the address in the system property spotify.api.url, by default the replacement
// server on this machine; each request carries "Authorization: Bearer <token>".
package kaaes.spotify.webapi.android;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class SpotifyApi {

    public static final String DEFAULT_URL = "http://localhost:8080/spotify/v1";

    private String accessToken;
    private final SpotifyService service = new RestAdapter.Builder()
            .setEndpoint(System.getProperty("spotify.api.url", DEFAULT_URL))
            .setRequestInterceptor(new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Authorization", "Bearer " + accessToken);
                }
            })
            .build().create(SpotifyService.class);

    public SpotifyApi setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public SpotifyService getService() {
        return service;
    }
}
