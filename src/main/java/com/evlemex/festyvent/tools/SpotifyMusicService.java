/*
 * Keeps a Spotify playback and data session that reacts to events on the default EventBus and
 * posts its results back the same way. A SpotifyAccessTokenCallback supplies the Player and token
 * and opens a 15-minute login window. A SpotifyTabData request that arrives outside that window is
 * parked while a SpotifyLogin is posted, and it is re-posted once a token arrives. Weather tabs
 * make a round trip: a Location request goes out, the LatLng reply fetches current weather, and
 * the condition code is stored on the tab before getSpotifyData loads the playlists. The
 * player-control handlers need a prior token callback to have set mPlayer and spotifyApiService.
 */
package com.evlemex.festyvent.tools;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;

import com.evlemex.festyvent.model.DisplayProgress;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.event.SpotifyAccessTokenCallback;
import com.evlemex.festyvent.model.event.SpotifyLogin;
import com.evlemex.festyvent.model.spotify.ChangeSpotifyUi;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.spotify.OpenNoPremiumDialog;
import com.evlemex.festyvent.model.spotify.SetSpotifyFavourites;
import com.evlemex.festyvent.model.spotify.SinglePlayListWrapper;
import com.evlemex.festyvent.model.spotify.SpotifyEvent;
import com.evlemex.festyvent.model.spotify.SpotifyTabData;
import com.evlemex.festyvent.tools.async_tasks.GetSpotifyData;
import com.evlemex.festyvent.tools.async_tasks.GetWeatherData;
import com.evlemex.festyvent.view.event.OnTaskCompleted;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.spotify.sdk.android.player.Metadata;
import com.spotify.sdk.android.player.Player;
import com.weatherlibrary.datamodel.Location;
import com.weatherlibrary.datamodel.WeatherModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.UserPrivate;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpotifyMusicService implements AudioManager.OnAudioFocusChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set only by the token callback; the methods below that use it without a null check need that
     * callback to have happened first.
     */
    public Player mPlayer = null;
    public SinglePlayList currentPlaying;
    public boolean isPremium = false, canOpenGlobal = true;
    public String spotifyAccessToken;
    /**
     * The last tab requested; the location and weather callbacks reuse it to finish loading once
     * their data arrives.
     */
    private SpotifyTabData currentSpotifyTab;
    public SpotifyService spotifyApiService;
    /**
     * Time of the last token callback, which starts the 15-minute window that isLoggedIn checks.
     */
    private Date lastAuthenticated;
    private String weatherApiKey;
    /**
     * A tab request parked while not logged in; the next token callback re-posts it.
     */
    private SpotifyTabData pendingSpotifyTabData;
    private boolean showGlobal =true;



    public boolean isShowGlobal(){
        return(showGlobal);
    }

    public void setShowGlobal(boolean showglobal){
        showGlobal = showglobal;
    }

    public void setSpotifyAccessToken(String token){
        spotifyAccessToken =token;
    }

    /**
     * Registers on the default EventBus at construction, so Start is only needed again after Stop.
     */
    public SpotifyMusicService(){
        Start();
    }

    public void Start(){
        EventBus.getDefault().register(this);
    }

    public void Stop(){
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    //audioManager

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Transient and permanent focus loss both pause, and focus gain resumes. Other changes,
        // such as ducking, are ignored, and nothing happens before a player exists.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (mPlayer != null) {
                mPlayer.pause(mOperationCallback);
                Log.d("AudioManager", "Pause");
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (mPlayer != null) {
                mPlayer.resume(mOperationCallback);
                Log.d("AudioManager", "Resume");
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mPlayer != null) {
                mPlayer.pause(mOperationCallback);
                Log.d("AudioManager", "Pause");
            }
        }
    }

    /**
     * Requires mPlayer to be set. Clearing the token makes isLoggedIn return false even while
     * lastAuthenticated is still within the window.
     */
    public void resetSpotify(){
        mPlayer.logout();
        setSpotifyAccessToken(null);
    }



    /**
     * Asks the Web API for the current user, but only inside the login window. Posts
     * OpenNoPremiumDialog when the product field is anything other than "premium". A failed
     * request is dropped without notice.
     */
    public void checkForPremium() {
        if (isLoggedIn()) {
            spotifyApiService.getMe(new Callback<UserPrivate>() {
                @Override
                public void success(UserPrivate userPrivate, Response response) {
                    if (!userPrivate.product.equals("premium")) {
                        EventBus.getDefault().post(new OpenNoPremiumDialog());
                    }
                }

                @Override
                public void failure(RetrofitError retrofitError) {

                }
            });
        }
    }

    public boolean isLoggedIn() {
        // Login expires 15 × 60000 = 900000 ms after the last token callback. Authenticated at
        // time t, a check at t + 14 min passes and one at t + 16 min fails, whatever the token.
        if (lastAuthenticated == null || new Date().after(new Date(lastAuthenticated.getTime() + (15 * 60000)))) {
            return false;
        } else {
            if (spotifyAccessToken == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean isPlaying() {
        if (mPlayer != null) {
            return mPlayer.getPlaybackState().isPlaying;
        } else {
            return false;
        }

    }

    public boolean isRepeating() {
        if (mPlayer != null) {
            return mPlayer.getPlaybackState().isRepeating;
        } else {
            return false;
        }
    }


    /**
     * Starts track index song of the context uri at position 0, with no result callback.
     */
    public void play(String uri, int song) {
        mPlayer.playUri(null, uri, song, 0);
    }

    public Metadata.Track getCurrentPlaying() {
        return mPlayer.getMetadata().currentTrack;
    }


    //utility methods

    public void getSpotifyData(final SpotifyTabData data) {
        // Runs GetSpotifyData and routes its result by tab type. Every completion path, including
        // errors and empty results, posts a DisplayProgress(false) to close the progress display
        // opened by the tab event.
        GetSpotifyData dataCollector = new GetSpotifyData(new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(final ArrayList<SinglePlayList> objects) {
                // MULTIPLE tabs post the whole list wrapped; other types use only the first
                // playlist.
                if (data.getType().equals(SpotifyTabData.SpotifyTabType.MULTIPLE)) {
                    EventBus.getDefault().post(new SinglePlayListWrapper(objects));
                    EventBus.getDefault().post(new DisplayProgress(false));
                } else if (objects.isEmpty()) {
                    EventBus.getDefault().post(new DisplayProgress(false));
                } else {
                    // Before posting the first playlist, asks which of its tracks are in the
                    // user's saved tracks so favourites can be marked. A failed lookup still posts
                    // the playlist, just without flags.
                    if (spotifyApiService != null) {
                        Callback callback = new Callback<boolean[]>() {
                            @Override
                            public void success(boolean[] booleen, Response response) {
                                objects.get(0).setFavList(booleen);
                                EventBus.getDefault().post(objects.get(0));
                                EventBus.getDefault().post(new DisplayProgress(false));

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                EventBus.getDefault().post(objects.get(0));
                                EventBus.getDefault().post(new DisplayProgress(false));
                            }
                        };

                        if (objects.get(0).getType().equals(SinglePlayList.SpotifyTypes.Album)) {
                            // Joins the track ids with commas into one string, so ids a, b and c
                            // give "a,b,c". Playlist entries wrap each track, hence the .track.id
                            // below.
                            String list = "";
                            for (int i = 0; i < objects.get(0).getAlbum().tracks.items.size(); i++) {
                                if (i > 0) {
                                    list += ",";
                                }
                                list += objects.get(0).getAlbum().tracks.items.get(i).id;
                            }
                            spotifyApiService.containsMySavedTracks(list, callback);
                        } else if (objects.get(0).getType().equals(SinglePlayList.SpotifyTypes.PlayList)) {
                            String list = "";
                            for (int i = 0; i < objects.get(0).getPlaylist().tracks.items.size(); i++) {
                                if (i > 0) {
                                    list += ",";
                                }
                                list += objects.get(0).getPlaylist().tracks.items.get(i).track.id;
                            }

                            spotifyApiService.containsMySavedTracks(list, callback);
                        } else {
                            // Any other type is treated as a single track.
                            spotifyApiService.containsMySavedTracks(objects.get(0).getTrack().id, callback);
                        }
                    } else {
                        EventBus.getDefault().post(objects.get(0));
                        EventBus.getDefault().post(new DisplayProgress(false));
                    }
                }
            }

            @Override
            public void onTaskError(String error) {
                DisplayProgress dp = new DisplayProgress(false);
                dp.setCloseWithError(true, error);
                EventBus.getDefault().post(dp);
                Log.e("Spotify", error);
            }

            @Override
            public void onTaskEmpty(Integer position) {
                EventBus.getDefault().post(new DisplayProgress(false));
            }
        });

        // Weather tabs pass the weather code as a fourth argument. Either getCurrentWeatherData or
        // the LatLng fallback sets that code before this call.
        if (data.getType().equals(SpotifyTabData.SpotifyTabType.WEATHER)) {
            dataCollector.execute(data.getTabName(), data.getUrl(), data.getStringType(), data.getWeatherCode());
        } else {
            dataCollector.execute(data.getTabName(), data.getUrl(), data.getStringType());
        }
    }


    /**
     * Position is "latitude,longitude", e.g. "52.5,13.4", built by the LatLng handler. On success,
     * posts the weather as sticky and stores its condition code on currentSpotifyTab before
     * loading. If no tab has been requested, the result is dropped.
     */
    public void getCurrentWeatherData(String Position) {
        GetWeatherData dataCollector = new GetWeatherData(new GetWeatherData.OnWeatherTaskComplete() {
            @Override
            public void WeatherTaskComplete(WeatherModel weatherModel) {
                if (currentSpotifyTab != null) {
                    EventBus.getDefault().postSticky(weatherModel);
                    currentSpotifyTab.setWeatherCode(String.valueOf(weatherModel.getCurrent().getCondition().code));
                    getSpotifyData(currentSpotifyTab);
                }
            }

            @Override
            public void WeatherTaskError(String error) {
                DisplayProgress dp = new DisplayProgress(false);
                dp.setCloseWithError(true, error);
                EventBus.getDefault().post(dp);
                Log.e("Spotify", error);
            }

        }, GetWeatherData.WeatherTaskType.Current);
        // weatherApiKey comes from the first weather tab seen and stays null until one has been
        // requested.
        dataCollector.execute(Position, weatherApiKey);

    }


    //playback listener
    public final Player.OperationCallback mOperationCallback = new Player.OperationCallback() {
        @Override
        public void onSuccess() {
            Log.d("PlayerCallback", "Success");
        }

        @Override
        public void onError(com.spotify.sdk.android.player.Error error) {
            Log.d("PlayerCallback", "Error " + error);
        }
    };


    //event bus listener


    public void onEventMainThread(SpotifyAccessTokenCallback callBack) {
        // The timestamp and token are set before the pending tab is re-posted. That way isLoggedIn
        // passes on delivery, and the tab loads instead of being parked again.
        lastAuthenticated = new Date();

        mPlayer = callBack.mPlayer;
        spotifyAccessToken = callBack.token;
        mPlayer.login(callBack.token);
        SpotifyApi api = new SpotifyApi();
        api.setAccessToken(spotifyAccessToken);
        spotifyApiService = api.getService();

        if (pendingSpotifyTabData != null) {
            EventBus.getDefault().post(pendingSpotifyTabData);
            pendingSpotifyTabData = null;
        }
    }

    /**
     * Records the tab first, even if it is then parked for login, so the weather callbacks can
     * finish it later.
     */
    public void onEventMainThread(SpotifyTabData data) {
        currentSpotifyTab = data;
        if (!isLoggedIn()) {
            pendingSpotifyTabData = data;
            EventBus.getDefault().post(new SpotifyLogin());
        } else {
            EventBus.getDefault().post(new DisplayProgress(true));
            if (data.getType().equals(SpotifyTabData.SpotifyTabType.WEATHER)) {
                // Only the first key is kept; keys carried by later weather tabs are ignored.
                if (weatherApiKey == null) {
                    weatherApiKey = data.getWeatherApiKey();
                }
                // Asks for the device location; the reply arrives as a LatLng event, handled
                // below.
                EventBus.getDefault().post(new Location());
            } else {
                getSpotifyData(data);
            }
        }
    }

    public void onEventMainThread(LatLng latlng) {

        // (-1, -1) marks an unavailable location, and the tab is then loaded with the fixed
        // weather code 1000 instead of fetched weather.
        if (latlng.latitude == -1 && latlng.longitude == -1) {
            if (currentSpotifyTab != null) {
                currentSpotifyTab.setWeatherCode(String.valueOf(1000));
                getSpotifyData(currentSpotifyTab);
            }
        } else {
            getCurrentWeatherData(String.valueOf(latlng.latitude) + "," + String.valueOf(latlng.longitude));
        }
    }

    public void onEventMainThread(SpotifyEvent event) {
        // Requires mPlayer; the event is ignored while there is no metadata. NEXT and PREV skip
        // without a callback. Any other operation flips repeat, and on success eventCall posts
        // ChangeSpotifyUi.
        if (mPlayer.getMetadata() != null) {
            if (event.operation.equals(SpotifyEvent.SpotifyOperation.NEXT)) {
                mPlayer.skipToNext(null);
            } else if (event.operation.equals(SpotifyEvent.SpotifyOperation.PREV)) {
                mPlayer.skipToPrevious(null);
            } else {
                if (mPlayer.getPlaybackState().isRepeating) {
                    mPlayer.setRepeat(eventCall, false);
                } else {
                    mPlayer.setRepeat(eventCall, true);
                }
            }
        }
    }

    private Player.OperationCallback eventCall = new Player.OperationCallback() {
        @Override
        public void onSuccess() {
            EventBus.getDefault().post(new ChangeSpotifyUi());
        }

        @Override
        public void onError(final com.spotify.sdk.android.player.Error error) {
            Log.e("SpotifyRepeat", error.toString());
        }
    };

    public void onEventMainThread(CurrentPlaying curr) {
        // For the context already playing, a different explicit track number jumps to that track,
        // while a missing or equal one toggles between pause and resume. Another context starts at
        // the given track. For example, with track 2 of this playlist playing, a request for track
        // 2 pauses and a request for track 4 plays track 4.
        if (curr.getPlayList().getSong().equals(mPlayer.getMetadata().contextUri)) {
            if (curr.getTrackNumber() != null && curr.getTrackNumber() != mPlayer.getMetadata().currentTrack.indexInContext) {
                mPlayer.playUri(playCall, curr.getPlayList().getSong(), curr.getTrackNumber(), 0);
            } else {
                if (isPlaying()) {
                    mPlayer.pause(playCall);
                } else {
                    mPlayer.resume(playCall);
                }
            }
        } else {
            mPlayer.playUri(playCall, curr.getPlayList().getSong(), curr.getTrackNumber(), 0);
        }
    }

    /**
     * Any playback error here is taken to mean a non-premium account and opens that dialog.
     */
    private Player.OperationCallback playCall = new Player.OperationCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(final com.spotify.sdk.android.player.Error error) {
            EventBus.getDefault().post(new OpenNoPremiumDialog());
        }
    };


    /**
     * Requires spotifyApiService, so a token callback must come first; add and remove share one
     * callback.
     */
    public void onEventMainThread(SetSpotifyFavourites fav) {
        if (fav.isAdd()) {
            spotifyApiService.addToMySavedTracks(fav.getIds(), SpotifyFavouritesCallBack);
        } else {
            spotifyApiService.removeFromMySavedTracks(fav.getIds(), SpotifyFavouritesCallBack);
        }
    }

    /**
     * On success, posts the player's playback state as sticky and asks the UI to refresh; failures
     * are dropped.
     */
    private Callback SpotifyFavouritesCallBack = new Callback<Object>() {
        @Override
        public void success(Object o, Response response) {
            EventBus.getDefault().postSticky(mPlayer.getPlaybackState());
            EventBus.getDefault().post(new ChangeSpotifyUi());

        }

        @Override
        public void failure(RetrofitError error) {

        }
    };


}
