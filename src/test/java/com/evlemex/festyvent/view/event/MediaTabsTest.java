/*
 * Drives the app from launch through one event's Live, Playlists, Mixer, Album and Weather tabs
 * against local servers on localhost:8080. It also feeds the app-wide Spotify service and the
 * playlist adapter directly, through the default EventBus and a replaced web-API service. Every
 * test shares FestyventApplication.spotifyMusicService, which freshBus puts on the default bus
 * once and resets to signed out before each test. Tests that need a player post one themselves.
 * The UI tests first call openEvent, which redeems the event only when the app does not already
 * start on it.
 */
package com.evlemex.festyvent.view.event;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlemex.festyvent.AppStartTest;
import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.custom_serializable_models.YouTubeModel;
import com.evlemex.festyvent.model.event.SpotifyAccessTokenCallback;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.spotify.SpotifyEvent;
import com.evlemex.festyvent.model.spotify.SpotifyTabData;
import com.evlemex.festyvent.tools.SpotifyMusicService;
import com.evlemex.festyvent.view.custom_adapters.PlayListDetailsPlaylistAdapter;
import com.evlemex.festyvent.view.individualViews.VideoWrapper;
import com.evlemex.festyvent.view.webview.MixerActivity;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.Track;
import retrofit.Callback;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live casts, Spotify tabs and the mixer, from the silver app's start, and the rules they rest on. */
@org.robolectric.annotation.Config(qualifiers = "mcc001-w360dp-h640dp-xhdpi")
public class MediaTabsTest extends AppStartTest {

    /**
     * A bus of this test's own, so the screens of earlier tests in this JVM hear nothing; the app-wide
     * Spotify service (made once a JVM) joins it signed out.
     */
    @Before
    public void freshBus() throws Exception {
        SpotifyMusicService service = FestyventApplication.spotifyMusicService;
        // Start is called only when the service is not yet registered, so a service kept from an
        // earlier test is not registered a second time.
        if (!EventBus.getDefault().isRegistered(service)) service.Start();
        // With the token and player cleared, each test begins with no player;
        // playerFollowsCurrentPlayingAndRepeat puts one back by posting a
        // SpotifyAccessTokenCallback.
        service.spotifyAccessToken = null;
        service.mPlayer = null;
    }

    /**
     * Leaves the phone on the event screen showing "Riverside Festival", whether the launch opens
     * the welcome screen, the redeem screen or the kept event. Redeeming taps the redeem button
     * before and after typing the code FEST1.
     */
    private void openEvent() throws InterruptedException {
        // the redeemed event is kept: a later test of this JVM starts at it
        // past the welcome screen that a start with no user opens
        if (phone.launch().current() instanceof com.evlemex.festyvent.view.user.WelcomeScreen) phone.back();
        if (!(phone.current() instanceof EventViewActivity))
            phone.tap("button_redeem").type("redeem_edittext", "FEST1").tap("button_redeem");
        waitForText("Riverside Festival");
    }

    /** Whether the web-API replacement keeps the track among the app user's saved tracks. */
    private boolean saved(String track, boolean awaited) throws Exception {
        // Polls up to 30 times, 100 ms apart (about 3 s), until the server's answer equals
        // awaited, then reads once more and returns that read, so a state that never arrives makes
        // the caller's assertion fail. For awaited true and a server that flips after 250 ms, the
        // reads at 0, 100 and 200 ms give false, and the loop stops on the first true.
        for (int i = 0; i < 30 && saved(track) != awaited; i++) phone.waitMs(100);
        return saved(track);
    }

    private boolean saved(String track) throws Exception {
        // Asks the replacement's contains endpoint about a single id, sending the service's
        // current token as a bearer token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8080/spotify/v1/me/tracks/contains?ids=" + track).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + FestyventApplication.spotifyMusicService.spotifyAccessToken);
        // Only the first whitespace-separated token of the body is read, and it counts as saved
        // when it contains "true", so a body such as [true] gives true.
        return new Scanner(c.getInputStream()).next().contains("true");
    }

    @Test
    public void liveCastsListAndPlay() throws Exception {
        openEvent();
        tab("Live");
        waitForText("Nova Park live from the Dance Tent");
        // the third video is below the screen until a finger scrolls the list (once the tab has turned in)
        phone.waitMs(500).swipe("fragment_timeline_list", "up").waitMs(300);
        waitForText("Riverside 2024 aftermovie");
        View row = find(screen().getWindow().getDecorView(), "Riverside 2024 aftermovie", TextView.class);
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        row.findViewById(com.evlemex.festyvent.R.id.livecast_list_item_video_thumbnail).performClick();
        phone.settle();
        VideoWrapper player = find(row, null, VideoWrapper.class);
        // Position 2 is the third item, the one the swipe brought on screen; the row's player must
        // hold that item's video id and be set to play.
        YouTubeModel shown = (YouTubeModel) ((ListView) row.getParent()).getItemAtPosition(2);
        assertEquals(shown.getVideoId(), player.getVideoUrl());
        assertTrue(player.isShouldPlay());
    }

    @Test
    public void spotifyPlaylistPlayerAndFavourites() throws Exception {
        openEvent();
        tab("Playlists");
        waitForText("Riverside Warm-up");
        // a row that is not playing is readable on the list's background
        int text = ((TextView) phone.find("playlist_list_item_text_title")).getCurrentTextColor();
        // The background is taken from the list's parent and must be a ColorDrawable, or the cast
        // fails.
        int back = ((android.graphics.drawable.ColorDrawable) ((View) phone.find("playlist_listview").getParent()).getBackground()).getColor();
        // Color.luminance runs from 0 to 1, so a gap above 0.5 asks for strong contrast: white
        // text (1.0) on black (0.0) gives 1.0 and passes.
        assertTrue(Math.abs(android.graphics.Color.luminance(text) - android.graphics.Color.luminance(back)) > 0.5);
        phone.tapText("Riverside Warm-up");
        waitForText("Until Dawn");
        // Play, skip, then the refresh button, which the next line expects to have switched the
        // service to repeat.
        phone.tap("playlist_details_bottom_player_play").tap("playlist_details_bottom_player_next")
                .tap("playlist_details_bottom_player_refresh");
        assertTrue(FestyventApplication.spotifyMusicService.isRepeating());
        // the heart of the second row (Greenhouse, tr3), once the rows' saved flags are back: on, then off again
        phone.waitMs(1000);
        // "#1" picks the second view with this id, the second row's heart; the one-second waits
        // give the rows' saved flags time to load before each tap.
        phone.tap("adapter_playlist_fav_item_button#1");
        // Each tap is checked on the server through saved, which waits up to about 3 s for the
        // expected state.
        assertTrue(saved("tr3", true));
        phone.waitMs(1000);
        phone.tap("adapter_playlist_fav_item_button#1");
        assertFalse(saved("tr3", false));
        phone.tap("playlist_details_button_x");
        // After the details screen closes, the global player shows the track reached by the
        // earlier next tap.
        assertEquals("Greenhouse", ((TextView) phone.find("global_spotify_player_title")).getText().toString());
        // the headphones' next button
        phone.button("MEDIA_NEXT");
        phone.waitMs(300);
        assertEquals("Until Dawn", ((TextView) phone.find("global_spotify_player_title")).getText().toString());
        // then its play/pause button pauses that track
        phone.button("MEDIA_PLAY_PAUSE");
        phone.waitMs(300);
        // The service must report paused while its current track stays the one the next key
        // reached.
        assertFalse(FestyventApplication.spotifyMusicService.isPlaying());
        assertEquals("Until Dawn", FestyventApplication.spotifyMusicService.getCurrentPlaying().name);
    }

    @Test
    public void mixerTakesTheEventColours() throws Exception {
        openEvent();
        tab("Mixer");
        // signed out: sign in first
        phone.tap("button_member_signin").tap("button1");
        phone.type("editTextEmail", "ann@example.com").type("editTextPass", "password1").tap("button_submit");
        waitForText("Riverside Festival");
        // Signing in returns to the event screen, so the Mixer tab is opened again.
        tab("Mixer");
        assertTrue(screen() instanceof MixerActivity);
        WebView page = find(screen().getWindow().getDecorView(), null, WebView.class);
        // the phone has loaded the page (file:///android_asset/mixer/index.html): the colours go to its script
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:setLessParams({p:'#1B5E20',s:'#FFC107',t:'#FFFFFF'"));
        // The \A delimiter makes Scanner return the whole asset as one token, so this checks that
        // the page defines the function the URL calls.
        assertTrue(new Scanner(phone.app().getAssets().open("mixer/index.html")).useDelimiter("\\A").next().contains("function setLessParams(o)"));
    }

    @Test
    public void theMixerTabOpensTheMixerAfterAnEmptyLiveTabIsDropped() throws Exception {
        servers.stop();
        // The replacement empties livecasts and turns the original array into the value of a new
        // "unused" key, so the seed stays valid JSON.
        editSeed("feeds.json", "\"livecasts\": [", "\"livecasts\": [], \"unused\": [");
        try {
            servers = server.Main.start();
        } finally {
            // Cleared in finally, so the property is unset whether or not the start succeeded.
            System.clearProperty("server.data");
        }
        openEvent();
        phone.tapText("More");
        // Waits until the More list no longer offers Live, that is until the empty Live tab has
        // been dropped, before Mixer is chosen.
        waitUntil(() -> !phone.texts().contains("Live"));
        phone.tapText("Mixer");
        phone.tap("button_member_signin").tap("button1");
        phone.type("editTextEmail", "ann@example.com").type("editTextPass", "password1").tap("button_submit");
        waitForText("Riverside Festival");
        tab("Mixer");
        assertTrue(screen() instanceof MixerActivity);
    }

    /** Collects the single lists the Spotify service posts. */
    public static class Lists {
        /**
         * EventBus 2 delivers to methods named onEvent, so each SinglePlayList posted while this
         * object is registered is appended here.
         */
        public final List<SinglePlayList> got = new ArrayList<>();

        public void onEvent(SinglePlayList list) {
            got.add(list);
        }
    }

    @Test
    public void singleAndWeatherTabsShowTheirOneList() throws Exception {
        // the phone is at 1N 0E, where the weather replacement reports light rain (code 1183)
        phone.locate(1.0, 0.0);
        openEvent();
        tab("Album");
        waitForText("Neon Gardens");
        tab("Weather");
        waitForText("Rainy Day");
        waitForText("Light rain");
        // a code no entry has: nothing is shown
        Lists lists = new Lists();
        // Registered before the request, so a list posted while it runs is caught.
        EventBus.getDefault().register(lists);
        // Aims at the weather feed with type WEATHER; the code 9999 matches no entry, so the
        // service should post no list.
        SpotifyTabData tab = new SpotifyTabData("http://localhost:8080/feeds/spotify/weather.json", "WEATHER", "Weather");
        tab.setWeatherCode("9999");
        FestyventApplication.spotifyMusicService.getSpotifyData(tab);
        phone.waitMs(500);
        // Unregistered after the 500 ms wait and before the check, so only lists posted within
        // that time are counted.
        EventBus.getDefault().unregister(lists);
        assertTrue(lists.got.isEmpty());
    }

    @Test
    public void savedFlagsKeepToTheirRowsPastRow49() throws Exception {
        phone.app();
        SpotifyMusicService service = FestyventApplication.spotifyMusicService;
        // The real web-API service is kept and put back in finally.
        SpotifyService before = service.spotifyApiService;
        final List<String> asked = new ArrayList<>();
        // the web API answers at once: a track is saved when its id starts with "saved"
        service.spotifyApiService = (SpotifyService) Proxy.newProxyInstance(SpotifyService.class.getClassLoader(),
                new Class<?>[] {SpotifyService.class}, (proxy, method, args) -> {
                    asked.add((String) args[0]);
                    // The limit -1 keeps trailing empty strings, so there is one flag per id:
                    // "a,b," gives three ids and three flags.
                    String[] ids = ((String) args[0]).split(",", -1);
                    boolean[] flags = new boolean[ids.length];
                    for (int i = 0; i < ids.length; i++) flags[i] = ids[i].startsWith("saved");
                    ((Callback<boolean[]>) args[1]).success(flags, null);
                    return null;
                });
        try {
            Playlist playlist = new Playlist();
            playlist.tracks = new Pager<>();
            playlist.tracks.items = new ArrayList<>();
            for (int i = 0; i < 100; i++) {
                PlaylistTrack item = new PlaylistTrack();
                item.track = new Track();
                // The ids are saved0, t1 to t54, saved55, t56 to t98 and saved99: the first row, a
                // row past 49 and the last row.
                item.track.id = (i == 0 || i == 55 || i == 99 ? "saved" : "t") + i;
                playlist.tracks.items.add(item);
            }
            SinglePlayList single = new SinglePlayList();
            single.setPlaylist(playlist);
            PlayListDetailsPlaylistAdapter adapter = new PlayListDetailsPlaylistAdapter(phone.app(), playlist, single);
            // By the time notifyDataSetChanged returns, the proxy must have been asked three
            // times.
            adapter.notifyDataSetChanged();
            // favList is private, so it is read by reflection.
            Field field = PlayListDetailsPlaylistAdapter.class.getDeclaredField("favList");
            field.setAccessible(true);
            boolean[] flags = (boolean[]) field.get(adapter);
            assertEquals(3, asked.size());
            assertEquals(100, flags.length);
            // Each row's flag must match its own id, so the answers to later requests must land at
            // their rows' positions (55 and 99) and not at the array's start.
            for (int i = 0; i < 100; i++) assertEquals("row " + i, i == 0 || i == 55 || i == 99, flags[i]);
        } finally {
            service.spotifyApiService = before;
        }
    }

    @Test
    public void playerFollowsCurrentPlayingAndRepeat() throws Exception {
        phone.app();
        SpotifyMusicService service = FestyventApplication.spotifyMusicService;
        // A one-element array lets the anonymous observer hand the player out. The test relies on
        // onInitialized having run before the next post; otherwise a null player is posted.
        final SpotifyPlayer[] made = new SpotifyPlayer[1];
        Spotify.getPlayer(new Config(phone.app(), "token-rules", "id"), this, new SpotifyPlayer.InitializationObserver() {
            public void onInitialized(SpotifyPlayer player) { made[0] = player; }
            public void onError(Throwable error) { }
        });
        // Gives the service a token and a player, as after sign-in.
        EventBus.getDefault().post(new SpotifyAccessTokenCallback("token-rules", made[0]));
        SinglePlayList album = new SinglePlayList();
        album.setSong("spotify:album:al2");
        // Index 0 of the album starts playing.
        EventBus.getDefault().post(new CurrentPlaying(album, 0));
        assertTrue(service.isPlaying());
        // the same track again pauses, and again resumes
        EventBus.getDefault().post(new CurrentPlaying(album, 0));
        assertFalse(service.isPlaying());
        EventBus.getDefault().post(new CurrentPlaying(album, 0));
        assertTrue(service.isPlaying());
        // another track of the same list jumps to it
        EventBus.getDefault().post(new CurrentPlaying(album, 1));
        assertEquals(1, service.mPlayer.getMetadata().currentTrack.indexInContext);
        assertTrue(service.isPlaying());
        // repeat toggles
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.REPEAT));
        assertTrue(service.isRepeating());
        EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.REPEAT));
        assertFalse(service.isRepeating());
    }
}
