/*
 * Parses the "data" key of a JSON object into a list of AttachmentData, accepting either an array
 * of objects or a single object, which becomes a list of one.
 */
package com.evlemex.festyvent.model.social.fb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Attachments {

    private java.util.ArrayList<AttachmentData> data;

    /**
     * Leaves data null; only the JSON constructor creates the list, and it stays empty when "data"
     * is missing.
     */
    public Attachments() {

    }
    public Attachments (JSONObject jsonObject) {
        this.data = new ArrayList<AttachmentData>();
        JSONArray arrayData = jsonObject.optJSONArray("data");
        // optJSONArray returns null when "data" is absent or not an array, so the single-object
        // branch runs; array entries that are not objects are skipped.
        if (arrayData != null) {
            for (int i = 0, size = arrayData.length(); i < size; i++) {
                JSONObject objectData = arrayData.optJSONObject(i);
                if (objectData != null) {                    this.data.add(new AttachmentData(objectData));
                }
            }
        } else {
            JSONObject objectData = jsonObject.optJSONObject("data");
            if (objectData != null) {                this.data.add(new AttachmentData(objectData));
            }
        }
    }
    public java.util.ArrayList<AttachmentData> getData() {
        return data;
    }

    public void setData(java.util.ArrayList<AttachmentData> data) {
        this.data = data;
    }

}
