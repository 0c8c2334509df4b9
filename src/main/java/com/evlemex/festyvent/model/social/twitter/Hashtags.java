package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

/**
 * A hashtag in a tweet's entities.
 */
public class Hashtags {

    private String text;

    public Hashtags() {
    }

    public Hashtags(JSONObject jsonObject) {
        this.text = jsonObject.optString("text");
    }
}
