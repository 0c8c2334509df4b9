package com.evlemex.festyvent.model.spotify;

/**
 * Asks the player views to refresh; the request names a partial change, or is null.
 */
public class ChangeSpotifyUi {

    private String changeRequest;

    public ChangeSpotifyUi() {
    }

    public ChangeSpotifyUi(String changeRequest) {
        this.changeRequest = changeRequest;
    }

    public String getChangeRequest() {
        return changeRequest;
    }
}
