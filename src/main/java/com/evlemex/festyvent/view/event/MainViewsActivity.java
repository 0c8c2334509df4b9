/*
 * Runs Spotify playback, audio focus, a global mini-player bar, location lookup and shared dialogs
 * for the event screens, with protected members that subclasses can reach. Events arrive through
 * the default EventBus in the onEventMainThread handlers, which are delivered on the UI thread
 * once the activity is registered. Much of the flow reads the sticky CurrentPlaying event and the
 * static FestyventApplication.spotifyMusicService. Login runs SpotifyLogin, then the SDK login
 * screen, then onActivityResult, which creates the player and posts SpotifyAccessTokenCallback.
 * Location tries a fresh GPS fix, then Google Play services, and ends in LatLng events or a
 * settings dialog.
 */
package com.evlemex.festyvent.view.event;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.DisplayProgress;
import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;
import com.evlemex.festyvent.model.event.SpotifyAccessTokenCallback;
import com.evlemex.festyvent.model.event.SpotifyLogin;
import com.evlemex.festyvent.model.spotify.ChangeSpotifyUi;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.spotify.OpenNoPremiumDialog;
import com.evlemex.festyvent.model.spotify.SpotifyEvent;
import com.evlemex.festyvent.model.spotify.StartSpotifyActivity;
import com.evlemex.festyvent.tools.HeadPhoneReceiver;
import com.evlemex.festyvent.tools.bus.ApplicationLevel;
import com.evlemex.festyvent.tools.bus.YoutubeFullscreen;
import com.evlemex.festyvent.tools.net.CustomImageWrapper;
import com.evlemex.festyvent.tools.serv.LocationService;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Metadata;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;
import com.weatherlibrary.datamodel.Location;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import kaaes.spotify.webapi.android.models.Track;

/**
 * Acts as listener for audio focus, Google API client connection, Spotify connection state and
 * player notifications, so the framework and SDK call back into this one instance.
 */
public class MainViewsActivity extends ActionBarActivity
        implements
        AudioManager.OnAudioFocusChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        ConnectionStateCallback, Player.NotificationCallback {

    /**
     * Passed with the runtime location request; onRequestPermissionsResult matches on it, and it
     * is the only request code that method handles.
     */
    protected static final int MY_PERMISSIONS_REQUEST_LOCATION = 6;
    /**
     * Static, so every onCreate reloads it from resources and all instances share the last value;
     * the login builders and the player Config read it.
     */
    protected static String CLIENT_ID;
    /**
     * Stays null until showGlobalPlayer looks it up, which is why the delayed hide in
     * onPlaybackEvent checks it for null.
     */
    protected LinearLayout globalPlayerLayout;
    /**
     * Sent with the Wi-Fi state request in onCreate; no result handling reads it.
     */
    protected static final int MY_PERMISSIONS_REQUEST_WIFI_STATE = 7;
    /**
     * Sent with the combined Bluetooth request in onCreate.
     */
    protected static final int MY_PERMISSIONS_REQUEST_BLUETOOTH = 8;
    protected static String REDIRECT_URI;
    /**
     * Built on first use in getLocationForSpotify and reused after that; onDestroy disconnects it
     * if it exists.
     */
    protected GoogleApiClient mGoogleApiClient;
    /**
     * Built once per activity, so its buttons reflect the state at the time it was first built;
     * later events only show it again.
     */
    protected AlertDialog noPremiumDialog;
    /**
     * Made non-cancelable in onCreate, so only a DisplayProgress event with isActionShow false
     * removes it.
     */
    protected ProgressDialog progress;

    /**
     * Remembers that a transient focus loss paused playback, so AUDIOFOCUS_GAIN resumes only what
     * this class paused; a permanent loss clears it.
     */
    boolean shouldSpotifyContinue = false;

    /**
     * Token from the last successful login, sent along with the new player in
     * SpotifyAccessTokenCallback.
     */
    protected String spotifyAccessToken = "";
    /**
     * Set in onCreate and used to register media buttons and to request audio focus on play
     * events.
     */
    protected AudioManager am = null;

    /**
     * Shared callback that only logs the result of a player operation.
     */
    protected final Player.OperationCallback mOperationCallback = new Player.OperationCallback() {

        @Override
        public void onSuccess() {
            Log.d("PlayerCallback", "Success");
        }

        @Override
        public void onError(com.spotify.sdk.android.player.Error error) {
            Log.d("PlayerCallback", "Error " + error);
        }

    };

    /**
     * Tags both Spotify login requests; onActivityResult sends only this code to
     * AuthenticationClient.getResponse.
     */
    protected static final int REQUEST_CODE = 1337;
    /**
     * Names the HeadPhoneReceiver component. It is registered in onResume and unregistered in
     * onPause and onDestroy, so media buttons reach it only while the activity is in the
     * foreground.
     */
    protected ComponentName mRemoteControlResponder = null;
    protected HeadPhoneReceiver receiver = new HeadPhoneReceiver();
    private final String TAGNAME = "MainViewsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are set here, before onResume first runs, so the registration there finds
        // them non-null.
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mRemoteControlResponder = new ComponentName(getPackageName(),
                HeadPhoneReceiver.class.getName());
        CLIENT_ID = getResources().getString(R.string.spotify_client_id);
        REDIRECT_URI = getResources().getString(R.string.spotify_redirect_uri);
        // The dialog exists from creation on, so DisplayProgress events posted early still have
        // something to show or dismiss.
        progress = new ProgressDialog(this);
        progress.setCancelable(false);
        progress.setCanceledOnTouchOutside(false);
        // Runtime requests exist only from API 23; on older devices the manifest grants these at
        // install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_WIFI_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_WIFI_STATE},
                        MY_PERMISSIONS_REQUEST_WIFI_STATE);
            }
            // Asks for both Bluetooth permissions at once if either one is missing.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH)
                    != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_ADMIN)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.BLUETOOTH,
                                android.Manifest.permission.BLUETOOTH_ADMIN},
                        MY_PERMISSIONS_REQUEST_BLUETOOTH);
            }
        }
    }

    // when the back button is pressed move the program to background
    @Override
    public void onBackPressed() {
        // There are three outcomes: a fullscreen video leaves fullscreen and nothing else happens;
        // a sticky ApplicationLevel reporting not top level gets normal back handling; in every
        // other case, including no sticky event, the task goes to the background and the activity
        // is not finished.
        ApplicationLevel isTopLevel = EventBus.getDefault().getStickyEvent(ApplicationLevel.class);
        YoutubeFullscreen yf = EventBus.getDefault().getStickyEvent(YoutubeFullscreen.class);
        //if the video of youtube is fullscreen you need to disable fullscreen first
        if (yf != null && yf.isFullScreen())
            {
            if (yf.getCurrentPlayer() != null) {
                yf.getCurrentPlayer().setFullscreen(false);
            }
        } else if (isTopLevel != null && !isTopLevel.isTopLevel()) {
            super.onBackPressed();
        } else {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onDestroy() {
        //cancel the headphone receiver
        if (am != null) {
            // Undoes the onResume registration in case onPause has not already done it.
            am.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Releases the SDK player held for this activity as owner, matching the Spotify.getPlayer
        // call in onActivityResult that passes this.
        Spotify.destroyPlayer(this);
        super.onDestroy();
    }

    //in order to create a headphones receiver that will act to clicking forward and
    //backwards we need to add a listener to the android audio manager
    //remember that after a call a phone can give the focus again to the app
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Each branch asks for a pause or resume by reposting the sticky CurrentPlaying event, the
        // same path the mini-player pause button uses. The flag is set only when that event
        // exists, so a transient loss with no current track leaves it false and the next gain does
        // nothing.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause is called here
            if (FestyventApplication.spotifyMusicService.isPlaying() == true) {
                CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                if (curr != null) {
                    EventBus.getDefault().post(curr);
                    Log.d("AudioManager", "Pause");
                    shouldSpotifyContinue = true;
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            // Example: a call arrives while a track plays, so the transient loss sets the flag;
            // when the call ends the gain arrives, the player is logged in, the flag is set and
            // nothing is playing, so the event is reposted and the flag is cleared.
            if (FestyventApplication.spotifyMusicService.isLoggedIn() == true && shouldSpotifyContinue == true) {
                if (FestyventApplication.spotifyMusicService.isPlaying() == false) {
                    CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                    if (curr != null) {
                        EventBus.getDefault().post(curr);
                        Log.d("AudioManager", "Resume");
                        shouldSpotifyContinue = false;
                    }
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Stop is called here
            if (FestyventApplication.spotifyMusicService.isLoggedIn() == true) {
                // On a permanent loss the flag is cleared even if no CurrentPlaying exists, so a
                // later focus gain never resumes playback by itself.
                if (FestyventApplication.spotifyMusicService.isPlaying() == true) {
                    CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                    if (curr != null) {
                        EventBus.getDefault().post(curr);
                    }
                    Log.d("AudioManager", "Pause");
                    shouldSpotifyContinue = false;
                }
            }
        }
    }

    @Override
    public void onLoggedIn() {
        Log.d("MainViewsActivity", "User logged in");
    }

    @Override
    public void onLoggedOut() {
        Log.d("MainViewsActivity", "User logged out");
    }

    @Override
    public void onTemporaryError() {
        Log.d("MainViewsActivity", "Temporary error occurred");
    }

    @Override
    public void onLoginFailed(com.spotify.sdk.android.player.Error error) {
        if (error.equals(com.spotify.sdk.android.player.Error.kSpErrorNeedsPremium)) {
        }
        Log.d("MainActivity", "Login failed");
    }

    //if the user does not have a spotify premium account then they can't use
    //this api
    public void onEventMainThread(OpenNoPremiumDialog dialogData) {
        // Reads the flag that the "Play in the Spotify App" button saves. Once it is true, this
        // handler skips the dialog and opens the song directly.
        SharedPreferences sharedPreferences = getSharedPreferences("sharedPrefs",
                MODE_PRIVATE);
        boolean shouldOpenSpotify = sharedPreferences.getBoolean("spotify_remember_free_user", false);
        //the flag is set once the user chose to play in the Spotify app
        if (shouldOpenSpotify == false) {
            // The button set is fixed the first time the dialog is built; later events reuse the
            // same dialog.
            if (noPremiumDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Attention");
                builder.setMessage(R.string.no_premium_message);
                builder.setPositiveButton("Register for Spotify Premium", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.spotify.com/"));
                        startActivity(browserIntent);
                        dialogInterface.dismiss();
                    }
                });

                // The "log out" button is added only when a current track exists and no installed
                // app resolves its song URI. With no current track, or with an app that can open
                // the URI, the dialog has only the register and play buttons.
                CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                Intent intent = null;
                if (curr != null) {
                    //check whether the song can be opened in another app
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curr.getPlayList().getSong()));
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        intent = null;
                    }
                }
                if (curr != null && intent == null) {

                    builder.setNegativeButton("log out", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Builds the same token request with the same scopes as the
                            // SpotifyLogin handler. WebView cookies are cleared and the service is
                            // reset first, so the login screen does not reuse the previous
                            // session.
                            AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI);
                            builder.setScopes(new String[]{"user-read-private", "streaming"});
                            AuthenticationRequest request = builder.build();
                            // Older platform versions need the sync manager created before
                            // CookieManager is used.
                            CookieSyncManager.createInstance(MainViewsActivity.this);
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();
                            FestyventApplication.spotifyMusicService.resetSpotify();
                            AuthenticationClient.openLoginActivity(MainViewsActivity.this, REQUEST_CODE, request);
                            dialogInterface.dismiss();
                        }
                    });
                }
                builder.setNeutralButton("Play in the Spotify App", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Reads the sticky event at click time, not when the dialog was built, so
                        // it opens whatever is current when the user taps.
                        CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                        if (curr != null) {
                            //open the song in the Spotify app or send the user to the store
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curr.getPlayList().getSong()));
                            // The fallback order is: an app that handles the song URI, then the
                            // store's market scheme for the Spotify package, then the SDK's
                            // download screen if no app handles market links.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                String appPackageName = "com.spotify.music";
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    AuthenticationClient.openDownloadSpotifyActivity(MainViewsActivity.this);
                                }
                            }
                        }
                        // Saved even when no track was current, so from now on every
                        // OpenNoPremiumDialog goes straight to the else branch below.
                        sharedPreferences.edit().putBoolean("spotify_remember_free_user", true).apply();
                    }
                });
                noPremiumDialog = builder.create();
            }
            // Repeated events do not stack a second show on a dialog that is already visible.
            if (noPremiumDialog != null && noPremiumDialog.isShowing() == false) {
                noPremiumDialog.show();
            }
        } else {
            // Same open-or-store steps as the neutral button, except that when no app takes the
            // market link, the store's web page for the package is opened instead of the SDK
            // download screen.
            CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
            //open the song in the Spotify app or send the user to the store
            if (curr != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curr.getPlayList().getSong()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    String appPackageName = "com.spotify.music";
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
            }
        }
    }

    @Override
    public void onConnectionMessage(String message) {
        Log.d("MainViewsActivity", "Received connection message: " + message);
    }

    @Override
    protected void onResume() {
        // Registers media buttons for the foreground period only; onPause undoes it.
        if (am != null && mRemoteControlResponder != null) {
            am.registerMediaButtonEventReceiver(mRemoteControlResponder);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (am != null && mRemoteControlResponder != null) {
            am.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        }
        super.onPause();
    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        Log.d("MainActivity", "Playback event received: " + playerEvent.name());
        boolean isPlayEvent = false;
        // A track change sends an analytics event named "M-" plus the track name, when metadata
        // has a current track, and also counts as a play event.
        if (playerEvent.equals(PlayerEvent.kSpPlaybackNotifyTrackChanged)) {
            Metadata.Track current = FestyventApplication.spotifyMusicService.mPlayer.getMetadata().currentTrack;
            if (current != null)
                FlurryAgent.logEvent("M-"+current.name);
            isPlayEvent = true;
        }
        if (playerEvent.equals(PlayerEvent.kSpPlaybackNotifyPlay)) {
            isPlayEvent = true;
        } else if (playerEvent.equals(PlayerEvent.kSpPlaybackNotifyNext) || playerEvent.equals(PlayerEvent.kSpPlaybackNotifyPrev)) {
            isPlayEvent = true;
        }
        // Pause and end of delivery post an empty Track and a "partial" UI change right away. The
        // bar is hidden only if playback is still stopped 10000 ms later. Example: a pause
        // followed by a resume 5 seconds later finds isPlaying true at the 10-second check, so the
        // bar stays.
        if (playerEvent.equals(PlayerEvent.kSpPlaybackNotifyPause) || playerEvent.equals(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (FestyventApplication.spotifyMusicService.isPlaying() == false && globalPlayerLayout != null) {
                        globalPlayerLayout.animate().scaleY(0).withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                globalPlayerLayout.setVisibility(View.GONE);
                            }
                        }).start();
                    }
                }
            }, 10000);
            EventBus.getDefault().post(new Track());
            EventBus.getDefault().post(new ChangeSpotifyUi("partial"));
        }
        //spotify pause event is not posted correctly
        // take audio focus
        if (isPlayEvent == true) {
            EventBus.getDefault().post(new ChangeSpotifyUi("partial"));
            // Asks for lasting music-stream focus on every play event, which is what makes
            // onAudioFocusChange receive later losses and gains for this playback.
            int result = am.requestAudioFocus(this, // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request permanent focus.
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                FestyventApplication.spotifyMusicService.isPlaying();
                FestyventApplication.spotifyMusicService.getCurrentPlaying();
            }

        }
    }

    /**
     * The ChangeSpotifyUi payload is not read here; any such event refreshes the bar while logged
     * in.
     */
    public void onEventMainThread(ChangeSpotifyUi ui) {
        if (FestyventApplication.spotifyMusicService.isLoggedIn() == true) {
            showGlobalPlayer();
        }
    }

    /**
     * Also receives the CurrentPlaying events reposted by onAudioFocusChange and by the pause
     * button, and refreshes the bar only while something plays.
     */
    public void onEventMainThread(CurrentPlaying currentPlaying) {
        if (FestyventApplication.spotifyMusicService.isPlaying() == true)
            showGlobalPlayer();
    }

    private void showGlobalPlayer() {
        // Looks up the view once and caches it; layouts without the bar make this method return
        // without doing anything.
        if (globalPlayerLayout == null)
            globalPlayerLayout = (LinearLayout) findViewById(R.id.global_spotify_player);
        if (globalPlayerLayout == null)
            return;

        // If the service says not to show the global bar, or the user is logged out, the bar
        // shrinks to zero height, is then set to GONE, and nothing else is updated.
        if (FestyventApplication.spotifyMusicService.isShowGlobal() == false || FestyventApplication.spotifyMusicService.isLoggedIn() == false) {
            globalPlayerLayout.animate().scaleY(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    globalPlayerLayout.setVisibility(View.GONE);
                }
            }).start();
            return;
        }
        CurrentPlaying stickyEvent = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);

        // The bar is made visible only while playing. When paused it keeps its current visibility,
        // but the icons and text below are still refreshed.
        if (FestyventApplication.spotifyMusicService.isPlaying() == true) {
            globalPlayerLayout.setVisibility(View.VISIBLE);
            globalPlayerLayout.animate().scaleY(1).start();
        }
        ImageView globalPlayerImage = (ImageView) findViewById(R.id.global_spotify_player_image);
        TextView globalPlayerTitle = (TextView) findViewById(R.id.global_spotify_player_title);
        TextView globalPlayerTags = (TextView) findViewById(R.id.global_spotify_player_tags);
        ImageView globalPlayerPause = (ImageView) findViewById(R.id.global_spotify_player_image_spotify);
        ImageView globalPlayerRepeat = (ImageView) findViewById(R.id.global_spotify_player_image_repeat);
        if (FestyventApplication.spotifyMusicService.isRepeating() == true) {
            globalPlayerRepeat.setImageResource(R.drawable.ic_contr_replay);
        } else {
            globalPlayerRepeat.setImageResource(R.drawable.ic_contr_replay_off);
        }
        // Listeners are replaced on every refresh, so each tap posts exactly one event.
        globalPlayerRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.REPEAT));
            }
        });
        if (FestyventApplication.spotifyMusicService.isPlaying() == true) {
            globalPlayerPause.setImageResource(R.drawable.ic_pause_sm);
        } else {
            globalPlayerPause.setImageResource(R.drawable.ic_play_sm);
        }
        // The button does not call the player. It reposts CurrentPlaying as a sticky event with
        // the player's current index in context, cast from long to int, and leaves the action to
        // that event's subscribers.
        globalPlayerPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
                if (curr != null && meta != null && meta.currentTrack != null) {
                    EventBus.getDefault().postSticky(new CurrentPlaying(curr.getPlayList(),
                            (int) meta.currentTrack.indexInContext));
                }
            }
        });
        //go to the playlistactivity
        if (globalPlayerLayout != null) {
            // The playlist travels as a sticky event, not an intent extra; only the type goes in
            // the intent.
            globalPlayerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                    if (curr != null) {
                        Intent intent = new Intent(getApplicationContext(), PlayListDetailsActivity.class);
                        intent.putExtra("type", curr.getType());
                        SinglePlayList playList = curr.getPlayList();
                        EventBus.getDefault().postSticky(playList);
                        startActivity(intent);
                    }
                }
            });
        }
        // Title, artist and cover update only when player metadata has a current track; otherwise
        // the earlier text and image stay.
        Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
        if (meta != null && meta.currentTrack != null) {
            globalPlayerTitle.setText(meta.currentTrack.name);
            globalPlayerTags.setText(meta.currentTrack.artistName);
            CustomImageWrapper.displayImage(meta.currentTrack.albumCoverWebUrl, globalPlayerImage);
        }
        if (globalPlayerLayout != null) {
            globalPlayerLayout.setBackgroundColor(getResources().getColor(R.color.spotify_dark));
            globalPlayerTitle.setTextColor(getResources().getColor(R.color.spotify_white));
            globalPlayerTags.setTextColor(getResources().getColor(R.color.spotify_white));
        }
    }

    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
        Log.d("MainViewsActivity", "Playback error received: " + error.name());
    }

    //in order to log in the user there is a login bus
    public void onEventMainThread(SpotifyLogin spotifyLogin) {
        // Asks for a token, not a code, with the user-read-private and streaming scopes; the
        // answer comes back to onActivityResult under REQUEST_CODE.
        AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI);

        builder.setScopes(new String[]{"user-read-private", "streaming"});
        AuthenticationRequest request = builder.build();

        AuthenticationClient.openLoginActivity(this, REQUEST_CODE, request);
    }

    //handles the spotify login result and the return from the location settings
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results are routed first on the login request code, and only then on the result code for
        // anything else.
        if (requestCode == REQUEST_CODE) {
            AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
            if (response.getType() == AuthenticationResponse.Type.TOKEN) {
                // Player creation is asynchronous. The callbacks are attached and the token is
                // posted only in onInitialized, so subscribers never get a player that has not
                // finished setting up.
                Config playerConfig = new Config(this, response.getAccessToken(), CLIENT_ID);
                spotifyAccessToken = response.getAccessToken();
                Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
                    @Override
                    public void onInitialized(SpotifyPlayer spotifyPlayer) {
                        spotifyPlayer.addConnectionStateCallback(MainViewsActivity.this);
                        spotifyPlayer.addNotificationCallback(MainViewsActivity.this);
                        EventBus.getDefault().post(new SpotifyAccessTokenCallback(spotifyAccessToken, spotifyPlayer));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("MainActivity", "Could not initialize player: " + throwable.getMessage());
                    }
                });
            } else if (response.getType() != AuthenticationResponse.Type.CODE) {
                showNoInternet();
            }
        } else if (resultCode == 0) {
            getLocationForSpotify();
        }
    }

    private void showNoInternet() {
        //if the user has presed exit in the spotify dialog then show a dialog
        //explaining that they could not be logged in correctly
        AlertDialog.Builder builder;
        // From API 21 the dialog uses the light Material alert theme; older devices use the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Attention");
        builder.setCancelable(true);
        builder.setMessage(R.string.no_internet);

        builder.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //opens the details of the given playlist
    public void onEventMainThread(StartSpotifyActivity activityData) {
        // Unlike the mini-player tap, this start sends no "type" extra; the playlist goes as a
        // sticky event only.
        Intent intent = new Intent(getApplicationContext(), PlayListDetailsActivity.class);
        SinglePlayList playList = activityData.getPlayList();
        EventBus.getDefault().postSticky(playList);
        startActivity(intent);
    }

    //a location event triggers a new location lookup
    public void onEventMainThread(Location l) {
        // The Location payload is ignored; the event only starts a lookup.
        getLocationForSpotify();
    }

    //getting the location and ask the user nicely if we should do not have the permissions
    //to do such a thing
    protected void getLocationForSpotify() {
        LocationManager mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The lookup is blocked only when both fine and coarse location are denied. Below API 23
        // nothing is requested in that case, so the method just returns.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //request access location
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
        } else {
            // getLastKnownLocation may return null, which is left as time 0 and sends the code to
            // the Play services fallback.
            android.location.Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            long time = 0;
            if (location != null)
                time = location.getTime();
            Calendar calendar = Calendar.getInstance();
            //use the last GPS location only if it is less than two minutes old
            if (location != null && time > calendar.getTimeInMillis() - 2 * 60 * 1000) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                EventBus.getDefault().post(latLng);
            }//fall back to google services for location
            else {
                // The client is built once. On later calls the disconnect followed by connect
                // forces a new onConnected, and with it a new last-location read.
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(this)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                } else {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, which matches coarse location, the first entry in
            // the request. If granted, the lookup runs again and the location service starts once
            // per process, tracked by the static flag.
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocationForSpotify();
                    if (FestyventApplication.isLocationServiceStarted == false) {
                        startService(new Intent(getApplication(), LocationService.class));
                        FestyventApplication.isLocationServiceStarted = true;
                    }
                } else {
                    //if the permission is still denied when the user returns
                    showLocationDialog();
                }
                // An empty result array, which is what a cancelled request returns, falls into the
                // denied branch and shows the settings dialog.
                return;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The permission is checked again because getLastLocation needs it. Without permission,
        // the callback posts nothing and shows no dialog.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            android.location.Location mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
            // The fused provider can have no last fix; the user is then asked to turn location on.
            if (mLastLocation != null) {
                LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                EventBus.getDefault().post(latLng);
            } else {
                showLocationDialog();
            }
        }
    }

    //asks the user if location services should be turned on
    protected void showLocationDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Attention");
        // Not cancelable, so the user has to pick settings or the fixed fallback.
        builder.setCancelable(false);
        builder.setMessage(R.string.no_location_message);

        builder.setPositiveButton("Go to settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Request code 0 is passed here; on return, onActivityResult retries the
                        // lookup if the result code is 0.
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                    }
                });
        builder.setNegativeButton("Play sunshine", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Posts the same LatLng event type that a real fix produces, with both coordinates
                // set to -1.
                EventBus.getDefault().post(new LatLng(-1, -1));
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    //show the spinning wheel of death, if the internet is not present use a dialog message
    public void onEventMainThread(DisplayProgress progressData) {
        // Removes any sticky copy so that a later subscriber registration does not replay an old
        // show or hide.
        if (EventBus.getDefault().getStickyEvent(DisplayProgress.class) != null)
            EventBus.getDefault().removeStickyEvent(DisplayProgress.class);
        if (progress != null) {
            if (progressData.isActionShow() == false)
                progress.dismiss();
            else
                progress.show();
            // Only an error string equal to "no internet" opens the dialog; other errors only show
            // or dismiss the spinner.
            if (progressData.isError() == true) {
                if (progressData.getError().equals("no internet")) {
                    showNoInternet();
                }
            }
        }
    }

    //lock the orientation to landscape while the youtube video is fullscreen, otherwise to portrait
    public void onEventMainThread(YoutubeFullscreen youtubeFullscreen) {
        // onBackPressed reads the same event as a sticky event to decide whether back should leave
        // fullscreen.
        if (youtubeFullscreen.isFullScreen() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
