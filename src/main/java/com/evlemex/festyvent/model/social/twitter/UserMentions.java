/*
 * Keeps the screen name of one mentioned user; the JSON constructor reads it with optString, so a
 * missing key does not throw.
 */
package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

/**
 * A user mentioned in a tweet.
 */
public class UserMentions {

    private String screen_name;

    public UserMentions() {
    }

    public UserMentions(JSONObject jsonObject) {
        this.screen_name = jsonObject.optString("screen_name");
    }
}
