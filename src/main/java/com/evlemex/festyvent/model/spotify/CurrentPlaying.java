package com.evlemex.festyvent.model.spotify;

import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;

/**
 * The playlist to play, or playing, and the track's index in it.
 */
public class CurrentPlaying {

    private SinglePlayList playList;
    private Integer trackNumber;

    public CurrentPlaying(SinglePlayList playList, int trackNumber) {
        this.playList = playList;
        this.trackNumber = trackNumber;
    }

    public SinglePlayList getPlayList() {
        return playList;
    }

    public void setPlayList(SinglePlayList playList) {
        this.playList = playList;
    }

    public Integer getTrackNumber() {
        return trackNumber;
    }

    /**
     * The kind of the playlist: track, album or playlist.
     */
    public SinglePlayList.SpotifyTypes getType() {
        return playList.getType();
    }
}
