/*
 * Holds a programme's details, social handles, ticket links, theme, sponsors, images and event
 * list, along with the cache tag and expiry calendar required by ServerWrapper. Setters fill the
 * fields, and getters hand back the stored references. The interface methods that have no matching
 * data here (location, long description, start and end dates, address, country) return null. The
 * event list is reordered in place by start time whenever getEvents is called, and getEvent
 * searches that same list by uid. Image lookup by role and the sponsor filter walk the stored
 * lists on each call instead of caching a result.
 */
package com.evlemex.festyvent.model.programme;

import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.Timeline;
import com.evlemex.festyvent.model.event.Country;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.NamedLinks;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.search.Events;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class Programme implements ServerWrapper, Timeline{

    private String uid;
    private String name;
    private String shortDescription;
    private String video;
    private String image;
    private ArrayList<NamedLinks> namedLinks;
    private String hashTag;
    private String fbId;
    private String twitterHandle;
    private String instagramHandle;
    private String homepageUrl;
    private String soundtrackUrl;
    private ArrayList<String> ticketUrls;
    private Theme theme;
    private ArrayList<Events> events;
    private ArrayList<Sponsors> sponsors;
    private ArrayList<Images> images;

    /**
     * Cache tag, read and written only through setEtag and getEtag.
     */
    String eTag;

    /**
     * Expiry time kept for the ServerWrapper contract; this class only stores and returns it.
     */
    private Calendar expired;

    @Override
    public void setEtag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String getEtag() {
        return eTag;
    }


    @Override
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Override
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    @Override
    public ArrayList<NamedLinks> getNamedLinks() {
        return namedLinks;
    }

    public void setNamedLinks(ArrayList<NamedLinks> namedLinks) {
        this.namedLinks = namedLinks;
    }

    @Override
    public String getHashTag() {
        return hashTag;
    }

    public void setHashTag(String hashTag) {
        this.hashTag = hashTag;
    }

    @Override
    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    @Override
    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    @Override
    public String getInstagramHandle() {
        return instagramHandle;
    }

    public void setInstagramHandle(String instagramHandle) {
        this.instagramHandle = instagramHandle;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    @Override
    public String getSoundtrackUrl() {
        return soundtrackUrl;
    }

    public void setSoundtrackUrl(String soundtrackUrl) {
        this.soundtrackUrl = soundtrackUrl;
    }

    public ArrayList<String> getTicketUrls() {
        return ticketUrls;
    }

    public void setTicketUrls(ArrayList<String> ticketUrls) {
        this.ticketUrls = ticketUrls;
    }

    @Override
    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    /**
     * Orders events by official start. Events with no official start are placed after those with
     * one, and a stable sort keeps their order.
     */
    public static final Comparator<Events> BY_OFFICIAL_START = new Comparator<Events>() {
        @Override
        public int compare(Events o1, Events o2) {
            // When both starts are present, plain Date order applies, so 10:00 against 12:00 gives
            // a negative value and the 10:00 event goes first.
            if (o1.getOfficialStart() != null && o2.getOfficialStart() != null) {
                return o1.getOfficialStart().compareTo(o2.getOfficialStart());
            }
            // A missing start on o1 ranks it after o2, unless o2 also lacks one; then they compare
            // equal and keep their relative order.
            if (o1.getOfficialStart() == null) {
                return o2.getOfficialStart() == null ? 0 : 1;
            }
            // Reached only when o1 has a start and o2 has none, so o1 is placed before o2.
            return -1;
        }
    };

    /**
     * Sorts the held list in place by BY_OFFICIAL_START on every call, so callers of getEvents
     * and getEvent see the new order.
     */
    public ArrayList<Events> getEvents() {
        Collections.sort(events, BY_OFFICIAL_START);
        return events;
    }

    /**
     * Linear search of the stored list by uid. It returns the matching element held by this
     * programme, or refEvent itself when no uid matches. refEvent's uid must be non-null, since
     * equals is called on it. The list is walked in whatever order the last getEvents call left
     * it.
     */
    public Events getEvent(Events refEvent) {
        for (Events event : events) {
            if (refEvent.getUid().equals(event.getUid())) {
                return event;
            }
        }
        return refEvent;
    }

    public void setEvents(ArrayList<Events> events) {
        this.events = events;
    }

    public ArrayList<Sponsors> getSponsors() {
        return sponsors;
    }

    public void setSponsors(ArrayList<Sponsors> sponsors) {
        this.sponsors = sponsors;
    }

    @Override
    public ArrayList<Images> getImages() {
        return images;
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    @Override
    public LocationLatLon getLocation() {
        return null;
    }

    @Override
    public String getLongDescription() {
        return null;
    }

    @Override
    public Images getImage(String type) {
        // Returns the first image whose role equals type ignoring case, skipping images with no
        // role. A type of "header" matches a role of "HEADER". A null image list gives null, and
        // type must not be null because it is upper-cased on each comparison.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                if (images.get(i).getRole() != null && images.get(i).getRole().toUpperCase().equals(type.toUpperCase())) {
                    return images.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public String getOfficialStartString() {
        return null;
    }

    @Override
    public Date getOfficialStart() {
        return null;
    }

    @Override
    public Date getOfficialEnd() {
        return null;
    }

    @Override
    public String getStreetAddress() {
        return null;
    }

    @Override
    public String getPostalCode() {
        return null;
    }

    @Override
    public Country getCountry() {
        return null;
    }

    @Override
    public String getImageString() {
        // Returns the plain image string field, not an Images entry chosen by role.
        return getImage();
    }

    @Override
    public ArrayList<Sponsors> getSponsorsWithAds() {
        // Builds a new list on each call, keeping sponsors that have at least one of the three ad
        // image roles. A sponsor with only SPONSOR_ADFULL is kept, and one with none of them is
        // dropped. The stored list is left untouched, and sponsors must have been set before this
        // is called.
        ArrayList<Sponsors> r_sponsors = new ArrayList<>();
        for (Sponsors sponsor : sponsors) {
            if (sponsor.getImage("SPONSOR_ADSMALL") != null || sponsor.getImage("SPONSOR_ADMEDIUM") != null || sponsor.getImage("SPONSOR_ADFULL") != null) {
                r_sponsors.add(sponsor);
            }
        }
        return r_sponsors;
    }

    @Override
    public Calendar getExpired() {
        return expired;
    }

    @Override
    public void setExpired(Calendar expired) {
        this.expired = expired;
    }
}
