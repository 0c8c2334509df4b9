package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

/**
 * A link in a tweet's entities; only its expanded address is kept.
 */
public class Urls {

    private String expanded_url;

    public Urls() {
    }

    public Urls(JSONObject jsonObject) {
        this.expanded_url = jsonObject.optString("expanded_url");
    }
}
