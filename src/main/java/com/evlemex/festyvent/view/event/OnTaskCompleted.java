/*
 * Callback with three outcomes: the loaded playlists, an empty result at a position, or an error
 * message.
 */
package com.evlemex.festyvent.view.event;

import com.evlemex.festyvent.model.custom_serializable_models.SinglePlayList;

import java.util.ArrayList;

/**
 * Result of a GetSpotifyData run.
 */
public interface OnTaskCompleted {
    void onTaskCompleted(ArrayList<SinglePlayList> responseObjects);

    void onTaskEmpty(Integer position);

    void onTaskError(String error);
}
