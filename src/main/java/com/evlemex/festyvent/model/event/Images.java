package com.evlemex.festyvent.model.event;

/**
 * An image address with its role (for example SPONSOR_LOGO or MEDIA_IMAGE).
 */
public class Images {

    private String uri;
    private String role;

    public Images() {
    }

    public Images(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getRole() {
        return role;
    }
}
