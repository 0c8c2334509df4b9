package com.evlemex.festyvent.model.spotify;

/**
 * One fetched feed: the tab name it was fetched for and the response text.
 */
public class CachedJSONObjects {

    private String key;
    private String result;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
