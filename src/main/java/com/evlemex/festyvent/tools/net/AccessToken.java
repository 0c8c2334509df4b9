package com.evlemex.festyvent.tools.net;

/**
 * The session token the server hands out in the C-Is-Authorized header. Stored with Kryo, so it
 * keeps a no-arg constructor.
 */
public class AccessToken {

    public String accessToken;

    public AccessToken() {
    }

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
