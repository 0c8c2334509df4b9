package com.evlemex.festyvent.model.social.twitter;

import org.json.JSONObject;

/**
 * The entities of a user's description. The app reads none of its fields.
 */
public class Description {

    public Description() {
    }

    public Description(JSONObject jsonObject) {
    }
}
