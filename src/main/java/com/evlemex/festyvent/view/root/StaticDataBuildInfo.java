/*
 * Holds build-time settings read from resources, created once and shared as a lazy singleton. The
 * event id comes from the eventId string resource, or from a value saved in private preferences
 * when that resource is empty, and is null if neither exists. setEventId saves a new id to those
 * preferences and updates the cached one.
 */
package com.evlemex.festyvent.view.root;

import android.content.Context;
import android.content.SharedPreferences;

import com.evlemex.festyvent.R;

public class StaticDataBuildInfo {
    /**
     * Built by the first getInstance call; the context passed then is the one kept for later
     * preference writes.
     */
    private static StaticDataBuildInfo instance;

    /**
     * Name of the preference file; eventuidkey appends a suffix to it to form the key for the
     * saved event id.
     */
    private static String festyventkey = "com.evlemex.festyvent";
    private static String eventuidkey = festyventkey + ".eventuid";

    private Context context;

    String appType = "";
    String eventId = null;
    String programmeId = null;
    String serverUrl = "";
    String postcardUrl = "";
    String postcardObject = "";
    boolean sponsorDrawerEnabled = false;
    boolean calendarViewEnabled = false;

    private StaticDataBuildInfo(Context context) {
        this.context = context;
        appType = context.getResources().getString(R.string.appType);
        eventId = context.getResources().getString(R.string.eventId);
        programmeId = context.getResources().getString(R.string.programmeId);
        calendarViewEnabled = context.getResources().getBoolean(R.bool.calendarview_enabled);
        // An empty resource means the id is taken from preferences, and a missing preference
        // leaves eventId null, which the splash screen treats as having no event.
        if (eventId.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(festyventkey, 0);
            eventId = prefs.getString(eventuidkey, null);
        }
        serverUrl = context.getResources().getString(R.string.serverUrl);
        postcardUrl = context.getResources().getString(R.string.postcardUrl);
        postcardObject = context.getResources().getString(R.string.postcardObject);
        sponsorDrawerEnabled = context.getResources().getBoolean(R.bool.sponsor_drawer_enabled);
    }

    /**
     * synchronized so concurrent first calls build a single instance; later calls ignore their
     * context argument.
     */
    public static synchronized StaticDataBuildInfo getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDataBuildInfo(context);
        }

        return instance;
    }

    public String getPostcardObject() {
        return postcardObject;
    }

    public String getAppType() {
        return appType;
    }

    public String getEventId() {
        return eventId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getPostcardUrl() {
        return postcardUrl;
    }

    public String getProgrammeId() {
        return programmeId;
    }

    public boolean isCalendarViewEnabled() {
        return calendarViewEnabled;
    }

    public boolean isSponsorDrawerEnabled() {
        return sponsorDrawerEnabled;
    }

    /**
     * apply writes the preference in the background while the field changes at once, so getEventId
     * returns the new id immediately in this process.
     */
    public void setEventId(String _eventId) {
        SharedPreferences sharedPref = context.getSharedPreferences(festyventkey, 0);
        sharedPref.edit().putString(eventuidkey, _eventId).apply();
        eventId = _eventId;
    }

}
