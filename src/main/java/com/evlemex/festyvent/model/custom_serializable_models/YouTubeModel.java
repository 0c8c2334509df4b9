/*
 * Read-only text fields of one live cast. The class has no setters or constructor of its own, so
 * each field stays null unless it is set from outside the class.
 */
package com.evlemex.festyvent.model.custom_serializable_models;

/**
 * One live cast of a livecast feed: title, description, published, videoId, contentUri.
 */
public class YouTubeModel {

    private String title;
    private String description;
    private String published;
    private String videoId;
    private String contentUri;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublished() {
        return published;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getContentUri() {
        return contentUri;
    }
}
