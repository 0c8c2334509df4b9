// Stand-in for the Spotify Android SDK's AuthenticationResponse (not served): a TOKEN answer with the
// token the stand-in sign-in made, or EMPTY when none came back.
package com.spotify.sdk.android.authentication;

public class AuthenticationResponse {

    public enum Type {
        TOKEN, CODE, EMPTY
    }

    private final String accessToken;

    AuthenticationResponse(String accessToken) {
        this.accessToken = accessToken;
    }

    public Type getType() {
        return accessToken != null ? Type.TOKEN : Type.EMPTY;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
