// Stand-in for Twitter's TweetComposer kit and its Builder: show() composes nothing (there is no
// Twitter app here to hand the tweet to).
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

import java.net.URL;

public class TweetComposer extends Kit {

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder text(String text) {
            return this;
        }

        public Builder url(URL url) {
            return this;
        }

        public Builder image(Uri image) {
            return this;
        }

        public void show() {
        }
    }
}
