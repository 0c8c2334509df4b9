package com.evlemex.festyvent.tools.bus;

/**
 * Carries the Twitter login that the server did not know, so it can be resent with an email.
 */
public class TwitterAuthFailedNeedEmail {

    public TwitterLoginRequest request;

    public TwitterAuthFailedNeedEmail(TwitterLoginRequest request) {
        this.request = request;
    }
}
