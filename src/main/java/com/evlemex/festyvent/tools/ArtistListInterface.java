package com.evlemex.festyvent.tools;

import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.URL;

import java.util.ArrayList;

/**
 * A list of profile entries (an artist, a performance's artists, a sponsor) shown one row per
 * index by PerformanceViewActivity.
 */
public interface ArtistListInterface {
    int getSize();

    String getId(int i);

    String getName(int i);

    String getBio(int i);

    String getBackground();

    ArrayList<URL> getUrls(int i);

    ArrayList<Images> getMediaImages(int i);

    URL getUrl(int i, String name);

    String searchForSoundCloud(int i);

    String getFbUrl(int i);

    String getTwitterUrl(int i);

    String getInstagramHandle(int i);
}
