/*
 * Wraps one SinglePlayList so it can be passed around as a single object, storing and returning
 * the reference it was given.
 */
package com.evlemex.festyvent.model.spotify;

import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;

public class StartSpotifyActivity {

    private SinglePlayList playList;

    public StartSpotifyActivity(SinglePlayList playList) {
        this.playList = playList;
    }

    public SinglePlayList getPlayList() {
        return playList;
    }

    public void setPlayList(SinglePlayList playList) {
        this.playList = playList;
    }
}
