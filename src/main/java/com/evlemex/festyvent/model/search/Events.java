/*
 * Describes one event as listed in search results: identity, times, images, tags, programme
 * membership, ticket links, a lock key, location and time zone. As a CalenderEvent, it answers
 * calendar queries from its own fields and ignores the SingleEvent passed in. isPartOfProgramme
 * and isLockedEvent combine fields into a yes or no answer; the other members store or return
 * values.
 */
package com.evlemex.festyvent.model.search;

import android.util.Log;

import com.evlemex.festyvent.model.CalenderEvent;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.SingleEvent;

import java.util.ArrayList;
import java.util.Date;

public class Events implements CalenderEvent {
    private String uid;
    private String thumbnailImage;
    private Date officialEnd;
    private boolean restricted;
    private Date officialStart;
    private String image;
    private String shortDescription;
    private String name;
    private ArrayList<Tag> tags;
    private ArrayList<Long> programmes;
    private ArrayList<String> ticketUrls;
    private String key;
    private LocationLatLon location;
    private String tz;

    public boolean isPartOfProgramme(Long fProgrammeUid) {
        // Logs the check on each call, then scans the programme ids with Long.equals. A null list
        // or a null argument gives false, and for ids [12, 40] with an argument of 40 it returns
        // true.
        Log.d("Events","Checking if " + fProgrammeUid + " is part of " + programmes + " for "+ uid);
        if (programmes != null) {
            for (Long programmeUid : programmes) {
                if (programmeUid.equals(fProgrammeUid))
                    return true;
            }
        }
        return false;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    @Override
    public Date getOfficialEnd() {
        return officialEnd;
    }

    public void setOfficialEnd(Date officialEnd) {
        this.officialEnd = officialEnd;
    }

    /**
     * restricted has no getter; only isLockedEvent reads it.
     */
    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    @Override
    public Date getOfficialStart() {
        return officialStart;
    }

    public void setOfficialStart(Date officialStart) {
        this.officialStart = officialStart;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Tag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    @Override
    public String getCalendarLocation(SingleEvent event) {
        return "";
    }

    public ArrayList<Long> getProgrammes() {
        return programmes;
    }

    public void setProgrammes(ArrayList<Long> programmes) {
        this.programmes = programmes;
    }

    public ArrayList<String> getTicketUrls() {
        return ticketUrls;
    }

    public void setTicketUrls(ArrayList<String> ticketUrls) {
        this.ticketUrls = ticketUrls;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


    public boolean isLockedEvent() {
        // Locked if the restricted flag is set or the key is exactly LOCKED, case-sensitive.
        // restricted false with key "locked" is not locked, while restricted true with a null key
        // is locked.
        return (restricted || (key != null && key.equals("LOCKED")));
    }

    @Override
    public String getTz(SingleEvent event) {
        // Returns this event's own time zone field; the event argument is not read.
        return tz;
    }

    @Override
    public String getCalendarUid(SingleEvent event) {
        // Uses this event's uid as the calendar uid and ignores the argument.
        return getUid();
    }

    public LocationLatLon getLocation() {
        return location;
    }

    public void setLocation(LocationLatLon location) {
        this.location = location;
    }
}
