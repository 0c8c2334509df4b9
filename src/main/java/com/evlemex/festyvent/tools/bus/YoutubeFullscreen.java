package com.evlemex.festyvent.tools.bus;

import com.google.android.youtube.player.YouTubePlayer;

/**
 * Posted sticky when a YouTube player enters or leaves full screen.
 */
public class YoutubeFullscreen {

    private boolean fullScreen;
    private YouTubePlayer currentPlayer;

    public YoutubeFullscreen(boolean fullScreen, YouTubePlayer currentPlayer) {
        this.fullScreen = fullScreen;
        this.currentPlayer = currentPlayer;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public YouTubePlayer getCurrentPlayer() {
        return currentPlayer;
    }
}
