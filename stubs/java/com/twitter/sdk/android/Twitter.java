// Stand-in for the Twitter kit (com.twitter.sdk.android.Twitter) handed to Fabric.with.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {

    public Twitter(TwitterAuthConfig authConfig) {
    }
}
