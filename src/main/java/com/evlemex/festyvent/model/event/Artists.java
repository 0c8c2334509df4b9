package com.evlemex.festyvent.model.event;

/**
 * Joins an artist to a performance; primary marks the main artist.
 */
public class Artists {

    private Artist artist;
    private boolean primary;

    public Artist getArtist() {
        return artist;
    }

    public boolean getPrimary() {
        return primary;
    }
}
