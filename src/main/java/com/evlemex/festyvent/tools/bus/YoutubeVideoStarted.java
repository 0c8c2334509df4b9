package com.evlemex.festyvent.tools.bus;

/**
 * This class is posted to the Event Bus to inform that a video has started playing.
 **/
public class YoutubeVideoStarted {

    /**
     * Carries no data. The type alone is the signal.
     */
    public YoutubeVideoStarted() {

    }
}
