/*
 * Represents a server-side user record, with an etag and an expiry time exposed through
 * ServerWrapper. It keeps the events the user attends and the lineups flagged as attended, plus
 * "dirty" lists of pending Events and Lineups added and removed through the setDirty and
 * removeDirty overloads. Query methods filter attended events by end time and programme, and pick
 * lineups of an event by attendance status sorted by start time. The attending and
 * flaggedAsAttending lists are set only through setters, while both dirty lists are created on
 * first use.
 */
package com.evlemex.festyvent.model.user;

import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.search.Events;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ServerUser implements ServerWrapper{
    private String uid, username, fbId, emailAddress, gender, eTag, phoneNumber;
    private boolean active;
    private ArrayList<Lineup> dirtyFlaggedAsAttending, flaggedAsAttending;
    private Calendar expired;

    private ArrayList<String> roles;
    private Set<String> tabsUnlocked;
    private ArrayList<Device> devices;
    private ArrayList<Events> dirtyAttending, attending;


    @Override
    public void setEtag(String etag)
    {
        this.eTag = etag;
    }

    @Override
    public String getEtag()
    {
        return this.eTag;
    }

    /**
     * Only pending Events count here; entries in dirtyFlaggedAsAttending don't affect the result.
     * Calling this also creates an empty dirtyAttending list if none exists.
     */
    public boolean isDirty()
    {
        if(dirtyAttending == null){
            dirtyAttending = new ArrayList<>();
        }

        return dirtyAttending.size() > 0;
    }

    /**
     * Adds the event without a duplicate check, so the same event added twice is listed twice.
     */
    public void setDirty(Events dirty)
    {
        if(dirtyAttending == null)
        {
            dirtyAttending = new ArrayList<>();
        }

        dirtyAttending.add(dirty);
    }

    public void removeDirty(Events dirty)
    {
        if(dirtyAttending == null)
        {
            dirtyAttending = new ArrayList<>();
        }

        // Removing through the iterator avoids a ConcurrentModificationException. Every entry with
        // a matching uid is removed, so two entries with uid "x" both go.
        for (Iterator<Events> iterator = dirtyAttending.iterator(); iterator.hasNext(); )
        {
            if(dirty.getUid().equals(iterator.next().getUid()))
            {
                iterator.remove();
            }
        }
    }

    public void setDirty(Lineup dirty)
    {
        if(dirtyFlaggedAsAttending == null)
        {
            dirtyFlaggedAsAttending = new ArrayList<>();
        }

        dirtyFlaggedAsAttending.add(dirty);
    }

    public void removeDirty(Lineup dirty)
    {
        if(dirtyFlaggedAsAttending == null)
        {
            dirtyFlaggedAsAttending = new ArrayList<>();
        }

        for (Iterator<Lineup> iterator = dirtyFlaggedAsAttending.iterator(); iterator.hasNext(); )
        {
            // Matches by id rather than by object identity. Every matching entry is removed.
            if(dirty.getId() ==  iterator.next().getId())
            {
                iterator.remove();
            }
        }
    }

    /**
     * A null attending list counts as not attending. Events are matched by uid, not by object
     * identity.
     */
    public boolean isAttending(Events event)
    {
        String myUid = event.getUid();

        if(attending != null) {
            for (Events a : attending) {
                if (a.getUid().equals(myUid)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * There is no null guard here, so flaggedAsAttending must be set before this is called.
     */
    public boolean isAttendingLineup(Lineup lineup)
    {
        long myUid = lineup.getId();

        for (Lineup a : flaggedAsAttending) {
            if (a.getId() == myUid) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the event only when no event with the same uid is already present. The attending list
     * must be set first, because isAttending returns false on null and the add would then throw.
     */
    public void attending(Events events)
    {
        if(!isAttending(events)) {
            this.attending.add(events);
        }
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public ArrayList<String> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<String> roles) {
        this.roles = roles;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<Lineup> getFlaggedAsAttending() {
        return flaggedAsAttending;
    }

    public void setFlaggedAsAttending(ArrayList<Lineup> flaggedAsAttending) {
        this.flaggedAsAttending = flaggedAsAttending;
    }

    public Set<String> getTabsUnlocked() {
        return tabsUnlocked;
    }

    public void setTabsUnlocked(Set<String> tabsUnlocked) {
        this.tabsUnlocked = tabsUnlocked;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public ArrayList<Events> getAttending() {
        return attending;
    }

    public enum EventCategory {
        VIEWED(0), ATTENDED(1), ATTENDING(2);

        private final int value;

        EventCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * The inverse of getValue. Any integer other than 0, 1 or 2 returns null.
         */
        public static EventCategory fromInteger(int x) {
            switch(x) {
                case 0:
                    return VIEWED;
                case 1:
                    return ATTENDED;
                case 2:
                    return ATTENDING;
                default:
                    return null;
            }
        }
    }

    /**
     * A null programme uid means events are not filtered by programme.
     */
    public ArrayList<Events> getAttending(EventCategory cat) {

        return getAttending(cat, null);
    }

    /**
     * The time is read once, so every event is judged against the same instant. For an event
     * ending at 18:00, a call at 17:00 puts it in ATTENDING and a call at 19:00 puts it in
     * ATTENDED. VIEWED always returns an empty list. An event ending exactly now is neither after
     * nor before, so it lands in neither category. The attending list must be non-null.
     */
    public ArrayList<Events> getAttending(EventCategory cat, Long programmeUid) {
        ArrayList<Events> rEvents = new ArrayList<>();

        Date now = new Date();

        for(Events event : attending) {

            // Only add 'event' to the return list IFF either...
            //      1. No particular programmeUID is specified (and so we return all events regardless
            //          of whether they are part of any programme or not)
            //      2. A particular programmeUid has been specified AND this event is a part of that
            //          programme
            if(programmeUid == null || event.isPartOfProgramme(programmeUid)) {
                switch(cat) {
                    case ATTENDED:
                        if(now.after(event.getOfficialEnd())) {
                            rEvents.add(event);
                        }
                        break;
                    case ATTENDING:
                        if(now.before(event.getOfficialEnd())) {
                            rEvents.add(event);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return rEvents;
    }

    public void setAttending(ArrayList<Events> attending) {
        this.attending = attending;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean hasPhoneNumber() {
        // Both null and "" count as having no phone number, but whitespace such as " " counts as
        // having one.
        return phoneNumber != null && !phoneNumber.equals("");
    }

    /**
     * With attending set to true, this returns the flagged lineups from every area of the event;
     * with false, it returns the rest. Each lineup is checked through isAttendingLineup, so
     * flaggedAsAttending must be set.
     */
    public List<Lineup> getAttendingLineups(SingleEvent event, boolean attending) {

        // Run through each lineup in this event's list of areas
        List<Lineup> lsAttendingLineups = new ArrayList<>();

        for(Areas area: event.getAreas()) {
            for(Lineup lineup: area.getLineup()) {
                if(isAttendingLineup(lineup) == attending) {
                    lsAttendingLineups.add(lineup);
                }
            }
        }

        // Sort list based on official start dates
        Collections.sort(lsAttendingLineups, new Comparator<Lineup>() {
            @Override
            public int compare(Lineup l1, Lineup l2) {
                return l1.getOfficialStart().compareTo(l2.getOfficialStart());
            }
        });

        return lsAttendingLineups;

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
