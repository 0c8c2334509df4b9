// Stand-in for the Spotify Android SDK's AuthenticationRequest (not served): the stand-in sign-in
// needs nothing from it.
package com.spotify.sdk.android.authentication;

public class AuthenticationRequest {

    public static class Builder {

        public Builder(String clientId, AuthenticationResponse.Type type, String redirectUri) {
        }

        public Builder setScopes(String[] scopes) {
            return this;
        }

        public AuthenticationRequest build() {
            return new AuthenticationRequest();
        }
    }
}
