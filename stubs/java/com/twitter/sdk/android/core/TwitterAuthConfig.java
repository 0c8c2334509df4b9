// Stand-in for Twitter's TwitterAuthConfig (the app's key and secret; no sign-in goes out, so
// nothing reads them).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
