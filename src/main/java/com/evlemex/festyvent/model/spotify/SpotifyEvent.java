package com.evlemex.festyvent.model.spotify;

/**
 * A player command: next, previous or repeat toggle.
 */
public class SpotifyEvent {

    public enum SpotifyOperation {
        NEXT, PREV, REPEAT
    }

    public SpotifyOperation operation;

    public SpotifyEvent(SpotifyOperation operation) {
        this.operation = operation;
    }
}
