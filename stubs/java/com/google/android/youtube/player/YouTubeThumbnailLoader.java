// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (not served): no thumbnail is
// fetched; the view turns black and names the video in its content description.
package com.google.android.youtube.player;

import android.graphics.Color;

public class YouTubeThumbnailLoader {

    private final YouTubeThumbnailView view;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    /** The stand-in holds no connection to a YouTube service, so there is nothing to free. */
    public void release() {
    }

    public void setVideo(String videoId) {
        view.setBackgroundColor(Color.BLACK);
        view.setContentDescription(videoId);
    }
}
