// Stand-in for the YouTube Android Player API's YouTubePlayer (not served): nothing is streamed; it keeps
// the cued video, playing and fullscreen state and reports each change to the listeners the code sets.
package com.google.android.youtube.player;

public class YouTubePlayer {

    public static final int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;

    public interface Provider {
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    public interface PlaybackEventListener {
        void onBuffering(boolean isBuffering);

        void onPaused();

        void onPlaying();

        void onSeekTo(int newPositionMillis);

        void onStopped();
    }

    public interface PlayerStateChangeListener {
        void onAdStarted();

        void onError(ErrorReason errorReason);

        void onLoaded(String videoId);

        void onLoading();

        void onVideoEnded();

        void onVideoStarted();
    }

    public enum PlayerStyle {
        DEFAULT, MINIMAL
    }

    public enum ErrorReason {
        UNAUTHORIZED_OVERLAY
    }

    private OnFullscreenListener fullscreenListener;
    private PlaybackEventListener playbackListener;
    private PlayerStateChangeListener stateListener;
    private String videoId;
    private boolean playing, started, fullscreen;

    YouTubePlayer() {
    }

    /**
     * Ignored in this stub, as are the next two settings, while the YouTube player applies each of
     * them.
     */
    public void setPlayerStyle(PlayerStyle style) {
    }

    public void setFullscreenControlFlags(int flags) {
    }

    public void setManageAudioFocus(boolean manage) {
    }

    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    /**
     * startMillis is ignored here, whereas the YouTube player begins a cued video at that offset
     * once played.
     */
    public void cueVideo(String videoId, int startMillis) {
        this.videoId = videoId;
        playing = started = false;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    public void play() {
        if (videoId == null || playing)
            return;
        playing = true;
        if (!started) {
            started = true;
            if (stateListener != null)
                stateListener.onVideoStarted();
        }
        if (playbackListener != null)
            playbackListener.onPlaying();
    }

    public void pause() {
        if (!playing)
            return;
        playing = false;
        if (playbackListener != null)
            playbackListener.onPaused();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen)
            return;
        this.fullscreen = fullscreen;
        if (fullscreenListener != null)
            fullscreenListener.onFullscreen(fullscreen);
    }
}
