package com.evlemex.festyvent.model.spotify;

/**
 * Adds the tracks (ids, comma separated) to the user's saved tracks, or removes them.
 */
public class SetSpotifyFavourites {

    private String ids;
    private boolean add;

    public SetSpotifyFavourites(String ids, boolean add) {
        this.ids = ids;
        this.add = add;
    }

    public String getIds() {
        return ids;
    }

    public boolean isAdd() {
        return add;
    }
}
