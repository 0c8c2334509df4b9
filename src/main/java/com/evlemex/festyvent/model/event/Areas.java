/*
 * Models an event area: its lineup entries, sponsor links and images, bounds and colour. Display
 * settings are not kept as fields. On each call, the description string is parsed as JSON into an
 * AreaDescription, and the hide mode, tab list, payment flag and map boxes are read from it, with
 * defaults when it is absent or unparseable. Lineup queries group entries by the calendar day of
 * their offset start time in a given zone, then sort them by UTC start time or by name.
 */
package com.evlemex.festyvent.model.event;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class Areas {
    /**
     * Shared by all instances and used only to parse the description JSON.
     */
    static GsonBuilder builder = new GsonBuilder();
    static Gson gson = builder.create();
    private long id;
    private String name;
    private String description;
    private ArrayList<Bounds> bounds;
    private String image;
    private ArrayList<URL> sponsorUrls;
    private ArrayList<Images> sponsorImages;
    private String colour;
    private long order;
    private ArrayList<Lineup> lineup;
    private ArrayList<URL> sponsorSpecUrls;
    private long sponsorId;
    /**
     * Both calendars are switched to tz before their fields are read, so the day is judged in that
     * zone. For example, 23:30 UTC and 00:30 UTC the next day differ in UTC but fall on the same
     * day in a zone two hours behind. setTimeZone keeps the instant already set, so calling it
     * after setTime is fine.
     */
    public boolean isSameDate(Date firstDate, Date secondDate, TimeZone tz){
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(firstDate);
        cal1.setTimeZone(tz);
        cal2.setTime(secondDate);
        cal2.setTimeZone(tz);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Keeps the entries whose offset start time (from Utils) falls on the same day as date in tz.
     * It sorts them by name when nameOnly is set, and otherwise by raw UTC start time. lineup must
     * be non-null.
     */
    public ArrayList<Lineup> getLineupsPerDay(Date date, TimeZone tz, Context context, boolean nameOnly){
        ArrayList<Lineup> ls = new ArrayList<>();
        for(Lineup l : lineup){
            if(isSameDate(date, l.getOffsetStartTime(context), tz)){
                ls.add(l);
            }
        }
        if(nameOnly)
            Collections.sort(ls , new CustomNameComparator());
        else
            Collections.sort(ls , new CustomComparator());

        return ls;
    }



    public ArrayList<Lineup> getLineupsPerDay(Date date, TimeZone tz, Context context){
        return getLineupsPerDay(date, tz, context, false);
    }
    /**
     * tz is not used. Returns one offset start time per lineup entry, in lineup order, with
     * duplicates kept.
     */
    public ArrayList<Date> getAllLineupDates(TimeZone tz, Context context)
    {
        ArrayList<Date> allDates = new ArrayList<>();
        for(Lineup l : lineup){
            allDates.add(l.getOffsetStartTime(context));
        }
        return allDates;
    }

    /**
     * Orders by the stored UTC start time, not the offset time used for day grouping.
     */
    private class CustomComparator implements Comparator<Lineup> {
        @Override
        public int compare(Lineup o1, Lineup o2) {
            return o1.getStartTime().compareTo(o2.getStartTime());
        }
    }
    /**
     * String.compareTo is case-sensitive, so "Zed" sorts before "abc".
     */
    private class CustomNameComparator implements Comparator<Lineup> {
        @Override
        public int compare(Lineup o1, Lineup o2) {
            return o1.getName().compareTo(o2.getName());
        }
    }
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSponsorId() {
        return sponsorId;
    }

    public void setSponsorId(long sponsorId) {
        this.sponsorId = sponsorId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<URL> getSponsorSpecUrls() {
        return sponsorSpecUrls;
    }

    public void setSponsorSpecUrls(ArrayList<URL> sponsorSpecUrls) {
        this.sponsorSpecUrls = sponsorSpecUrls;
    }

    // The description field carries JSON settings for the area; null if missing or invalid
    private AreaDescription getAreaDescription(){
        AreaDescription description = null;
        try {
            if (getDescription() != null) {
                // The description is parsed fresh on every call. Methods such as hideTimes and
                // isPayment parse it up to three times, and changes made to the returned object
                // are not kept.
                description = gson.fromJson(getDescription(), AreaDescription.class);
                if (description != null){
                    return description;
                }
            }
        }
        catch (JsonSyntaxException jse){
        }
        return null;
    }

    /**
     * Maps the exact, case-sensitive hideMode strings to enum values. Any other text, a missing
     * field, or an unparseable description gives NONE.
     */
    public HideMode getHideMode(){
        AreaDescription areaDescription = getAreaDescription();
        if(areaDescription != null && areaDescription.getHideMode() != null){
            if(areaDescription.getHideMode().equals("hideCompletely")){
                return HideMode.COMPLETELY;
            }
            else if(areaDescription.getHideMode().equals("showOnlyTime")){
                return HideMode.ONLY_TIME;
            }
            else if(areaDescription.getHideMode().equals("showAlphabetically")){
                return HideMode.SHOW_ALPHABETICALLY;
            }
            else if(areaDescription.getHideMode().equals("hideDateAndTime")){
                return HideMode.HIDE_DATE_TIME;
            }
        }
        return HideMode.NONE;
    }

    /**
     * True only when hideTimesForPerformances is exactly "yes". isPayment reads the same field
     * expecting "payments", so the two are never both true.
     */
    public boolean hideTimes(){
        return getAreaDescription() != null && getAreaDescription().getHideTimesForPerformances() != null && getAreaDescription().getHideTimesForPerformances().equals("yes");
    }

    /**
     * There are three outcomes. No parsable description gives an empty array. A description
     * without showInVip gives one empty string. Otherwise showInVip is split on literal dots:
     * "vip.main" gives ["vip","main"], and trailing empty parts are dropped, so "vip." gives
     * ["vip"].
     */
    public String[] showInTabs(){
        AreaDescription areaDescription = getAreaDescription();
        if(areaDescription != null){
            if (areaDescription.getShowInVip() != null ) {
                return areaDescription.getShowInVip().split("\\.");
            }
            else{
                return new String[]{""};
            }
        }
        return new String[0];
    }
    public boolean isPayment(){
        return getAreaDescription() != null && getAreaDescription().getHideTimesForPerformances() != null && getAreaDescription().getHideTimesForPerformances().equals("payments");
    }
    public enum HideMode{
        COMPLETELY,
        ONLY_TIME,
        SHOW_ALPHABETICALLY,
        NONE,
        HIDE_DATE_TIME
    }

    /**
     * Never returns null: an empty list when there is no usable description, otherwise the
     * positive-size boxes from AreaDescription.getAreas.
     */
    public ArrayList<AreaDescriptionBox> getMapAreas(){
        AreaDescription areaDescription = getAreaDescription();
        if(areaDescription != null)
            return areaDescription.getAreas();
        return new ArrayList<>();
    }
    public ArrayList<URL> getSponsorUrls() {
        return sponsorUrls;
    }

    public void setSponsorUrls(ArrayList<URL> sponsorUrls) {
        this.sponsorUrls = sponsorUrls;
    }

    public ArrayList<Images> getSponsorImages() {
        return sponsorImages;
    }

    public void setSponsorImages(ArrayList<Images> sponsorImages) {
        this.sponsorImages = sponsorImages;
    }

    /**
     * A null or empty colour falls back to a fixed hex default. Any other value is returned as is,
     * without validation.
     */
    public String getColour() {
        if(colour == null || colour.equals("")){
            return "#f71c54";
        }
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Lineup> getLineup() {
        return lineup;
    }

    public void setLineup(ArrayList<Lineup> lineup) {
        this.lineup = lineup;
    }

    public ArrayList<Bounds> getBounds() {
        return bounds;
    }

    public void setBounds(ArrayList<Bounds> bounds) {
        this.bounds = bounds;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the first image whose role matches imageType, ignoring case, or null if none does.
     * Images with a null role are skipped, but sponsorImages and imageType must be non-null.
     */
    public Images getSponsorImage(String imageType){
        for(int i = 0; i< sponsorImages.size(); i ++){
            if(sponsorImages.get(i).getRole() != null && sponsorImages.get(i).getRole().toUpperCase().equals(imageType.toUpperCase())){
                return sponsorImages.get(i);
            }
        }

        return null;
    }
}
