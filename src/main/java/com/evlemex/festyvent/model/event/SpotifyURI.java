package com.evlemex.festyvent.model.event;

/**
 * A Spotify content URI, for example "spotify:album:ID".
 */
public class SpotifyURI {

    private String uri;

    public SpotifyURI(String uri) {
        this.uri = uri;
    }

    public String getURI() {
        return uri;
    }
}
