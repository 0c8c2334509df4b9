// Stand-in for Twitter's TwitterAuthClient: authorize succeeds at once with a session whose token
// and secret are made on this machine.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterAuthToken token = new TwitterAuthToken("local-tw-" + UUID.randomUUID(), UUID.randomUUID().toString());
        callback.success(new Result<>(new TwitterSession(token)));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
