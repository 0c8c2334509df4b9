/*
 * Wraps the playlists for one list tab so the whole list travels as a single object; the list is
 * kept by reference, not copied.
 */
package com.evlemex.festyvent.model.spotify;

import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;

import java.util.ArrayList;

/**
 * The playlists loaded for a list tab.
 */
public class SinglePlayListWrapper {

    private ArrayList<SinglePlayList> playLists;

    public SinglePlayListWrapper(ArrayList<SinglePlayList> playLists) {
        this.playLists = playLists;
    }

    public ArrayList<SinglePlayList> getPlayLists() {
        return playLists;
    }
}
