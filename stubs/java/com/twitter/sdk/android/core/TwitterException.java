// Stand-in for Twitter's TwitterException (never thrown here: sign-in succeeds).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
