/*
 * Turns headset media-button broadcasts into Spotify player actions over EventBus. It acts only
 * while the shared Spotify service reports a logged-in user, and only on key-down events. Play,
 * pause and play/pause re-post the sticky CurrentPlaying event with the index the player now
 * reports. Next and previous post SpotifyEvent commands, but only while music is playing.
 */
package com.evlemex.festyvent.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.model.spotify.CurrentPlaying;
import com.evlemex.festyvent.model.spotify.SpotifyEvent;
import com.spotify.sdk.android.player.Metadata;

import de.greenrobot.event.EventBus;

public class HeadPhoneReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())){
                if(FestyventApplication.spotifyMusicService.isLoggedIn()) {
                    final KeyEvent Xevent = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    // A play-type key with ACTION_UP falls into the else branch, where it matches
                    // neither next nor previous and is ignored, so one press and release acts
                    // once.
                    if((KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == Xevent.getKeyCode() || KeyEvent.KEYCODE_MEDIA_PAUSE == Xevent.getKeyCode()
                            || KeyEvent.KEYCODE_MEDIA_PLAY == Xevent.getKeyCode())
                            && KeyEvent.ACTION_DOWN == Xevent.getAction()) {
                        // with the track playing now, as the mini player posts it
                        CurrentPlaying curr = EventBus.getDefault().getStickyEvent(CurrentPlaying.class);
                        Metadata meta = FestyventApplication.spotifyMusicService.mPlayer.getMetadata();
                        // The new event keeps the playlist from the earlier sticky CurrentPlaying
                        // and swaps in the player's indexInContext, cast to int. If nothing was
                        // posted before, or the player has no current track, nothing is sent.
                        if (curr != null && meta != null && meta.currentTrack != null) {
                            EventBus.getDefault().postSticky(new CurrentPlaying(curr.getPlayList(),
                                    (int) meta.currentTrack.indexInContext));
                        }
                    } else {
                        if(KeyEvent.KEYCODE_MEDIA_NEXT == Xevent.getKeyCode()) {
                            if (KeyEvent.ACTION_DOWN == Xevent.getAction()) {
                                // Next and previous are dropped while the player is paused or
                                // stopped; the same check guards the previous key below.
                                if(FestyventApplication.spotifyMusicService.isPlaying()){
                                    EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.NEXT));
                                }
                            }
                        }
                        else if(KeyEvent.KEYCODE_MEDIA_PREVIOUS == Xevent.getKeyCode()) {
                            if (KeyEvent.ACTION_DOWN == Xevent.getAction()) {
                                if(FestyventApplication.spotifyMusicService.isPlaying()){
                                    EventBus.getDefault().post(new SpotifyEvent(SpotifyEvent.SpotifyOperation.PREV));
                                }
                            }
                        }
                    }
                }
            }
    }
}
