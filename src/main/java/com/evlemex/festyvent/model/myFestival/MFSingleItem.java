/*
 * Holds one entry built from an event, a user and an optional lineup, plus a Twitter post, a list
 * of images and a colour string. When a lineup is set, it supplies the start and end dates, and
 * the stored dates are used only when it is null. getDate checks in the other order, so the two
 * start getters can disagree. The image list is created empty in the constructor and only grows
 * through addImage.
 */
package com.evlemex.festyvent.model.myFestival;

import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;

import java.util.ArrayList;
import java.util.Date;

public class MFSingleItem {
    private Date eventStartDate;
    private Date eventEndDate;
    private Lineup lineup;
    private SingleEvent event;
    private ServerUser serverUser;
    private TwitterPost twitterPostModel;
    private String lineupColor;
    private ArrayList<Images> lsImages;

    public MFSingleItem(SingleEvent event, ServerUser serverUser, Lineup lineup) {
        // Default colour string, kept until setLineupColor replaces it.
        this.lineupColor = "#8c0032";
        this.event = event;
        this.serverUser = serverUser;
        this.lineup = lineup;
        this.lsImages = new ArrayList<>();
    }

    public ServerUser getServerUser() {
        return serverUser;
    }

    public void setServerUser(ServerUser serverUser) {
        this.serverUser = serverUser;
    }

    public TwitterPost getTwitterPostModel() {
        return twitterPostModel;
    }

    public void setTwitterPostModel(TwitterPost twitterPostModel) {
        this.twitterPostModel = twitterPostModel;
    }

    public SingleEvent getEvent() {
        return event;
    }

    public void addImage(Images i) {
        this.lsImages.add(i);
    }

    public void setEvent(SingleEvent event) {
        this.event = event;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this item.
     */
    public ArrayList<Images> getLsImages() {
        return lsImages;
    }

    public Lineup getLineup() {
        return lineup;
    }

    public void setLineup(Lineup lineup) {
        this.lineup = lineup;
    }

    public String getLineupColor() {
        return lineupColor;
    }

    public void setLineupColor(String lineupColor) {
        this.lineupColor = lineupColor;
    }

    public Date getEventStartDate() {
        // A non-null lineup wins even if its official start is null. With a lineup starting 18:00
        // and a stored start of 20:00, this returns 18:00, and setEventStartDate has no visible
        // effect here.
        if(lineup != null) {
            return lineup.getOfficialStart();
        }
        return this.eventStartDate;
    }

    public void setEventStartDate(Date eventStartDate) {
        this.eventStartDate = eventStartDate;
    }

    public Date getEventEndDate() {
        // As with the start, a non-null lineup decides the end, and the stored end is read only
        // when there is no lineup.
        if(lineup != null) {
            return lineup.getOfficialEnd();
        }
        return this.eventEndDate;
    }

    public void setEventEndDate(Date eventEndDate) {
        this.eventEndDate = eventEndDate;
    }

    public Date getDate() {
        // Checks the stored start first, falls back to the lineup's official start, then returns
        // null. With the 18:00 lineup and the 20:00 stored start, this returns 20:00, unlike
        // getEventStartDate.
        if(eventStartDate != null) {
            return eventStartDate;
        } else {
            if(lineup != null) {
                return lineup.getOfficialStart();
            }
        }
        return null;
    }


}
