/*
 * A scheduled slot for a performance, holding a UTC start time, a length in minutes and a
 * preformatted local start string. Through CalenderEvent it supplies calendar data. The end is
 * start plus length, and location, zone and uid come from the SingleEvent passed in. Local hour,
 * weekday and month labels are read from startString instead of the UTC time.
 */
package com.evlemex.festyvent.model.event;

import android.content.Context;

import com.evlemex.festyvent.model.CalenderEvent;
import com.evlemex.festyvent.tools.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Lineup implements CalenderEvent {
    private long id;
    private long uid;
    private Date startTime; //utc
    private long length; //in mins
    private Performances performance;
    private String startString; //offset
    private boolean headline;

    public Date getStartTime() {
        return startTime;
    }

    public Date getOffsetStartTime(Context context) {
        return Utils.convertToOffsetHour(context, startTime);
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public Performances getPerformance() {
        return performance;
    }

    public void setPerformance(Performances performance) {
        this.performance = performance;
    }

    public String getStartString() {
        return startString;
    }

    public void setStartString(String startString) {
        this.startString = startString;
    }

    public boolean getHeadline() {
        return headline;
    }

    public void setHeadline(boolean headline) {
        this.headline = headline;
    }

    /**
     * Takes the second space-separated token of startString, which for "yyyy/MM/dd HH:mm" text is
     * the HH:mm part. Without a space this throws ArrayIndexOutOfBoundsException.
     */
    public String getLocalHour() {
        return startString.split(" ")[1];
    }

    /**
     * Parses startString in the device's default zone. If parsing fails, the stack trace is
     * printed and the current time is kept, so the labels below would show today.
     */
    private Date getLocalDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(startString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    public String getLocalWeekDate() {
        // Short weekday name plus two-digit day of month, in the default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E dd");
        return dateFormat.format(getLocalDate());
    }

    public String getLocalMonth() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        return dateFormat.format(getLocalDate());
    }

    @Override
    public Date getOfficialStart() {
        return startTime;
    }

    @Override
    public Date getOfficialEnd() {
        // Converts minutes to milliseconds: 90 becomes 90*60*1000 = 5,400,000 ms added to the
        // start. length is a long, so the product does not overflow int.
        return new Date(startTime.getTime() + length * 60 * 1000);
    }

    @Override
    public String getName() {
        return getPerformance().getName();
    }

    @Override
    public String getShortDescription() {
        return "";
    }

    @Override
    public String getCalendarLocation(SingleEvent event) {
        // The calendar location is the name of the area that SingleEvent reports as holding this
        // lineup.
        return event.getAreaForLineup(this).getName();
    }

    @Override
    public String getTz(SingleEvent event) {
        return event.getTz();
    }

    @Override
    public String getCalendarUid(SingleEvent event) {
        // Joins the event uid and this lineup's uid with a hyphen, for example 12 and 345 give
        // "12-345".
        return event.getUid() + "-" + uid;
    }
}
