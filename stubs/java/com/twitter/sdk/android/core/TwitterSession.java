// Stand-in for Twitter's TwitterSession.
package com.twitter.sdk.android.core;

/**
 * Token only; no user id.
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
