/*
 * Keeps a Snappydb key-value store in front of the server and the device calendar, and drives both
 * through EventBus. Each onEventAsync handler reacts to a request or model object posted on the
 * bus. Server data goes through publishObjectAndNetRefresh, which posts any cached copy as a
 * sticky event, fetches a fresh copy when the cache is missing or expired, stores it under the
 * request path and posts it again. Posted SingleEvent and Programme objects then trigger social
 * feed refreshes and image precaching. Events also sync attended times into the Android calendar,
 * where keys under "local/calender/event/" map each entry to its provider row id. Local state such
 * as the access token, viewed events, device server, user locations and visibility lives under
 * "local/" keys and is restored at construction or per event.
 */
package com.evlemex.festyvent.tools.net;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.CalenderEvent;
import com.evlemex.festyvent.model.ServerWrapper;
import com.evlemex.festyvent.model.Timeline;
import com.evlemex.festyvent.model.TwitterHashtag;
import com.evlemex.festyvent.model.ViewedEvents;
import com.evlemex.festyvent.model.device.DeviceServer;
import com.evlemex.festyvent.model.event.Areas;
import com.evlemex.festyvent.model.event.Artist;
import com.evlemex.festyvent.model.event.Artists;
import com.evlemex.festyvent.model.event.Beacons;
import com.evlemex.festyvent.model.event.Bounds;
import com.evlemex.festyvent.model.event.Country;
import com.evlemex.festyvent.model.event.EventVisibility;
import com.evlemex.festyvent.model.event.Frames;
import com.evlemex.festyvent.model.event.IconOverrides;
import com.evlemex.festyvent.model.event.Images;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.LocationDistance;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.LocationWrapper;
import com.evlemex.festyvent.model.event.MapBounds;
import com.evlemex.festyvent.model.event.MapLocations;
import com.evlemex.festyvent.model.event.MenuOverrides;
import com.evlemex.festyvent.model.event.MyDailyLineUps;
import com.evlemex.festyvent.model.event.NamedLinks;
import com.evlemex.festyvent.model.event.Performances;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.event.Singleton;
import com.evlemex.festyvent.model.event.SponsorImages;
import com.evlemex.festyvent.model.event.Sponsors;
import com.evlemex.festyvent.model.event.Theme;
import com.evlemex.festyvent.model.event.URL;
import com.evlemex.festyvent.model.event.UserDefinedLocations;
import com.evlemex.festyvent.model.programme.Programme;
import com.evlemex.festyvent.model.search.EventSearch;
import com.evlemex.festyvent.model.search.EventSearchUpcoming;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.search.SuggestedEvent;
import com.evlemex.festyvent.model.search.Tag;
import com.evlemex.festyvent.model.search.Tags;
import com.evlemex.festyvent.model.social.TwitterHandle;
import com.evlemex.festyvent.model.social.fb.FaceBook;
import com.evlemex.festyvent.model.social.instagram.Instagram;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.tools.bus.EventRequest;
import com.evlemex.festyvent.tools.bus.EventRequestFailed;
import com.evlemex.festyvent.tools.bus.GCMFormatedNotification;
import com.evlemex.festyvent.tools.bus.GCMMsgObject;
import com.evlemex.festyvent.tools.bus.NetworkStatus;
import com.evlemex.festyvent.tools.bus.NoConnectionAvailable;
import com.evlemex.festyvent.tools.bus.ProgrammeRequest;
import com.evlemex.festyvent.tools.bus.ProgrammeRequestFailed;
import com.evlemex.festyvent.tools.bus.RefreshSocialStreams;
import com.evlemex.festyvent.tools.bus.RemoveEventFromCalender;
import com.evlemex.festyvent.tools.bus.SaveServerUser;
import com.evlemex.festyvent.tools.bus.SearchRequest;
import com.evlemex.festyvent.tools.bus.TagRequest;
import com.evlemex.festyvent.tools.bus.TimesasBeenUpdated;
import com.evlemex.festyvent.tools.bus.UserLoginSuccess;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.bus.UserPaidHasBeenChecked;
import com.evlemex.festyvent.tools.bus.UserSuggest;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.FieldSerializer;
import com.facebook.login.LoginManager;
import com.google.android.gms.maps.model.Marker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** Handles all intial get requests and stores them in the KV store */
public class CacheManager {
    String TAGNAME = "CacheManager";
    /**
     * Key-value store opened in the constructor; server responses are keyed by their request path
     * and local state is keyed under "local/".
     */
    DB snappydb;
    Context context;
    ConnectionManager connectionManager;
    /**
     * In-memory list of viewed events, loaded from "local/viewedEvents" at construction and
     * written back after each social stream refresh.
     */
    ViewedEvents viewedEvents;
    /**
     * Private preferences file holding the stored event id under the key named by
     * R.string.snappydb_eventId.
     */
    SharedPreferences sharedPref;

    /**
     * Calendar columns read by getCalendarId; their order must match the PROJECTION_*_INDEX
     * constants below.
     */
    String[] EVENT_PROJECTION = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
    };

    /**
     * Event columns read back in updateCalendarTimes, which reads start, end and title by
     * positions 1, 2 and 3 of this array.
     */
    String[] EVENT_DETAILS_PROJECTION = new String[] {
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.TITLE
    };

    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_OWNER_ACCOUNT_INDEX = 1;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 2;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 3;

    @SuppressWarnings({ "unchecked", "rawtypes" })
	public CacheManager(Context ct, ConnectionManager manager) throws SnappydbException {
        // The store is opened first, since the Kryo instance used for all registrations below
        // belongs to it.
        snappydb = DBFactory.open(ct);
        context = ct;
        sharedPref = ct.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        Kryo kryo = snappydb.getKryoInstance();
        // The events lists are serialized with elements fixed to Events and not nullable, so Kryo
        // writes no class or null marker for each element.
        CollectionSerializer listSerializer = new CollectionSerializer();
        listSerializer.setElementClass(Events.class, new FieldSerializer(kryo, Events.class));
        listSerializer.setElementsCanBeNull(false);
        FieldSerializer eventSearchSerializer = new FieldSerializer(kryo, EventSearchUpcoming.class);
        eventSearchSerializer.getField("events").setClass(ArrayList.class, listSerializer);
        kryo.register(EventSearch.class,eventSearchSerializer);

        kryo.register(ServerUser.class);

        FieldSerializer suggestedEventSerializer = new FieldSerializer(kryo, SuggestedEvent.class);
        suggestedEventSerializer.getField("events").setClass(ArrayList.class, listSerializer);
        kryo.register(SuggestedEvent.class,suggestedEventSerializer);

        // The same fixed-element list handling is used for the areas field of SingleEvent.
        CollectionSerializer arealistSerializer = new CollectionSerializer();
        arealistSerializer.setElementClass(Areas.class, new FieldSerializer(kryo, Areas.class));
        arealistSerializer.setElementsCanBeNull(false);

        FieldSerializer singleEventSerializer = new FieldSerializer(kryo, SingleEvent.class);
        singleEventSerializer.getField("areas").setClass(ArrayList.class, arealistSerializer);
        kryo.register(SingleEvent.class,singleEventSerializer);
        // Kryo assigns class ids in registration order, so reordering or inserting registrations
        // changes the ids that already stored values were written with.
        kryo.register(ArrayList.class);
        kryo.register(Events.class);
        kryo.register(Tags.class);
        kryo.register(Tag.class);
        kryo.register(Areas.class);
        kryo.register(Artist.class);
        kryo.register(Beacons.class);
        kryo.register(Bounds.class);
        kryo.register(Country.class);
        kryo.register(Frames.class);
        kryo.register(IconOverrides.class);
        kryo.register(Images.class);
        kryo.register(Lineup.class);
        kryo.register(LocationDistance.class);
        kryo.register(LocationLatLon.class);
        kryo.register(LocationWrapper.class);
        kryo.register(MapBounds.class);
        kryo.register(MapLocations.class);
        kryo.register(MenuOverrides.class);
        kryo.register(MyDailyLineUps.class);
        kryo.register(NamedLinks.class);
        kryo.register(Performances.class);
        kryo.register(Singleton.class);
        kryo.register(SponsorImages.class);
        kryo.register(Sponsors.class);
        kryo.register(Theme.class);
        kryo.register(URL.class);



        // Markers are written as nothing and read back as null, so any Marker field comes back
        // null from the cache.
        kryo.register(Marker.class, new Serializer<Marker>() {
            @Override
            public void write(Kryo kryo, Output output, Marker object) {

            }

            @Override
            public Marker read(Kryo kryo, Input input, Class<Marker> type) {
                return null;
            }
        });
        kryo.register(Programme.class);

        // Registration comes before the token check below so that the UserLoginSuccess posted
        // there reaches this instance's own handler, which then loads the user.
        EventBus.getDefault().register(this);

        connectionManager = manager;
        // The AccessToken handler stores the token under "local/tag"; finding one restores the
        // session on the connection manager without a new login.
        AccessToken accessToken = (AccessToken) getObjectFromCache("local/tag", AccessToken.class);
        if(accessToken != null) {
            Log.d(TAGNAME,"Already logged in.");
            manager.setAccessToken(accessToken);
            EventBus.getDefault().post(new UserLoginSuccess());
        } else {
            Log.d(TAGNAME,"Not logged in. AT missing");
        }

        // A missing or unreadable entry gives null, so a fresh empty list is used and posted
        // sticky for subscribers.
        viewedEvents = (ViewedEvents) getObjectFromCache("local/viewedEvents",ViewedEvents.class);
        if(viewedEvents == null) {
            viewedEvents = new ViewedEvents();
        }

        EventBus.getDefault().postSticky(viewedEvents);

        // The device server is posted only when a stored copy exists; no placeholder is posted
        // otherwise.
        DeviceServer deviceServer = (DeviceServer) getObjectFromCache("local/deviceServer",DeviceServer.class);
        if(deviceServer != null) {
            EventBus.getDefault().postSticky(deviceServer);
        }
    }



    /**
     * Synchronized, like the read below, on this instance, so writes and reads through these two
     * methods do not interleave; store errors are logged, not rethrown.
     */
    private synchronized void storeObjectInner(String key, Object obj) throws SnappydbException {
        try {
            snappydb.put(key, obj);
        } catch (SnappydbException e) {
            Log.e(TAGNAME, "Error: " + e.getMessage());
        }
    }

    private void storeObject(String key, Object obj) {
        try {
            storeObjectInner(key,obj);
        } catch (SnappydbException e) {
            Log.e(TAGNAME, "Error: " + e.getMessage());
        }
    }

    /**
     * Read failures surface as SnappydbException, which getObjectFromCache turns into a null
     * result.
     */
    private synchronized Object getObjectFromCacheInner(String url, Class classType) throws SnappydbException {
        return snappydb.getObject(url,classType);
    }

    /**
     * Returns null on any store error, so callers treat null as absent.
     */
    private Object getObjectFromCache(String url, Class classType) {
        Object response = null;
        try {
            response = getObjectFromCacheInner(url,classType);
            Log.d(TAGNAME,"Hit db on "+ url);
        } catch (SnappydbException e) {
            Log.e(TAGNAME,"Miss db: "+url+" error:"+e.getMessage());
        }
        return response;
    }



    /**
     * This form posts any cached copy without checking for an existing sticky value.
     */
    private void publishObjectAndNetRefresh(String url, Class<? extends ServerWrapper> classType) throws CacheException {
        publishObjectAndNetRefresh(url, classType, false);
    }

    /**
     * Cache-then-network load for one server path, which is also the store key. Example: a cached
     * copy whose expiry lies in the future is posted and no request is made. A cached copy without
     * an expiry, or a failed read, leads to a request carrying the cached etag, which is null when
     * nothing was read. A non-null server answer replaces the stored copy and is posted sticky, so
     * subscribers may see two posts. A null answer leaves the cached copy in place. CacheException
     * is thrown only when no cached copy was read.
     */
    private void publishObjectAndNetRefresh(String url, Class<? extends ServerWrapper> classType, boolean skipCachePost) throws CacheException {
        Log.d(TAGNAME, "Getting object from cache:" + url);
        String eTag = null;
        boolean success = false;
        boolean expired = true;
        try {
            ServerWrapper response = (ServerWrapper) getObjectFromCacheInner(url, classType);
            Log.d(TAGNAME, "Hit db on " + url);
            // With skipCachePost set, the cached copy is held back only while a sticky value of
            // the same class is present; callers that remove the sticky first still get it.
            if (!skipCachePost || EventBus.getDefault().getStickyEvent(classType) == null) {
                EventBus.getDefault().postSticky(response);
            }
            eTag = response.getEtag();
            success = true;
            Calendar now = Calendar.getInstance();
            // expired stays true when no expiry is recorded, so such entries are refetched on
            // every call; only an expiry strictly after now skips the request.
            if (response.getExpired() != null) {
                if (now.before(response.getExpired())) expired = false;
            }
        } catch (SnappydbException e) {
            Log.e(TAGNAME, "Error: " + e.getMessage());
        } catch (KryoException e) {
            // A Kryo read error is treated like a cache miss: nothing is posted, and the server is
            // asked without an etag.
            Log.e(TAGNAME, "Error: " + e.getMessage());
        }

        try {
            if (expired) {
                Log.e(TAGNAME, "Trying to get server copy: " + url + " with etag " + eTag);
                ServerWrapper dbCopy = connectionManager.get(url, classType, eTag);
                if (dbCopy != null) {
                    Log.e(TAGNAME, "Trying to store object and post new: " + url);
                    storeObjectInner(url, dbCopy);
                    EventBus.getDefault().postSticky(dbCopy);
                }
            } else {
                Log.e(TAGNAME, "Not trying to get server copy (not expired): " + url + " with etag " + eTag);
            }

        } catch (NetException e) {
            Log.e(TAGNAME, "Error netexception: " + e.getMessage());
            if (!success) {
                throw new CacheException(e.getMessage(), e);
            }
            else {
                // When a cached copy was already posted, a 404 deletes the stored entry so the
                // next call starts without it; the posted copy itself stays.
                if (e.resultCode == 404) {
                    try {
                        snappydb.del(url);
                    } catch (SnappydbException e1) {

                    }
                }
            }
        } catch (SnappydbException e) {
            Log.e(TAGNAME, "Error snappy: " + e.getMessage());
            if (!success) throw new CacheException(e.getMessage());
        }
    }



    /**
     * Gold apps do nothing here. The path is chosen in order: a non-empty search string, else a
     * tag, else the upcoming list. Example: searchString "jazz fest" gives
     * "event/search?q=jazz%20fest", since Uri.encode turns a space into %20.
     */
    public void onEventAsync(SearchRequest event) {
        if(!FestyventApplication.isGoldApp()) {
            String source = "event/upcoming";
            if (event.searchString != null && event.searchString.length() > 0) {
                source = "event/search?q=" + Uri.encode(event.searchString);
            } else if (event.tag != null) {
                source = "event/search/tags?t=" + Uri.encode(event.tag.getLabel());
            }
            try {
                publishObjectAndNetRefresh(source, EventSearchUpcoming.class);
            } catch (CacheException e) {
                // Only requests with a null search string report NoConnectionAvailable; an empty
                // string is not null, so it reports nothing.
                if (event.searchString == null) {
                    EventBus.getDefault().post(new NoConnectionAvailable());
                }
            }
        }
    }

    /**
     * Failures are ignored, and subscribers keep whatever tag list was posted before.
     */
    public void onEventAsync(TagRequest request) {
        try {
            publishObjectAndNetRefresh("event-tags",Tags.class);
        } catch (CacheException e) {

        }
    }

    /**
     * The previous event and failure are cleared first, so screens waiting on a sticky SingleEvent
     * or EventRequestFailed react only to this request's outcome.
     */
    public void onEventAsync(EventRequest request) {
        EventBus.getDefault().removeStickyEvent(SingleEvent.class);
        EventBus.getDefault().removeStickyEvent(EventRequestFailed.class);
        Log.d(TAGNAME,"Event request: "+request.eventId);
        try {
            // Without a token the event is loaded by id through the cache. With a token it is
            // redeemed by a POST to event/code, and the result is neither read from nor written to
            // the cache.
            if(request.getToken() == null) {
                Log.d(TAGNAME,"Event request token null: "+request.eventId);
                // The stored event id is written only when none is stored yet. It is an empty
                // string if the logoutIf_id_missing flag is set and a user is present, and this
                // event's id otherwise. This branch commits synchronously; the token branch uses
                // apply.
                String oldID = sharedPref.getString(context.getResources().getString(R.string.snappydb_eventId), null);
                if(oldID == null) {
                    ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
                    if(context.getResources().getBoolean(R.bool.logoutIf_id_missing) && user != null) {
                        sharedPref.edit().putString(context.getResources().getString(R.string.snappydb_eventId), "").commit();
                    } else {
                        sharedPref.edit().putString(context.getResources().getString(R.string.snappydb_eventId), request.eventId).commit();
                    }
                }

                publishObjectAndNetRefresh("event/" + request.eventId, SingleEvent.class);
            } else {
                // Gold apps send the programme id from resources as puid, so that string must
                // parse as a long.
                if(FestyventApplication.isGoldApp()) {
                    request.puid = new Long(context.getResources().getString(R.string.programmeId));
                }

                SingleEvent event = (SingleEvent) FestyventApplication.getConnectionManager().callServer("event/code", "POST", request, false, SingleEvent.class, null);
                String oldID = sharedPref.getString(context.getResources().getString(R.string.snappydb_eventId), null);
                if(oldID == null) {
                    ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
                    if(context.getResources().getBoolean(R.bool.logoutIf_id_missing) && user != null) {
                        sharedPref.edit().putString(context.getResources().getString(R.string.snappydb_eventId), "").apply();
                    } else {
                        sharedPref.edit().putString(context.getResources().getString(R.string.snappydb_eventId), event.getUid()).apply();
                    }

                }
                event.getAllArtists();
                // In Silver builds, the first redeemed event becomes the stored event id; later events do
                // not replace it. It is kept before the post, as the social feeds of the event add it.
                if(FestyventApplication.isSilverApp() && StaticDataBuildInfo.getInstance(context).getEventId() == null){
                    StaticDataBuildInfo.getInstance(context).setEventId(event.getUid());
                }
                EventBus.getDefault().postSticky(event);
            }
        } catch (CacheException e) {
            Log.d(TAGNAME,"CacheException. "+e.getMessage());
            // A 404 wrapped in the CacheException yields a failure flagged true; every other cache
            // or network failure yields the two-argument form.
            if(e.netException != null && e.netException.resultCode == 404) {
                EventBus.getDefault().postSticky(new EventRequestFailed(request.eventId, e.getMessage(), true));
            } else {
                EventBus.getDefault().postSticky(new EventRequestFailed(request.eventId, e.getMessage()));
            }

        } catch (NetException e) {
            EventBus.getDefault().postSticky(new EventRequestFailed(request.eventId, e.getMessage()));
        }
    }

    /**
     * The previous programme is removed so subscribers do not see it while this one loads. If the
     * load fails with nothing cached, a sticky ProgrammeRequestFailed is posted instead.
     */
    public void onEventAsync(ProgrammeRequest request) {
        EventBus.getDefault().removeStickyEvent(Programme.class);
        try {
            publishObjectAndNetRefresh("programme/" + request.uid, Programme.class);
        } catch (CacheException e) {
            Log.d(TAGNAME,"CacheException. "+e.getMessage());
            EventBus.getDefault().postSticky(new ProgrammeRequestFailed());
        }
    }

    /**
     * Silver apps add the event id and gold apps add the programme id; other apps leave the url
     * unchanged. Example: "fb/abc" with event id 42 becomes "fb/abc?e=42". The ids must parse as
     * longs.
     */
    private String appendEventUid(String url) {
        String rUrl = url;
        if(FestyventApplication.isSilverApp()) {
            rUrl = url + "?e="+new Long(StaticDataBuildInfo.getInstance(context).getEventId());
        } else if(FestyventApplication.isGoldApp()) {
            rUrl = url + "?p="+new Long(context.getResources().getString(R.string.programmeId));
        }
        return rUrl;
    }

    /**
     * Syncs the device calendar with what the user attends, but only once a UserPaidHasBeenChecked
     * sticky exists. The first pass updates entries for attended lineups in areas that show times
     * and are not payment-blocked. The event's own entry is then updated, or removed if not
     * attended. Finally, stored lineup keys for this event that no longer match an attended,
     * visible lineup are removed. TimesasBeenUpdated is posted when any entry changed or was
     * queued for adding.
     */
    private void updateAllEventsInCalendar(SingleEvent event) {
        if(EventBus.getDefault().getStickyEvent(UserPaidHasBeenChecked.class) != null) {
            Log.d(TAGNAME, "Updating all events in calendar");
            ServerUser serverUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
            boolean timesHasUpdated = false;
            for (Areas area : event.getAreas()) {
                if (!area.hideTimes() && !Utils.isPaymentBlocked(area)) {
                    Log.d(TAGNAME, "Calendar, Hide area not active for area: " + area.getName());
                    for (Lineup lineup : area.getLineup()) {

                        if (serverUser != null && serverUser.isAttendingLineup(lineup)) {
                            Log.d(TAGNAME, "Calendar, updating lineup: " + lineup.getName());
                            if (updateCalendarTimes(lineup, event)) {
                                timesHasUpdated = true;
                            }
                        }
                    }
                } else {
                    Log.d(TAGNAME, "Calendar, Hide area active for area: " + area.getName());
                }
            }
            // With no user loaded, the event's own entry is removed, and so is every lineup key
            // found in the scan below.
            if (serverUser != null && serverUser.isAttending(event)) {
                if (updateCalendarTimes(event, null)) {
                    Log.d(TAGNAME, "Calendar: Event time update ");
                    timesHasUpdated = true;
                }
            } else {
                removeCalendarEvent("local/calender/event/" + event.getCalendarUid(event));
            }

            try {
                // The scan matches keys that start with this event's calendar uid and a dash, and
                // reads the part after the first dash as a lineup id. Example:
                // "local/calender/event/X-12" splits into two parts and gives lineup 12; the key
                // stays only if lineup 12 sits in a visible, unblocked area and the user attends
                // it.
                String[] keys = snappydb.findKeys("local/calender/event/" + event.getCalendarUid(event) + "-");
                Log.d(TAGNAME, "Calendar key count found: " + keys.length);
                for (String key : keys) {
                    Log.d(TAGNAME, "Calendar key to check: " + key);
                    String[] keySplit = key.split("-");
                    boolean keyExists = false;
                    // Without a user or a second segment, keyExists stays false and the key is
                    // removed.
                    if (keySplit.length > 1 && serverUser != null) {
                        long lineupid = Long.parseLong(keySplit[1]);
                        for (Areas area : event.getAreas()) {
                            if (!area.hideTimes() && !Utils.isPaymentBlocked(area)) {
                                for (Lineup lineup : area.getLineup()) {
                                    if (lineup.getUid() == lineupid) {
                                        if (serverUser.isAttendingLineup(lineup)) {
                                            keyExists = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!keyExists) {
                        removeCalendarEvent(key);
                    }
                }
            } catch (SnappydbException e) {

            }

            if (timesHasUpdated) {
                Log.d(TAGNAME, "Time has changed!");
                EventBus.getDefault().post(new TimesasBeenUpdated());
            }
        }

    }

    /**
     * Deletes every calendar row this app recorded, together with its key; used on logout. Rows
     * without a stored key are not touched.
     */
    private void removeAllCalendarEvents() {
        Log.d(TAGNAME, "Lougout called");
        try {
            String[] keys = snappydb.findKeys("local/calender/event/");
            ServerUser serverUser = EventBus.getDefault().getStickyEvent(ServerUser.class);
            for(String key : keys) {
                Log.d(TAGNAME, "Lougout Removing calendar key: " + key);
                removeCalendarEvent(key);
            }

        } catch (SnappydbException e) {

        }
    }

    /**
     * Reruns the calendar sync for the current event once the paid check arrives, since
     * updateAllEventsInCalendar does no work before it.
     */
    public void onEventAsync(UserPaidHasBeenChecked updateCal) {
        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        if(event != null) {
            updateAllEventsInCalendar(event);
        }
    }

    /**
     * Runs for every posted SingleEvent: the cached copy, the fresh copy from
     * publishObjectAndNetRefresh, and a redeemed event. The feed refresh and calendar sync can
     * therefore run twice for one load.
     */
    public void onEventAsync(SingleEvent request) {
        EventBus.getDefault().post(new RefreshSocialStreams(request));
        updateAllEventsInCalendar(request);
    }

    /**
     * Programmes only refresh their feeds; they have no calendar sync.
     */
    public void onEventAsync(Programme request) {
        EventBus.getDefault().post(new RefreshSocialStreams(request));
    }

    /**
     * Reloads the four social feeds for the event or programme. The stickies are removed first, so
     * the skipCachePost check in publishObjectAndNetRefresh still lets each cached copy through.
     * Any failure or empty handle posts an empty object, so every feed subscriber always gets a
     * value.
     */
    public void onEventAsync(RefreshSocialStreams stream) {
        EventBus.getDefault().removeStickyEvent(FaceBook.class);
        EventBus.getDefault().removeStickyEvent(Instagram.class);
        EventBus.getDefault().removeStickyEvent(TwitterHashtag.class);
        EventBus.getDefault().removeStickyEvent(TwitterHandle.class);

        Timeline request = stream.getSingleEvent();
        Log.d(TAGNAME,"Got new single event. Requesting fburl: "+request.getFbId());
        if(request.getFbId() != null && request.getFbId().length() > 0) {
            try {
                publishObjectAndNetRefresh(appendEventUid("fb" + "/" + request.getFbId()), FaceBook.class, true);
            } catch (Exception e) {
                EventBus.getDefault().postSticky(new FaceBook());
            }
        } else {
            EventBus.getDefault().postSticky(new FaceBook());
        }

        if(request.getHashTag() != null && request.getHashTag().length() > 0) {
            try {
                // %23 is the URL-encoded '#', so hashtag "fest" in a Silver build with event id 42
                // becomes "ts/%23fest?e=42".
                publishObjectAndNetRefresh(appendEventUid("ts" + "/%23" + request.getHashTag()), TwitterHashtag.class, true);
            } catch (Exception e) {
                EventBus.getDefault().postSticky(new TwitterHashtag());
            }
        } else {
            EventBus.getDefault().postSticky(new TwitterHashtag());
        }

        if(request.getTwitterHandle() != null && request.getTwitterHandle().length() > 0) {
            try {
                publishObjectAndNetRefresh(appendEventUid("tu" + "/" + request.getTwitterHandle()), TwitterHandle.class, true);
            } catch (Exception e) {
                EventBus.getDefault().postSticky(new TwitterHandle());
            }
        } else {
            EventBus.getDefault().postSticky(new TwitterHandle());
        }

        if(request.getInstagramHandle() != null && request.getInstagramHandle().length() > 0) {
            try {
                publishObjectAndNetRefresh(appendEventUid("ig" + "/"+request.getInstagramHandle()), Instagram.class, true);
            } catch (Exception e) {
                EventBus.getDefault().postSticky(new Instagram());
            }
        } else {
            EventBus.getDefault().postSticky(new Instagram());
        }

        // Only a SingleEvent goes into the viewed list, but the list is stored and reposted for
        // programmes too.
        if (request instanceof SingleEvent) {
            viewedEvents.addEvent((SingleEvent) request);
        }
        storeObject("local/viewedEvents", viewedEvents);

        EventBus.getDefault().postSticky(viewedEvents);
        // Restores the per-event locations and visibility that their handlers save under the same
        // "local/<uid>/" keys; nothing is posted when they are absent.
        UserDefinedLocations obj = (UserDefinedLocations)getObjectFromCache("local/"+request.getUid()+"/userLocations", UserDefinedLocations.class);
        if(obj != null) {
            EventBus.getDefault().postSticky(obj);
        }

        EventVisibility visibility = (EventVisibility)getObjectFromCache("local/"+request.getUid()+"/visibility", EventVisibility.class);
        if(visibility != null) {
            EventBus.getDefault().postSticky(visibility);
        }

        // Precaching runs last because each image load is synchronous and may download over the
        // network.
        precacheImages(request);

    }

    /**
     * Does nothing for a null url or one already on disk. The full image is fetched when forced,
     * or when the sticky NetworkStatus reports wifi. Otherwise only the url with "_t" appended is
     * fetched, and only if that is not already cached. loadImageSync blocks, which the background
     * threads of the async bus handlers calling it can afford.
     */
    private void precacheImage(String image, boolean forceLargeImage) {

        if(image != null && DiskCacheUtils.findInCache(image,ImageLoader.getInstance().getDiskCache()) == null) {
            if(forceLargeImage
                    || (EventBus.getDefault().getStickyEvent(NetworkStatus.class) != null
                        && EventBus.getDefault().getStickyEvent(NetworkStatus.class).isWifi())) {
                Log.d(TAGNAME,"Downloading image: "+image);
                ImageLoader.getInstance().loadImageSync(image);
            } else {
                if(DiskCacheUtils.findInCache(image+"_t",ImageLoader.getInstance().getDiskCache()) == null) {
                    Log.d(TAGNAME, "Downloading image: " + image + "_t");
                    ImageLoader.getInstance().loadImageSync(image + "_t");
                }

            }
        }
    }

    private void precacheImages(ArrayList<Images> images, boolean forceLargeImage) {
        for(Images image : images) {
            precacheImage(image.getUri(), forceLargeImage);
        }
    }

    private void precacheImageStrings(ArrayList<String> images, boolean forceLargeImage) {
        for(String image : images) {
            precacheImage(image, forceLargeImage);
        }
    }

    /**
     * Images forced to full size are the Silver splash screen, the event's or programme's own
     * images, and the theme frames. Performance and artist images follow the wifi rule. The last
     * splash call does nothing when the Silver branch already cached it, so in other builds the
     * splash follows the wifi rule.
     */
    private void precacheImages(Timeline ev) {
        if(FestyventApplication.isSilverApp()) {
            if(ev.getTheme() != null) {
                if (ev.getTheme().getSplashScreen() != null) {
                    precacheImage(ev.getTheme().getSplashScreen(), true);
                }
            }
        }
        precacheImages(ev.getImages(), true);
        if(ev instanceof SingleEvent) {
            for(Performances perf : ((SingleEvent) ev).getPerformances()) {
                precacheImages(perf.getImages(), false);
                for(Artists artists : perf.getArtists()) {
                    precacheImages(artists.getArtist().getImages(), false);
                }
            }
            if(ev.getTheme() != null) {
                ArrayList<Frames> frames = ((SingleEvent)ev).getTheme().getFrames();
                for(Frames frame : frames) {
                    precacheImage(frame.getPortrait(), true);
                    precacheImage(frame.getLandscape(), true);
                }
            }
        }
        if(ev.getTheme() != null) {
            precacheImage(ev.getTheme().getSplashScreen(), false);
        }
    }

    /**
     * Fetches the user and then reruns the calendar sync, since attendance depends on the
     * logged-in user. This handler also runs when the constructor restores a saved token.
     */
    public void onEventAsync(UserLoginSuccess request) {
        Log.d(TAGNAME,"Receiveied userlogin success, so pushing server user class.");
        try {
            publishObjectAndNetRefresh("user",ServerUser.class);
        } catch (CacheException e) {
        }

        SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
        if(event != null) {
            updateAllEventsInCalendar(event);
        }
    }

    /**
     * Reloads the user from the server, whose attending list now holds the joined event with its
     * dates and programmes (the answer names only the event's id).
     */
    public void onEventAsync(EventGoingSuccess request) {
        Log.d(TAGNAME,"Receiveied event going success, so pushing server user class.");
        try {
            publishObjectAndNetRefresh("user",ServerUser.class);
        } catch (CacheException e) {
        }
    }

    /**
     * Saved under the key the constructor reads at start-up to restore the session.
     */
    public void onEventAsync(AccessToken request) {
        Log.d(TAGNAME,"Storing tag");
        storeObject("local/tag",request);
    }

    /**
     * Stored under "user", the key that the "user" path in publishObjectAndNetRefresh reads, so
     * the next load shows this copy first.
     */
    public void onEventAsync(SaveServerUser request) {
        EventBus.getDefault().postSticky(request.serverUser);
        storeObject("user",request.serverUser);
    }

    public void onEventAsync(DeviceServer deviceServer) {
        storeObject("local/deviceServer",deviceServer);
    }

    /**
     * Returns whether calendar state changed or was queued, and returns false without
     * READ_CALENDAR. With a stored row id, it compares the row's start, end and title to the
     * event. If all are equal it returns false; any difference updates the row and returns true. A
     * missing row drops the key and posts AddEventToCalender, and so does a missing key. Example:
     * a row start of 1000 ms against an event start of 2000 ms is a mismatch, so the row is
     * updated.
     */
    private boolean updateCalendarTimes(CalenderEvent event, SingleEvent singleEvent) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            long eventID;
            eventID = snappydb.getLong("local/calender/event/" + event.getCalendarUid(singleEvent));
            Log.d(TAGNAME, "Trying to conditional update: " + event.getCalendarUid(singleEvent) + " translating to " + eventID);
            ContentResolver cr = context.getContentResolver();
            // Passing calID 0 leaves CALENDAR_ID out, so the update keeps the row in its current
            // calendar.
            ContentValues values = getCalendarContentValue(event, 0,singleEvent);
            Uri updateUri = null;
            updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
            Cursor eventCursor = context.getContentResolver().query(updateUri, EVENT_DETAILS_PROJECTION, null, null, null);
            // Only the first row is examined, because both branches return.
            while (eventCursor.moveToNext()) {
                Log.d(TAGNAME, "Cursor is: " + eventCursor.getString(1)+" "+eventCursor.getString(2)+" "+eventCursor.getString(3)+" ");
                // The provider holds times as millisecond strings, so they are parsed back into
                // Date values for the comparison.
                if(event.getOfficialStart().equals(new Date(Long.parseLong(eventCursor.getString(1)))) && event.getOfficialEnd().equals(new Date(Long.parseLong(eventCursor.getString(2)))) && event.getName().equals(eventCursor.getString(3))) {
                    Log.d(TAGNAME, "Cursor is match: " + event.getOfficialStart()+" and "+event.getName());
                    eventCursor.close();
                    return false;
                } else {
                    Log.d(TAGNAME, "Cursor is mismatch: " + event.getOfficialStart()+" and "+new Date(Long.parseLong(eventCursor.getString(1))));
                    int rows = context.getContentResolver().update(updateUri, values, null, null);
                    eventCursor.close();

                    return true;
                }
            }
            Log.d(TAGNAME, "Cursor is:missing:" + event.getName());
            snappydb.del("local/calender/event/" + event.getCalendarUid(singleEvent));
            EventBus.getDefault().post(new AddEventToCalender(event,singleEvent));
            eventCursor.close();
            return true;
        } catch (SnappydbException e) {
            Log.d(TAGNAME, "Cursor is:missing because key is missing: " + event.getName());
            EventBus.getDefault().post(new AddEventToCalender(event,singleEvent));
        }
        return true;
    }

    /**
     * Picks the first calendar whose id is positive and whose account name equals its owner
     * account. If none matches, the id of the last row read is returned; with no rows or a null
     * cursor the result is -1.
     */
    private long getCalendarId() {
        long calID = -1;
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // Submit the query and get a Cursor object back.
        Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // Get the field values
                calID = cur.getLong(PROJECTION_ID_INDEX);
                String displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);
                String accountName = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
                String ownerName = cur.getString(PROJECTION_OWNER_ACCOUNT_INDEX);
                Log.d(TAGNAME, "Working with calendar: " + calID + " and " + displayName + " and account name:" + accountName + " and owner:" + ownerName);
                if (calID > 0 && accountName.equals(ownerName)) {
                    break;
                }
            }
            cur.close();
        }
        return calID;
    }

    /**
     * Converts start and end to epoch milliseconds for the provider; location and time zone come
     * from the event, with eventLocation as context. CALENDAR_ID is set only for a calID above 0:
     * inserts pass a real id, and updates pass 0.
     */
    private ContentValues getCalendarContentValue(CalenderEvent event, long calID, SingleEvent eventLocation) {
        Calendar beginTime = Calendar.getInstance();
        beginTime.setTime(event.getOfficialStart());
        long startMillis = beginTime.getTimeInMillis();
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(event.getOfficialEnd());
        long endMillis = endTime.getTimeInMillis();

        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, startMillis);
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.TITLE, event.getName());
        values.put(CalendarContract.Events.DESCRIPTION, event.getShortDescription());
        values.put(CalendarContract.Events.EVENT_LOCATION, event.getCalendarLocation(eventLocation));
        values.put(CalendarContract.Events.EVENT_TIMEZONE, event.getTz(eventLocation));
        if (calID > 0) {
            values.put(CalendarContract.Events.CALENDAR_ID, calID);
        }
        return values;
    }

    /**
     * Inserts a row into the calendar chosen by getCalendarId, records its id under the event's
     * key and adds a 15-minute alert reminder. Nothing happens without READ_CALENDAR or when no
     * calendar is found.
     */
    public void onEventAsync(AddEventToCalender request) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        long calID = getCalendarId();
        if (calID > -1) {
            ContentResolver cr = context.getContentResolver();
            ContentValues values = getCalendarContentValue(request.event, calID, request.singleEvent);
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // The provider returns the new row's uri, whose last path segment is the row id.
            long eventID = Long.parseLong(uri.getLastPathSegment());
            Log.d(TAGNAME, "Added to calender, last event ID is: " + eventID);
            try {
                // Any older mapping is removed before the new id is stored. removeCalendarEvent
                // deletes the row of whatever id the key holds, so storing first would delete the
                // row just inserted.
                long oldevent = snappydb.getLong("local/calender/event/" + request.event.getCalendarUid(request.singleEvent));
                Log.d(TAGNAME, "Duplicate calendar event found. Updating to newest.");
                removeCalendarEvent("local/calender/event/" + request.event.getCalendarUid(request.singleEvent));
            } catch (SnappydbException e) {
                Log.d(TAGNAME, "No duplicate calendar event found. Continuing...");
            }
            try {
                snappydb.putLong("local/calender/event/" + request.event.getCalendarUid(request.singleEvent), eventID);
            } catch (Exception e) {

            }
            ContentValues reminders = new ContentValues();

            reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            reminders.put(CalendarContract.Reminders.MINUTES, 15);

            Uri uri2 = cr.insert(CalendarContract.Reminders.CONTENT_URI, reminders);
        }
    }

    /**
     * Takes the full store key, reads the provider row id from it, deletes that row and then the
     * key. With no key, nothing is deleted.
     */
    private void removeCalendarEvent(String id) {
        try {
            long eventID = snappydb.getLong(id);
            Log.d(TAGNAME, "Trying to remove from calender: " + id + " translating to " + eventID);
            ContentResolver cr = context.getContentResolver();
            ContentValues values = new ContentValues();
            Uri deleteUri = null;
            deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID);
            context.getContentResolver().delete(deleteUri, null, null);
            snappydb.del(id); //Remove entry since it no longer exists.
        } catch (SnappydbException e) {
            Log.d(TAGNAME, "Failed to remove from calender: " + e.getMessage());
        }
    }

    public void onEventAsync(RemoveEventFromCalender request) {
        removeCalendarEvent("local/calender/event/" + request.event.getCalendarUid(request.singleEvent));
    }

    /**
     * Clears the sticky user, the Facebook session, the stored user and token, and the connection
     * manager's token, then removes every recorded calendar row.
     */
    public void onEventAsync(UserLogout logout) {
        EventBus.getDefault().removeStickyEvent(ServerUser.class);
        LoginManager.getInstance().logOut();
        try {
            snappydb.del("user");
            snappydb.del("local/tag");
        } catch (SnappydbException e) {
            Log.e(TAGNAME, "Failed to remove user");
        }
        connectionManager.setAccessToken(null);
        removeAllCalendarEvents();

        LoginManager loginManger = LoginManager.getInstance();
        if(loginManger != null) {
            loginManger.logOut();
        }
    }

    /**
     * Gold apps load the programme's featured events and other apps the recommended list; failures
     * leave earlier suggestions as they are.
     */
    public void onEventAsync(UserSuggest request) {
        try {
            if(FestyventApplication.isGoldApp()) {
                publishObjectAndNetRefresh("programme/" + StaticDataBuildInfo.getInstance(context).getProgrammeId() + "/featured", SuggestedEvent.class);
            } else {
                publishObjectAndNetRefresh("event/recommended",SuggestedEvent.class);
            }
        } catch (CacheException e) {

        }

    }

    /**
     * Saved under the per-event key that the social stream handler reads back.
     */
    public void onEventAsync(UserDefinedLocations request) {
        Log.d(TAGNAME, "Storinguser defined locations at: " + request.getEventUId());
        storeObject("local/" + request.getEventUId() + "/userLocations", request);
    }

    /**
     * Builds a notification from cached data only, with no network request. The cached event
     * supplies theme, logo and name. The cached programme supplies the theme when the event gave
     * none, and logo and name only when the event gave neither. Theme colours are applied when any
     * theme was found, and the result is posted as a plain, non-sticky event.
     */
    public void onEventAsync(GCMMsgObject object) {
        SingleEvent event = (SingleEvent) getObjectFromCache("event/" + object.getuId(), SingleEvent.class);
        GCMFormatedNotification obj = new GCMFormatedNotification();
        obj.setuId(object.getuId());
        Theme theme = null;
        if(event != null) {
            theme = event.getTheme();
            obj.setLogo(event.getImageString());
            obj.setEventName(event.getName());
        }
        if(object.getProgrammeUid() != null) {
            Programme programme = (Programme) getObjectFromCache("programme/" + object.getProgrammeUid(), Programme.class);
            if (programme != null) {
                if (theme == null) {
                    theme = programme.getTheme();
                }
                if (obj.getLogo() == null && obj.getEventName() == null) {
                    obj.setLogo(programme.getImage());
                    obj.setEventName(programme.getName());
                }
            }
        }
        if(theme != null) {
            obj.setColor(theme.getPrimaryColour());
            obj.setTextColor(theme.getTextColour());
        }
        obj.setMsg(object.getMsg());
        obj.setOriginalIntent(object.getOriginalIntent());
        EventBus.getDefault().post(obj);
    }

    /**
     * Saved per event; the social stream handler restores it the next time that event is shown.
     */
    public void onEventAsync(EventVisibility request) {
        storeObject("local/"+request.getEvent_id()+"/visibility", request);
    }



}
