package com.evlemex.festyvent.model.spotify;

import java.util.ArrayList;

/**
 * The Spotify list feeds fetched so far, kept sticky so each is read only once.
 */
public class CachedJSONArray {

    private ArrayList<CachedJSONObjects> cachedJSONObjects;

    public ArrayList<CachedJSONObjects> getCachedJSONObjects() {
        return cachedJSONObjects;
    }

    public void setCachedJSONObjects(ArrayList<CachedJSONObjects> cachedJSONObjects) {
        this.cachedJSONObjects = cachedJSONObjects;
    }
}
