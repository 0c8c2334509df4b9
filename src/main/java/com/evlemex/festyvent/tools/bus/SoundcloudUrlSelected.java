package com.evlemex.festyvent.tools.bus;

/**
 * A SoundCloud link picked for the postcard.
 */
public class SoundcloudUrlSelected {

    private String url;

    public SoundcloudUrlSelected(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
