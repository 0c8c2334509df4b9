/*
 * Read-only contract for an event's full details: name and descriptions, official start and end,
 * uid, links, images, sponsors, location, country and address, theme, video, soundtrack and social
 * handles. Only getters are declared, so implementers decide where each value comes from.
 */
package com.evlemex.festyvent.model;

import com.evlemex.festyvent.model.event.Country;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.NamedLinks;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.event.Theme;

import java.util.ArrayList;
import java.util.Date;

public interface Timeline {
    String getName();

    String getShortDescription();

    String getLongDescription();

    Date getOfficialStart();

    Date getOfficialEnd();

    String getUid();

    ArrayList<NamedLinks> getNamedLinks();

    ArrayList<Images> getImages();

    ArrayList<Sponsors> getSponsorsWithAds();

    LocationLatLon getLocation();

    String getImageString();

    Theme getTheme();

    String getVideo();

    String getTwitterHandle();

    String getInstagramHandle();

    String getHashTag();

    String getSoundtrackUrl();

    String getFbId();

    /**
     * Returns an Images entry for the given url string.
     */
    Images getImage(String url);

    Country getCountry();

    /**
     * Start time as a string, alongside the Date returned by getOfficialStart.
     */
    String getOfficialStartString();
    String getStreetAddress();
    String getPostalCode();
}
