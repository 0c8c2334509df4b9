package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

/**
 * The sizes of a tweet's media. The app reads none of its fields.
 */
public class Sizes {

    public Sizes() {
    }

    public Sizes(JSONObject jsonObject) {
    }
}
