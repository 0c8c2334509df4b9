/*
 * Holds the full data for one event (location, links, images, sponsors, theme, map data) and links
 * its performances to the lineup entries held inside its areas. Both the performances and areas
 * lists must be set before the lookup methods run, because they iterate these lists without null
 * checks. Lookups match objects by id. Performance results go through
 * populatePerformanceFromLineup, which copies URL and SoundCloud data from the first matching
 * lineup entry into the shared Performances object. getAllArtists builds its result once and
 * stores it in cachedAllArtists, and setting new performances or areas does not clear that cache.
 */
package com.evlemex.festyvent.model.event;

import android.content.Context;
import android.util.Log;

import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.Timeline;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class SingleEvent extends Events implements ServerWrapper, Timeline {
    private String video;
    private boolean hidden;
    private Country country;
    private String streetAddress;
    private String postalCode;
    private boolean gpsActive;
    private boolean beaconsActive;
    private String longDescription;
    private String officialStartString;
    private String officialEndString;

    private Theme theme;

    private String homepageUrl;
    private String twitterHandle;
    private ArrayList<Images> images;
    private ArrayList<NamedLinks> namedLinks;
    private ArrayList<Areas> areas;

    private ArrayList<Performances> performances;
    private String imageString;
    private ArrayList<MapBounds> mapBounds;
    private String hashTag;
    private String fbId;
    private ArrayList<Beacons> beacons;
    private ArrayList<MapLocations> mapLocations;
    private String mapImage;
    private ArrayList<Sponsors> sponsors;

    private String instagramHandle;
    private String soundtrackUrl;

    private Calendar expired;

    /**
     * Package-visible store for the tag passed through setEtag. It is read back only by getEtag.
     */
    String eTag;

    @Override
    public void setEtag(String eTag) {
        this.eTag = eTag;
    }

    @Override
    public String getEtag() {
        return eTag;
    }

    /**
     * Works in two passes. It first collects every performance whose artist list contains the
     * given artist's id, adding a performance once per matching entry. It then walks each area's
     * lineup and keeps every entry whose performance id matches a collected one. If an artist
     * appears twice in one performance, that performance's lineups are added twice.
     */
    public ArrayList<Lineup> getLineupsForArtist(Artist artist){
        ArrayList<Performances> per = new ArrayList<Performances>();
        for (Performances p: this.performances){
            for (Artists art: p.getArtists()){
                if (art.getArtist().getId() == artist.getId()){
                    per.add(p);
                }
            }
        }

        ArrayList<Lineup> getLineups = new ArrayList<Lineup>();
        for (Areas a: this.areas){
            for (Lineup l: a.getLineup()){
                for (Performances p: per){
                    if (l.getPerformance().getId() == p.getId()){
                        // Replaces the lineup's own performance object with the populated entry
                        // from performances. The Lineup objects inside areas are therefore changed
                        // in place, not copied.
                        l.setPerformance(this.populatePerformanceFromLineup(p));
                        getLineups.add(l);
                    }
                }
            }
        }
        return getLineups;
    }

    /**
     * Resolves each lineup to its area through getAreaForLineup and keeps one area per id, in the
     * order the areas are first met. For example, lineups in areas 3, 1 and 3 give areas 3 and 1.
     */
    public ArrayList<Areas> getAreaForLineups(ArrayList<Lineup> lineups){
        ArrayList<Areas> getAreas = new ArrayList<Areas>();

        for (Lineup l : lineups){
            Areas area = this.getAreaForLineup(l);

            boolean exists = false;
            for (Areas a : getAreas){
                if (a.getId() == area.getId()){
                    exists = true;
                    break;
                }
            }

            if (exists == false){
                getAreas.add(area);
            }
        }

        return getAreas;
    }

    /**
     * Does a linear scan and returns the first area whose lineup has an entry with the same id as
     * the argument. A null argument, null lineup entries and no match all lead to null.
     */
    public Areas getAreaForLineup(Lineup lineup){
        ArrayList<Areas> getAreas = new ArrayList<Areas>();
        if (lineup != null){
            for (Areas areas : this.areas){
                for (Lineup l: areas.getLineup()){
                    if (l != null){
                        if (l.getId() == lineup.getId()){
                            return areas;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches on the lineup's performance id rather than on the lineup id. It returns the
     * populated performance, or null when no performance has that id.
     */
    public Performances getPerformanceForLineup(Lineup lineup){
        for (Performances perf : this.performances){
            if (perf.getId() == lineup.getPerformance().getId()){
                return this.populatePerformanceFromLineup(perf);
            }
        }

        return null;
    }

    /**
     * Filled on the first call to getAllArtists and returned as is after that.
     */
    ArrayList<Artist> cachedAllArtists;
    /**
     * Visits every artist of every performance, keeps one entry per artist id, and sorts the
     * result by name, ignoring case.
     */
    public ArrayList<Artist> getAllArtists(){
        if (cachedAllArtists != null){
            return cachedAllArtists;
        } else {
            ArrayList<Artist> allArtists = new ArrayList<Artist>();
            for (Performances p: this.performances){
                for (Artists a : p.getArtists()){
                    // An artist whose performances appear in no area lineup is left out. Each
                    // check reruns both scans of getLineupsForArtist, and that call also rewrites
                    // the matching lineups' performances.
                    if (this.getLineupsForArtist(a.getArtist()).size() > 0){
                        boolean newArtist = true;
                        for (Artist a2 : allArtists){
                            if (a2.getId() == a.getArtist().getId()){
                                newArtist = false;
                                break;
                            }
                        }

                        if (newArtist){
                            allArtists.add(a.getArtist());
                        }
                    }
                }
            }

            Collections.sort(allArtists, new ArtistComparator());
            this.cachedAllArtists = allArtists;
            return allArtists;
        }
    }

    /**
     * Asks each performance in order for the id and returns the first non-null answer. It returns
     * null when no performance knows the id or the list is empty.
     */
    public Artists getArtist(long id){
        Artists artist = null;
        for (Performances p: this.performances){
            artist = p.getArtist(id);
            if (artist != null){
                return artist;
            }
        }

        return artist;
    }

    /**
     * Gathers the lineup dates of every area in the event's time zone and keeps one date per
     * calendar day, as judged by isSameDate. Only accepted dates are checked for repeats, so a
     * date dropped by the window test does not block a later date on the same day.
     */
    public ArrayList<Date> getUniqueLineupDays(Context context){
        ArrayList<Date> allDates = new ArrayList<Date>();

        TimeZone timeZone = TimeZone.getTimeZone(this.getTz());
        for (Areas a: this.areas){
            ArrayList<Date> dates = a.getAllLineupDates(timeZone,context);
            for (Date d: dates){
                boolean dayAlreadyAdded = false;
                for (Date d1: allDates){
                    if (a.isSameDate(d,d1,timeZone)){
                        dayAlreadyAdded = true;
                        break;
                    }
                }

                if (dayAlreadyAdded == false) {
                    // Only keep days within the official start/end window
                    if (Utils.convertToOffsetHour(context,this.getOfficialStart()).equals(d) || (d.after(Utils.convertToOffsetHour(context,this.getOfficialStart())) && d.before(Utils.convertToOffsetHour(context,this.getOfficialEnd()))) ){
                        allDates.add(d);
                    }
                }
            }
        }

        // Date is Comparable, so this orders the days from earliest to latest.
        Collections.sort(allDates);
        return allDates;
    }

    /**
     * ArrayList.clone is shallow, so sorting the copy leaves the stored list's order unchanged
     * while the Areas objects stay shared.
     */
    public ArrayList<Areas> getAreasSorted(){
        ArrayList<Areas> sortedAreas = (ArrayList<Areas>) this.areas.clone();
        Collections.sort(sortedAreas, new CustomComparator());
        return sortedAreas;
    }

    @Override
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    @Override
    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    @Override
    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public boolean isGpsActive() {
        return gpsActive;
    }

    public boolean isBeaconsActive() {
        return beaconsActive;
    }

    /**
     * Delegates to the one-argument getTz inherited from Events, passing null.
     */
    public String getTz(){
        return getTz(null);
    }

    @Override
    public String getOfficialStartString() {
        return officialStartString;
    }

    public void setOfficialStartString(String officialStartString) {
        this.officialStartString = officialStartString;
    }

    public String getOfficialEndString() {
        return officialEndString;
    }

    public void setOfficialEndString(String officialEndString) {
        this.officialEndString = officialEndString;
    }

    public boolean getBeaconsActive() {
        return beaconsActive;
    }

    public void setBeaconsActive(boolean beaconsActive) {
        this.beaconsActive = beaconsActive;
    }

    @Override
    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public boolean getGpsActive() {
        return gpsActive;
    }

    public void setGpsActive(boolean gpsActive) {
        this.gpsActive = gpsActive;
    }

    public boolean getHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    @Override
    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    /**
     * A null list is replaced by a new empty list on each call. Items added to that list are not
     * stored in this object.
     */
    @Override
    public ArrayList<Images> getImages() {
        return images != null ? images : new ArrayList<Images>();
    }

    public void setImages(ArrayList<Images> images) {
        this.images = images;
    }

    public ArrayList<Sponsors> getSponsors() {
        return sponsors;
    }

    /**
     * Keeps a sponsor if any of the three ad image roles is present, so each returned sponsor can
     * safely be passed to Sponsors.getAds.
     */
    @Override
    public ArrayList<Sponsors> getSponsorsWithAds() {
        ArrayList<Sponsors> r_sponsors = new ArrayList<Sponsors>();
        for (Sponsors sponsor : this.sponsors){
            if(sponsor.getImage("SPONSOR_ADSMALL")!=null || sponsor.getImage("SPONSOR_ADMEDIUM")!=null || sponsor.getImage("SPONSOR_ADFULL")!=null){
                r_sponsors.add(sponsor);
            }
        }
        return r_sponsors;
    }

    public void setSponsors(ArrayList<Sponsors> sponsors) {
        this.sponsors = sponsors;
    }

    /**
     * Leaves out the wristband setup link, which getWristbandUrl returns separately. Only the
     * map's keys are used, and link names are matched exactly.
     */
    @Override
    public ArrayList<NamedLinks> getNamedLinks() {
        HashMap<String,String> specialUrlNames = new HashMap<String,String>();
        specialUrlNames.put("festyventWristbandSetup","festyventWristbandSetup");

        ArrayList<NamedLinks> links = new ArrayList<NamedLinks>();
        if (this.namedLinks != null){
            for (NamedLinks link : this.namedLinks){
                if (!specialUrlNames.containsKey(link.getName())){
                    links.add(link);
                }
            }
        }

        return links;
    }

    /**
     * Returns the link of the first entry named exactly "festyventWristbandSetup", matched
     * case-sensitively. It returns null when there is no such entry or namedLinks is null.
     */
    public String getWristbandUrl() {
        String wristbandUrl = null;
        if (this.namedLinks != null){
            for (NamedLinks link : this.namedLinks){
                if(link.getName().equals("festyventWristbandSetup")) {
                    wristbandUrl = link.getLink();
                    break;
                }
            }
        }
        return wristbandUrl;
    }

    public void setNamedLinks(ArrayList<NamedLinks> namedLinks) {
        this.namedLinks = namedLinks;
    }

    public ArrayList<Areas> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Areas> areas) {
        this.areas = areas;
    }

    public ArrayList<Performances> getPerformances() {
        return performances;
    }

    public void setPerformances(ArrayList<Performances> performances) {
        this.performances = performances;
    }

    /**
     * Returns an empty string instead of null, so callers can use the value without a null check.
     */
    @Override
    public String getImageString() {
        return imageString != null ? imageString : "";
    }

    public void setImageString(String imageString) {
        this.imageString = imageString;
    }

    public ArrayList<MapBounds> getMapBounds() {
        return mapBounds;
    }

    public void setMapBounds(ArrayList<MapBounds> mapBounds) {
        this.mapBounds = mapBounds;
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

    public ArrayList<Beacons> getBeacons() {
        return beacons;
    }

    public void setBeacons(ArrayList<Beacons> beacons) {
        this.beacons = beacons;
    }

    @Override
    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public ArrayList<MapLocations> getMapLocations() {
        return mapLocations;
    }

    public void setMapLocations(ArrayList<MapLocations> mapLocations) {
        this.mapLocations = mapLocations;
    }

    /**
     * Appends to the list set by setMapLocations. This class never creates that list itself.
     */
    public void addMapLocation(MapLocations mapLocation){
        this.mapLocations.add(mapLocation);
    }

    public String getMapImage() {
        return mapImage;
    }

    public void setMapImage(String mapImage) {
        this.mapImage = mapImage;
    }

    @Override
    public String getInstagramHandle() {
        return instagramHandle;
    }

    public void setInstagramHandle(String instagramHandle) {
        this.instagramHandle = instagramHandle;
    }

    /**
     * Looks through the areas in order, then each lineup in order, and takes the first entry whose
     * performance id matches. That entry's URL list is copied into perf only when non-empty, and
     * its SoundCloud URL only when non-null. perf is changed in place and the same object is
     * returned. When nothing matches, perf is returned unchanged.
     */
    private Performances populatePerformanceFromLineup(Performances perf){
        for (Areas a: this.areas){
            for (Lineup l: a.getLineup()){
                if (l.getPerformance().getId() == perf.getId()){
                    if (l.getPerformance().getUrls().size() > 0){
                        Log.d("SingleEvent", "Urls are: " + l.getPerformance().getUrls().size());
                        perf.setUrls(l.getPerformance().getUrls());
                    }

                    if (l.getPerformance().getSoundcloudUrl() != null){
                        Log.d("SingleEvent", "Soundcloud are: " + l.getPerformance().getSoundcloudUrl());
                        perf.setSoundcloudUrl(l.getPerformance().getSoundcloudUrl());
                    }

                    Log.d("SingleEvent", "Populating performances where soundcloud is: " + l.getPerformance().getSoundcloudUrl() + " and name is " + l.getPerformance().getName());
                    return perf;
                }
            }
        }
        Log.d("SingleEvent", "Returning performances untouched: " + perf.toString());
        return perf;
    }

    /**
     * Sorts the matched performance's artists in place before populating it. It returns null when
     * no performance has the id.
     */
    public Performances getPerformances(Long performance_idf){
        for (int i = 0; i < this.performances.size(); i++){
            if (this.performances.get(i).getId() == performance_idf){
                this.performances.get(i).sortArtists();
                return this.populatePerformanceFromLineup(this.performances.get(i));
            }
        }

        return null;
    }

    /**
     * Does a linear search by id and returns null when nothing matches.
     */
    public Sponsors getSponsor(Long sponsor_idf){
        for (int i = 0; i < this.sponsors.size(); i++){
            if (this.sponsors.get(i).getId() == sponsor_idf){
                return this.sponsors.get(i);
            }
        }

        return null;
    }

    @Override
    public String getSoundtrackUrl() {
        return soundtrackUrl;
    }

    public void setSoundtrackUrl(String soundtrackUrl) {
        this.soundtrackUrl = soundtrackUrl;
    }

    /**
     * Returns the first image whose role matches imageType once both are upper-cased. Images with
     * a null role are skipped. A null list or no match gives null.
     */
    @Override
    public Images getImage(String imageType) {
        if (this.images != null){
            for (int i = 0;i < this.images.size(); i++){
                if (this.images.get(i).getRole() != null){
                    if(this.images.get(i).getRole().toUpperCase().equals(imageType.toUpperCase())){
                        return this.images.get(i);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Joins street address, postal code and country name with ", " only when all three are
     * non-null. It uses this event's fields, and the argument is not used.
     */
    @Override
    public String getCalendarLocation(SingleEvent event){
        if (this.getStreetAddress() != null && this.getPostalCode() != null && this.getCountry().getName() != null){
            return this.getStreetAddress() + ", " + this.getPostalCode() + ", " + this.getCountry().getName();
        }

        return null;
    }

    /**
     * The argument is ignored, and the result is this event's own uid.
     */
    @Override
    public String getCalendarUid(SingleEvent event){
        return this.getUid();
    }

    @Override
    public Calendar getExpired() {
        return expired;
    }

    @Override
    public void setExpired(Calendar expired) {
        this.expired = expired;
    }

    /**
     * Orders areas by ascending getOrder. For example, orders 2 and 5 give -3, so the area with
     * order 2 comes first.
     */
    private class CustomComparator implements Comparator<Areas> {
        @Override
        public int compare(Areas o1, Areas o2) {
            return (int) (o1.getOrder() - o2.getOrder());
        }
    }

    /**
     * Sorts artists alphabetically by name, ignoring case.
     */
    private class ArtistComparator implements Comparator<Artist> {
        @Override
        public int compare(Artist o1, Artist o2) {
            return o1.getName().compareToIgnoreCase(o2.getName());
        }
    }
}
