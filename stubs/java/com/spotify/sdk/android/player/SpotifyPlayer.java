// Stand-in for the Spotify Android SDK's SpotifyPlayer (not served): nothing is streamed. It keeps the
// context, track index, playing and repeat state that the calls change, reports each change to the
// notification callbacks, and reads the context's track names from the Spotify web API (the kaaes
// replacement) so that the metadata can name the current track.
package com.spotify.sdk.android.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.models.Album;
import kaaes.spotify.webapi.android.models.Playlist;
import kaaes.spotify.webapi.android.models.PlaylistTrack;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TrackSimple;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyPlayer implements Player {

    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final List<ConnectionStateCallback> connectionCallbacks = new ArrayList<>();
    private final List<NotificationCallback> notificationCallbacks = new ArrayList<>();
    private final SpotifyApi webApi = new SpotifyApi();
    private String contextUri;
    private List<Metadata.Track> tracks; // null until the web API has answered for the context
    private int index;
    private boolean playing, repeating;

    SpotifyPlayer(Config config) {
        webApi.setAccessToken(config.accessToken);
    }

    public void addConnectionStateCallback(ConnectionStateCallback callback) {
        connectionCallbacks.add(callback);
    }

    public void addNotificationCallback(NotificationCallback callback) {
        notificationCallbacks.add(callback);
    }

    @Override
    public void login(String accessToken) {
        // Any token is accepted and onLoggedIn follows in this stub, whereas the Spotify SDK
        // reports a rejected login through onLoginFailed.
        webApi.setAccessToken(accessToken);
        for (ConnectionStateCallback callback : new ArrayList<>(connectionCallbacks))
            callback.onLoggedIn();
    }

    @Override
    public void logout() {
        playing = false;
        for (ConnectionStateCallback callback : new ArrayList<>(connectionCallbacks))
            callback.onLoggedOut();
    }

    @Override
    public void playUri(OperationCallback callback, String uri, int index, int positionMs) {
        if (!uri.equals(contextUri)) {
            contextUri = uri;
            tracks = null;
            lookUp(uri);
        }
        // positionMs is ignored here, whereas the Spotify SDK starts the track that many
        // milliseconds in.
        this.index = index;
        playing = true;
        report(callback, PlayerEvent.kSpPlaybackNotifyTrackChanged, PlayerEvent.kSpPlaybackNotifyPlay);
    }

    @Override
    public void pause(OperationCallback callback) {
        playing = false;
        report(callback, PlayerEvent.kSpPlaybackNotifyPause);
    }

    @Override
    public void resume(OperationCallback callback) {
        if (contextUri == null) {
            report(callback);
            return;
        }
        playing = true;
        report(callback, PlayerEvent.kSpPlaybackNotifyPlay);
    }

    @Override
    public void skipToNext(OperationCallback callback) {
        skip(callback, index + 1, PlayerEvent.kSpPlaybackNotifyNext);
    }

    @Override
    public void skipToPrevious(OperationCallback callback) {
        skip(callback, index - 1, PlayerEvent.kSpPlaybackNotifyPrev);
    }

    /** Past either end of the context: round to the other end when repeating, else stay. */
    private void skip(OperationCallback callback, int to, PlayerEvent event) {
        if (contextUri == null) {
            report(callback);
            return;
        }
        // Without a track list the count is one past the target, so a forward skip is never
        // refused; from index 0 a back skip gives count 1 and stays at 0, repeating or not.
        int count = tracks != null ? Math.max(tracks.size(), 1) : Math.max(to + 1, 1);
        if (to < 0 || to >= count)
            to = repeating ? (to + count) % count : index;
        index = to;
        playing = true;
        report(callback, event, PlayerEvent.kSpPlaybackNotifyTrackChanged);
    }

    @Override
    public void setRepeat(OperationCallback callback, boolean enabled) {
        repeating = enabled;
        report(callback, enabled ? PlayerEvent.kSpPlaybackNotifyRepeatOn : PlayerEvent.kSpPlaybackNotifyRepeatOff);
    }

    @Override
    public Metadata getMetadata() {
        Metadata.Track track = null;
        // Before the web API answers, after it fails, or past the end of its list, the track here
        // carries only its index, with null name, artist and cover.
        if (contextUri != null)
            track = tracks != null && index < tracks.size() ? tracks.get(index) : new Metadata.Track(null, null, null, index);
        return new Metadata(contextUri, track);
    }

    @Override
    public PlaybackState getPlaybackState() {
        return new PlaybackState(playing, repeating);
    }

    private void report(OperationCallback callback, PlayerEvent... events) {
        for (PlayerEvent event : events)
            for (NotificationCallback notification : new ArrayList<>(notificationCallbacks))
                notification.onPlaybackEvent(event);
        if (callback != null)
            callback.onSuccess();
    }

    /** A context URI ends in its id; a playlist's is spotify:user:USER:playlist:ID. */
    private void lookUp(String uri) {
        String[] parts = uri.split(":");
        String id = parts[parts.length - 1];
        if (uri.contains("album")) {
            webApi.getService().getAlbum(id, new Lookup<Album>() {
                @Override
                List<Metadata.Track> read(Album album) {
                    List<Metadata.Track> list = new ArrayList<>();
                    for (TrackSimple track : album.tracks.items)
                        list.add(track(track, album, list.size()));
                    return list;
                }
            });
        } else if (uri.contains("playlist") && parts.length > 2) {
            webApi.getService().getPlaylist(parts[2], id, new Lookup<Playlist>() {
                @Override
                List<Metadata.Track> read(Playlist playlist) {
                    List<Metadata.Track> list = new ArrayList<>();
                    for (PlaylistTrack item : playlist.tracks.items)
                        list.add(track(item.track, item.track.album, list.size()));
                    return list;
                }
            });
        } else {
            webApi.getService().getTrack(id, new Lookup<Track>() {
                @Override
                List<Metadata.Track> read(Track track) {
                    return Collections.singletonList(track(track, track.album, 0));
                }
            });
        }
    }

    private static Metadata.Track track(TrackSimple track, Album album, int index) {
        String artist = track.artists != null && !track.artists.isEmpty() ? track.artists.get(0).name : null;
        String cover = album != null && album.images != null && !album.images.isEmpty() ? album.images.get(0).url : null;
        return new Metadata.Track(track.name, artist, cover, index);
    }

    /** Keeps the tracks only if the context has not changed meanwhile; a failed lookup leaves them unnamed. */
    private abstract class Lookup<T> implements Callback<T> {
        private final String uri = contextUri;

        abstract List<Metadata.Track> read(T answer);

        @Override
        public void success(T answer, Response response) {
            if (uri.equals(contextUri)) {
                tracks = read(answer);
                report(null, PlayerEvent.kSpPlaybackNotifyTrackChanged);
            }
        }

        @Override
        public void failure(RetrofitError error) {
        }
    }
}
