package com.evlemex.festyvent.model.social.fb;

import org.json.JSONObject;

/**
 * One attachment of a Facebook post; only its link is kept.
 */
public class AttachmentData {

    private String url;

    public AttachmentData() {
    }

    public AttachmentData(JSONObject jsonObject) {
        this.url = jsonObject.optString("url");
    }
}
