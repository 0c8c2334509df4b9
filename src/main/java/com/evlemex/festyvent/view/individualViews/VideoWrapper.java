/*
 * Shows one event video, through the YouTube player fragment or, for Vimeo links, a web view, with
 * an optional preview image in front. setUrl turns the given link into a YouTube id or a Vimeo
 * player URL and shows the matching view. For YouTube it also attaches a new player fragment,
 * whose initialization calls back onInitializationSuccess. That callback keeps the player so play
 * and stopVideo can drive it, registers listeners that post bus events and track shouldPlay, and
 * cues the video. While the YouTube video loads, the preview image is flipped away to reveal the
 * player.
 */
package com.evlemex.festyvent.view.individualViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.HTML5WebView;
import com.evlemex.festyvent.tools.bus.YoutubeFullscreen;
import com.evlemex.festyvent.tools.bus.YoutubeVideoStarted;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

import de.greenrobot.event.EventBus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoWrapper extends LinearLayout implements YouTubePlayer.OnInitializedListener {

    HTML5WebView vimeo_view;
    /**
     * The playback listener sets this to true when the YouTube player starts playing and to false
     * when it pauses; callers may also set it.
     */
    boolean shouldPlay = false;
    /**
     * Holds the result of getVideoUrl: a YouTube id, a Vimeo player URL, or an empty string when
     * the link matched neither. It is null until setUrl is first called.
     */
    String videoUrl = null;
    String TAGNAME = "VideoHelper";

    // Preview image shown until the video starts loading
    ImageView videoImage;

    // Used to display the youtube video
    FrameLayout youtube_fragment;
    /**
     * Null until onInitializationSuccess runs, so play and stopVideo do nothing before the YouTube
     * player is ready.
     */
    private YouTubePlayer youTubePlayer;
    private boolean autoplay = false;

    /**
     * Key passed to the YouTube fragment's initialize; init reads it once from string resources.
     */
    String API_KEY;

    public VideoWrapper(Context context) {
        super(context);
        init(context);
    }

    public VideoWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VideoWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public boolean isShouldPlay() {
        return shouldPlay;
    }

    public void setShouldPlay(boolean shouldPlay) {
        this.shouldPlay = shouldPlay;
    }

    public boolean isAutoplay() {
        return autoplay;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    private void init(Context context)
    {
        LayoutInflater inflater = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Inflating with this view as root attaches the layout's children directly to this
        // LinearLayout, so the lookups below search within it.
        View myLayout = inflater.inflate(R.layout.video_wrapper, this);
        //Gather references
        vimeo_view = (HTML5WebView) myLayout.findViewById(R.id.web_view_vimeo);
        youtube_fragment = (FrameLayout) myLayout.findViewById(R.id.youtube_fragment);
        videoImage = (ImageView) myLayout.findViewById(R.id.video_preloadimage);
        API_KEY = context.getResources().getString(R.string.api_key);
    }

    /**
     * fm must be able to host a fragment in the youtube_fragment container. When videoImageUrl is
     * non-empty, videoImageBackgroundColor must be a colour string that Color.parseColor accepts,
     * such as "#ff0000", or the call throws IllegalArgumentException.
     */
    public void setUrl(String url, FragmentManager fm, String videoImageUrl, String videoImageBackgroundColor) {
        if (videoImageUrl != null && videoImageUrl.length() > 0) {
            Log.d(TAGNAME, "Displaying video image: " + videoImageUrl + " and color to" + videoImageBackgroundColor + " (old url is: " + videoUrl + ")");
            videoImage.setBackgroundColor(Color.parseColor(videoImageBackgroundColor));

            CustomImageWrapper.displayImage(videoImageUrl, videoImage);
            videoImage.setVisibility(VISIBLE);
        } else {
            Log.d(TAGNAME, "Hiding video image");
            videoImage.setVisibility(GONE);
        }

        String oldVideoUrl = videoUrl;
        // A link matching neither pattern yields an empty string, which fails the vimeo check and
        // goes down the YouTube path.
        videoUrl = getVideoUrl(url);
        // Show the necessary view
        if (videoUrl.contains("vimeo")) {
            vimeo_view.setVisibility(VISIBLE);
            vimeo_view.clearCache(true);
            youtube_fragment.setVisibility(GONE);
            vimeo_view.loadUrl(videoUrl);
            // The preview is hidden at once here, because the flip that otherwise removes it runs
            // from the YouTube player's onLoading.
            videoImage.setVisibility(GONE);

        } else {
            vimeo_view.setVisibility(GONE);
            youtube_fragment.setVisibility(VISIBLE);

            // Each YouTube call builds a fresh player fragment and replaces whatever the container
            // held. The commit runs asynchronously, and the player arrives later through
            // onInitializationSuccess, which cues videoUrl.
            YouTubePlayerFragment myYouTubePlayerFragment = YouTubePlayerFragment.newInstance();
            myYouTubePlayerFragment.initialize(API_KEY, this);
            fm.beginTransaction().replace(R.id.youtube_fragment, myYouTubePlayerFragment).commit();
        }
    }

    public void play() {
        // Skips the call when the player is not ready yet or is already playing.
        if (youTubePlayer != null && !youTubePlayer.isPlaying())
            youTubePlayer.play();
    }

    public String getYoutubeId(String youTubeUrl) {

        String youTubeLinkWithoutProtocolAndDomain = null;
        Pattern pattern = Pattern.compile(".*(youtu.be\\/|v\\/|u\\/\\w\\/|embed\\/|watch\\?v=|\\&v=)([^#\\&\\?]*).*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(youTubeUrl);
        if (matcher.find()) {
            youTubeLinkWithoutProtocolAndDomain = matcher.group(2);
        }

        return youTubeLinkWithoutProtocolAndDomain;
    }

    String getVimeoId(String videoUrl) {
        String vimeoId = null;
        Pattern pattern = Pattern.compile("(https?:\\/\\/)?(www\\.)?(player\\.)?vimeo\\.com\\/([a-z]*\\/)*([0-9]{6,11})[?]?.*", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(videoUrl);
        if (matcher.find()) {
            vimeoId = matcher.group(5);
        }
        return vimeoId;
    }

    String getVideoUrl(String videoUrl) {
        String videoId = getYoutubeId(videoUrl);
        if (videoId == null) {
            videoId = getVimeoId(videoUrl);
            videoId = (videoId != null && videoId.length() > 0) ? "https://player.vimeo.com/video/" + videoId : "";
        }

        return videoId;
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        Log.d(TAGNAME, "Succeeded to initialize video: " + wasRestored);
        // Kept so play and stopVideo can reach the player after this callback.
        youTubePlayer = player;

        // Style and listeners are set only for a newly created player; a restored player skips
        // this block but is still cued below.
        if (!wasRestored) {
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);

            player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                @Override
                public void onFullscreen(boolean fullscreen) {
                    // Posted sticky so a subscriber that registers later still receives the latest
                    // fullscreen state and the player.
                    EventBus.getDefault().postSticky(new YoutubeFullscreen(fullscreen, player));
                    player.play();
                    player.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);


                }
            });

            // Keeps shouldPlay in step with the player: true while playing, false once paused.
            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                @Override
                public void onBuffering(boolean isBuffering) {

                }

                @Override
                public void onPaused() {

                    shouldPlay = false;

                }

                @Override
                public void onPlaying() {
                    shouldPlay = true;
                }

                @Override
                public void onSeekTo(int newPositionMillis) {

                }

                @Override
                public void onStopped() {

                }

            });
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onAdStarted() {
                    // Ad start, video start and video end all post the same YoutubeVideoStarted
                    // event.
                    EventBus.getDefault().post(new YoutubeVideoStarted());
                    Log.d(TAGNAME, "onAdstarted");
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {
                    // An UNAUTHORIZED_OVERLAY error leaves this view visible; every other reason
                    // hides the whole wrapper.
                    Log.d(TAGNAME, "Failed to start: " + errorReason.toString());
                    // If the video cant play just hide this view
                    if (errorReason != YouTubePlayer.ErrorReason.UNAUTHORIZED_OVERLAY)
                        setVisibility(GONE);
                }

                @Override
                public void onLoaded(String videoId) {
                    Log.d(TAGNAME, "onLoaded");

                    // Don't forget to activate audio focus!
                    player.setManageAudioFocus(true);

                    // Playback starts on load only when the app-wide youtubeAutoPlay flag is set.
                    if (FestyventApplication.youtubeAutoPlay)
                        player.play();
                }

                @Override
                public void onLoading() {

                    Log.d(TAGNAME, "onLoading");
                    // With a preview showing, the image waits 1000 ms and then rotates to 90
                    // degrees (edge-on) over 200 ms. At that point it is removed, and the player
                    // turns from -90 to 0 degrees over another 200 ms, so the swap looks like one
                    // 400 ms flip. Without a preview the player is simply shown.
                    if (videoImage.getVisibility() == VISIBLE) {
                        // Use an animator to flip the view
                        videoImage.animate().rotationX(90f).setStartDelay(1000).setDuration(200).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Log.d(TAGNAME, "onLoading flip half done");
                                // Do the replacing when its in the middle of the flip
                                videoImage.setVisibility(GONE);
                                // Reset so the image appears flat if a later setUrl shows it
                                // again.
                                videoImage.setRotationX(0);

                                //Flip back
                                youtube_fragment.setRotationX(-90);
                                youtube_fragment.setVisibility(VISIBLE);
                                // animate() hands back the same animator for a view each time, so
                                // the listener is cleared here to stop an earlier listener on the
                                // player view from firing when this turn ends.
                                youtube_fragment.animate().rotationX(0f).setDuration(200).setListener(null);
                            }
                        });
                    } else {
                        youtube_fragment.setVisibility(VISIBLE);

                    }

                }

                @Override
                public void onVideoEnded() {
                    EventBus.getDefault().post(new YoutubeVideoStarted());
                    Log.d(TAGNAME, "onVideoEnded");
                }

                @Override
                public void onVideoStarted() {
                    EventBus.getDefault().post(new YoutubeVideoStarted());
                    // Switches from the MINIMAL style set before playback to the full controls
                    // once the video really starts.
                    player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
                    Log.d(TAGNAME, "onVideoStarted");
                }


            });
        }


        // Runs for restored and new players alike: without autoplay the player does not take audio
        // focus, while onLoaded turns it on when autoplay is set.
        if (!FestyventApplication.youtubeAutoPlay)
            player.setManageAudioFocus(false);
        // cueVideo prepares the video at 0 ms without playing it. Playback then comes from
        // onLoaded, play or the fullscreen listener.
        player.cueVideo(videoUrl, 0);
    }

    public void stopVideo() {
        // Pauses the player rather than releasing it, so play can resume it.
        if (youTubePlayer != null)
            youTubePlayer.pause();
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // The failure is only logged; the views stay as setUrl left them.
        Log.d(TAGNAME, "Failed to initialize video: " + result.toString());
    }

}
