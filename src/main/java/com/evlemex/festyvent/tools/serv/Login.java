package com.evlemex.festyvent.tools.serv;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.device.AdIdObject;
import com.evlemex.festyvent.model.device.DeviceServer;
import com.evlemex.festyvent.model.event.EventVisibility;
import com.evlemex.festyvent.model.event.Lineup;
import com.evlemex.festyvent.model.event.LocationLatLon;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.location.LocationWrapper;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.Utils;
import com.evlemex.festyvent.tools.bus.AddEventToCalender;
import com.evlemex.festyvent.tools.bus.BeaconSeen;
import com.evlemex.festyvent.tools.bus.DelayedEventGoing;
import com.evlemex.festyvent.tools.bus.EventGoing;
import com.evlemex.festyvent.tools.bus.EventGoingFailed;
import com.evlemex.festyvent.tools.bus.EventGoingResponse;
import com.evlemex.festyvent.tools.bus.EventGoingSuccess;
import com.evlemex.festyvent.tools.bus.EventNotGoing;
import com.evlemex.festyvent.tools.bus.EventUid;
import com.evlemex.festyvent.tools.bus.FacebookAuthFailedNeedEmail;
import com.evlemex.festyvent.tools.bus.FacebookLogin;
import com.evlemex.festyvent.tools.bus.FindMeResponse;
import com.evlemex.festyvent.tools.bus.FindmeSayHi;
import com.evlemex.festyvent.tools.bus.FindmeSayHiFailure;
import com.evlemex.festyvent.tools.bus.FindmeSayHiSuccess;
import com.evlemex.festyvent.tools.bus.GCMRegistrationId;
import com.evlemex.festyvent.tools.bus.LineupGoing;
import com.evlemex.festyvent.tools.bus.LineupNotGoing;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdate;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateError;
import com.evlemex.festyvent.tools.bus.PhoneNumberUpdateSuccess;
import com.evlemex.festyvent.tools.bus.PostPostcard;
import com.evlemex.festyvent.tools.bus.PostPostcardEmail;
import com.evlemex.festyvent.tools.bus.PostPostcardFacebook;
import com.evlemex.festyvent.tools.bus.PostPostcardTwitter;
import com.evlemex.festyvent.tools.bus.PostcardEmailUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardShareFailed;
import com.evlemex.festyvent.tools.bus.PostcardShareSuccess;
import com.evlemex.festyvent.tools.bus.PostcardTwitterUploadSuccess;
import com.evlemex.festyvent.tools.bus.PostcardUploadResponse;
import com.evlemex.festyvent.tools.bus.RemoveEventFromCalender;
import com.evlemex.festyvent.tools.bus.SaveServerUser;
import com.evlemex.festyvent.tools.bus.SocialNetworksShare;
import com.evlemex.festyvent.tools.bus.TwitterAuthFailedNeedEmail;
import com.evlemex.festyvent.tools.bus.TwitterLoginRequest;
import com.evlemex.festyvent.tools.bus.UpdateAdInformation;
import com.evlemex.festyvent.tools.bus.UpdateVisibilityError;
import com.evlemex.festyvent.tools.bus.UpdateVisibilitySuccess;
import com.evlemex.festyvent.tools.bus.UserContactLocate;
import com.evlemex.festyvent.tools.bus.UserCreate;
import com.evlemex.festyvent.tools.bus.UserLogin;
import com.evlemex.festyvent.tools.bus.UserLoginError;
import com.evlemex.festyvent.tools.bus.UserLoginSuccess;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.evlemex.festyvent.tools.bus.UserUpdate;
import com.evlemex.festyvent.tools.bus.UserUpdateError;
import com.evlemex.festyvent.tools.bus.UserUpdateSuccess;
import com.evlemex.festyvent.tools.bus.WhoCanFindMeChoice;
import com.evlemex.festyvent.tools.net.NetException;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class Login {

    String TAGNAME = "LoginTag";
    Context context;
    /**
     * Latest position taken from a LocationWrapper event. It stays null until the first one
     * arrives, and FindmeSayHi requests fail while it is null.
     */
    LocationLatLon mostRecentLocation = null;
    /**
     * Check-ins not yet accepted by the server. The whole list is re-sent with each new location
     * until a POST succeeds, and it is capped at 288 entries.
     */
    ArrayList<LocationWrapper> locations;
    /**
     * Logged-in user. It is null before the first ServerUser event and after UserLogout, and
     * several handlers check it to decide whether to touch local attendance state.
     */
    ServerUser serverUser;
    /**
     * Device record from the server. It is set through the sticky DeviceServer event, and until it
     * is set, locate requests fail and location updates are not sent.
     */
    DeviceServer myDeviceServer;
    /**
     * Maps a beacon key (uuid-major-minor) to the time it was last reported, and is used to
     * throttle BeaconSeen reports.
     */
    HashMap<String,Date> beaconsSeen = new HashMap<String,Date>();
    Date lastLocationUpdate;



    public Login(Context context){

        this.context = context;
        locations = new ArrayList();
        // Registering as sticky means any sticky event already posted for a handled type, such as
        // a GCMRegistrationId, DeviceServer or LocationWrapper, is delivered to this instance
        // right away, as well as all later posts.
        EventBus.getDefault().registerSticky(this);

    }


    /**
     * Runs off the main thread, as every onEventAsync handler here does. It sends the credentials
     * as form fields and, on success, posts UserLoginSuccess, which this class also handles to
     * finish the post-login steps.
     */
    public void onEventAsync(UserLogin userLogin){


        Log.d(TAGNAME, "Now logging in with "+userLogin.username);

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("j_username", userLogin.username));
        params.add(new BasicNameValuePair("j_password", userLogin.password));

        try {

            FestyventApplication.getConnectionManager().callServer("user/login", "POST", params, true);
            EventBus.getDefault().post(new UserLoginSuccess());

        } catch (NetException e) {

            Log.d("LoginTag", "Login failed:" + e.getMessage());
            // The exception message is passed to the UI unchanged, with no mapping of result codes
            // as in the registration handlers.
            EventBus.getDefault().post(new UserLoginError(e.getMessage()));

        }


    }

    /**
     * Receiving the server user completes login. The pending push registration can now take the
     * logged-in branch of postGCMRegistrationId, and any attend request queued before login is
     * replayed.
     */
    public void onEventAsync(ServerUser serverUser){

        this.serverUser = serverUser;
        Log.d(TAGNAME, "Got new server user: "+serverUser.getEmailAddress());

        GCMRegistrationId registrationId = EventBus.getDefault().getStickyEvent(GCMRegistrationId.class);
        if (registrationId != null){
            postGCMRegistrationId(registrationId);
        }

        // removeStickyEvent both takes and clears the queued request, so the replay happens once.
        // If the DelayedEventGoing handler removes it first, this call gets null and does nothing.
        DelayedEventGoing delayedEventGoing = EventBus.getDefault().removeStickyEvent(DelayedEventGoing.class);
        if (delayedEventGoing != null){
            EventBus.getDefault().post(delayedEventGoing.eventGoing);
        }

    }

    /**
     * Handles a delayed request at the moment it is posted. If no user is logged in yet, it stays
     * sticky until the ServerUser handler picks it up.
     */
    public void onEventAsync(DelayedEventGoing d){

        Log.d(TAGNAME, "Got delayed event: ");
        if (serverUser != null){

            DelayedEventGoing delayedEventGoing = EventBus.getDefault().removeStickyEvent(DelayedEventGoing.class);
            if (delayedEventGoing != null){
                EventBus.getDefault().post(delayedEventGoing.eventGoing);
            }
        }
    }

    /**
     * Three request shapes are handled: a full event object with a logged-in user, a bare event
     * id, or a token. The method is synchronized with the other attendance handlers, so changes to
     * serverUser's lists do not interleave.
     */
    public synchronized void onEventAsync(EventGoing going){

        if (going.event != null && serverUser != null) {

            Log.d(TAGNAME, "Setting event to dirty for : "+going.event.getUid());

            // The event is marked dirty before anything is sent, so if the POST fails the saved
            // user still records it as unsynced.
            serverUser.setDirty(going.event);

            // Attaches the configured programme id as the event's only programme before the event
            // is stored in the user's attending list.
            if (FestyventApplication.isGoldApp()){
                ArrayList<Long> programmes = new ArrayList<Long>();
                programmes.add(Long.valueOf(StaticDataBuildInfo.getInstance(context).getProgrammeId()));
                going.event.setProgrammes(programmes);
            }

            serverUser.attending(going.event);
            // Saving before the network call keeps the local attendance even when the server
            // cannot be reached.
            EventBus.getDefault().post(new SaveServerUser(serverUser));

            try {

                FestyventApplication.getConnectionManager().callServer("user/event/" + going.getUid(), "POST", null, false);
                // Reached only when the POST succeeds. The catch below leaves the dirty mark and
                // the second save undone.
                serverUser.removeDirty(going.event);
                EventBus.getDefault().post(new SaveServerUser(serverUser));

                // A calendar entry is added only when the duration_text resource is empty. The
                // Gson round trip copies the serialised fields of a non-SingleEvent into a new
                // SingleEvent.
                if (context.getString(R.string.duration_text).equals("")) {
                    // The lists (home, programme calendar) hold search events: the entry takes a SingleEvent.
                    EventBus.getDefault().post(new AddEventToCalender(going.event, going.event instanceof SingleEvent
                            ? (SingleEvent) going.event : new Gson().fromJson(new Gson().toJson(going.event), SingleEvent.class)));
                }

            } catch (NetException e) {
                //Do not adjust local db until synced.
            }

        } else if (going.event_id != null){

            // Reached when there is no event object or no logged-in user. The request object
            // itself is sent as the body, and no local state changes.
            Log.d(TAGNAME,"Event going called. by id");
            // If we are just setting an event_id
            String eventId = going.getUid();
            try {

                FestyventApplication.getConnectionManager().callServer("user/event/" + eventId, "POST",
                        going, false);
                EventBus.getDefault().post(new EventGoingSuccess(eventId));

            } catch (NetException e){

                EventBus.getDefault().post(new EventGoingFailed(eventId, e.getMessage()));

            }

        } else if (going.token != null){

            Log.d(TAGNAME,"Event going called. with token");
            try {

                if (FestyventApplication.isGoldApp()){
                    // The programme id resource must be numeric, or the Long constructor throws
                    // NumberFormatException, which the NetException catch does not handle.
                    going.puid = new Long(context.getResources().getString(R.string.programmeId));
                }

                // There is no id in the path for token requests; the server's EventGoingResponse
                // supplies the event id that is reported back.
                EventGoingResponse eventId = FestyventApplication.getConnectionManager().callServer("user/event/", "POST", going, false, EventGoingResponse.class, null);
                EventBus.getDefault().post(new EventGoingSuccess(eventId.getIdString()));

            } catch (NetException e){

                EventGoingFailed eventGoingFailed = new EventGoingFailed(null, e.getMessage());
                // A 403 reply is read as the token needing a password, and the flag tells the
                // listener to ask for one.
                if (e.resultCode == 403){
                    eventGoingFailed.passwordNeeded = true;
                }
                // The token is copied onto the failure event so the listener can resend the same
                // request, for example with a password.
                eventGoingFailed.token = going.token;
                EventBus.getDefault().post(eventGoingFailed);

            }


        }


    }

    /**
     * Removes every attending entry whose uid matches, saves, then issues a DELETE. Local removal
     * happens even if the DELETE fails, but the calendar entry is removed only after the server
     * accepts it.
     */
    public synchronized void onEventAsync(EventNotGoing notgoing){

        // serverUser is null before login and after logout; the local user is then left untouched.
        ServerUser serverUser = this.serverUser;
        if (serverUser != null) {
            ArrayList<Events> events = serverUser.getAttending();
            // The iterator removes every match, not only the first, so duplicate entries for the
            // same uid are all dropped.
            Iterator<Events> iterator= events.iterator();
            while(iterator.hasNext()){
                Events event = iterator.next();
                if (notgoing.event.getUid().equals(event.getUid())){
                    iterator.remove();
                }
            }

            EventBus.getDefault().post(new SaveServerUser(serverUser));
        }

        try {

            FestyventApplication.getConnectionManager().callServer("user/event/" + notgoing.event.getUid(), "DELETE", null, false);
            if (serverUser != null) {
                serverUser.removeDirty(notgoing.event);

                EventBus.getDefault().post(new SaveServerUser(serverUser));
            }
            // The calendar removal gets the event itself as its second argument only when it is a
            // SingleEvent, and null otherwise.
            EventBus.getDefault().post(new RemoveEventFromCalender(notgoing.event, notgoing.event instanceof SingleEvent ? (SingleEvent) notgoing.event : null));


        } catch (NetException e) {
            //Do not adjust local db until synced.
        }


    }

    /**
     * Requires a logged-in user. serverUser is used without a null check.
     */
    public synchronized void onEventAsync(LineupGoing going){

        if (!serverUser.isAttending(going.event)){
            // This is a direct call on the same thread, and the lock is reentrant, so the whole
            // event-going flow, including its POST, finishes before the lineup item is flagged.
            onEventAsync(new EventGoing(going.event));
        }

        ArrayList<Lineup> lineups = serverUser.getFlaggedAsAttending();

        Log.d(TAGNAME, "Setting event to dirty for : "+going.event.getUid());

        serverUser.setDirty(going.event);

        // The lineup is appended without a duplicate check, so flagging the same item twice leaves
        // two entries.
        lineups.add(going.lineup);
        serverUser.setFlaggedAsAttending(lineups);
        EventBus.getDefault().post(new SaveServerUser(serverUser));

        try {

            FestyventApplication.getConnectionManager().callServer("user/event/" + going.event.getUid() + "/lineupitem/" + going.lineup.getId(), "POST", null, false);
            // Only the lineup item's dirty mark is cleared here; the event marked dirty above is
            // handled by the event-going flow.
            serverUser.removeDirty(going.lineup);
            EventBus.getDefault().post(new SaveServerUser(serverUser));

            //Do not add this to the users calender if the times are not visible or if the ticket has not been purchased (if neeeded).
            if(!going.event.getAreaForLineup(going.lineup).hideTimes() && !Utils.isPaymentBlocked(going.event.getAreaForLineup(going.lineup))) {
                EventBus.getDefault().post(new AddEventToCalender(going.lineup, going.event));
            }

        } catch (NetException e) {
            //Do not adjust local db until synced.
        }
    }

    /**
     * Removes every flagged lineup with the same id, saves locally, then issues a DELETE. Only a
     * successful DELETE clears the dirty mark and removes the calendar entry.
     */
    public synchronized void onEventAsync(LineupNotGoing notgoing){

        ArrayList<Lineup> lineups = serverUser.getFlaggedAsAttending();

        Iterator<Lineup> iterator= lineups.iterator();
        while(iterator.hasNext()){
            Lineup lineup = iterator.next();
            if (notgoing.lineup.getId() == lineup.getId()){
                iterator.remove();
            }
        }

        serverUser.setFlaggedAsAttending(lineups);
        EventBus.getDefault().post(new SaveServerUser(serverUser));

        try {

            // The path nests the lineup item under its event, the same shape LineupGoing uses for
            // its POST.
            FestyventApplication.getConnectionManager().callServer("user/event/" + notgoing.event.getUid() + "/lineupitem/" + notgoing.lineup.getId(), "DELETE", null, false);
            serverUser.removeDirty(notgoing.lineup);
            EventBus.getDefault().post(new SaveServerUser(serverUser));

            EventBus.getDefault().post(new RemoveEventFromCalender(notgoing.lineup, notgoing.event));

        } catch (NetException e) {
            //Do not adjust local db until synced.
        }


    }


    /**
     * Shared finishing step for all four sign-in paths. Each step posts its own event or makes its
     * own call, so a failure in one does not stop the others.
     */
    public void onEventAsync(UserLoginSuccess userLoginSuccess)
    {

        Log.d(TAGNAME, "User login success");
        GCMRegistrationId registrationId = EventBus.getDefault().getStickyEvent(GCMRegistrationId.class);
        if (registrationId != null){
            // Re-posting the sticky id sends it through the GCMRegistrationId handler again, which
            // registers the device under whichever branch the current serverUser allows.
            EventBus.getDefault().post(registrationId);
        }

        Log.d(TAGNAME, "User login success");
        if (FestyventApplication.isGoldApp()) {
            //If gold report _a_ Festyvent Gold app opened
            try {
                // Failures are ignored, so login success never depends on this call.
                FestyventApplication.getConnectionManager().callServer("user/programme/" + StaticDataBuildInfo.getInstance(context).getProgrammeId(), "POST", null, false);

            } catch (NetException e) {
                //do nothing
            }
        }

        if (FestyventApplication.isSilverApp()) {

            SingleEvent event = EventBus.getDefault().getStickyEvent(SingleEvent.class);
            // Wraps the sticky SingleEvent in a sticky DelayedEventGoing, so the attend request
            // waits until a ServerUser exists and is then replayed once.
            EventBus.getDefault().postSticky(new DelayedEventGoing(new EventGoing(event)));

        }

        //Report the advertising information to the server
        EventBus.getDefault().post(new UpdateAdInformation());

    }

    public void onEventAsync(UserCreate userCreate){

        // The ids are filled in before sending, so a new account is tied to the configured event
        // and/or programme.
        populateEventUid(userCreate);

        try {

            FestyventApplication.getConnectionManager().callServer("user/register", "POST", userCreate, false);
            EventBus.getDefault().post(new UserLoginSuccess());

        } catch (NetException e) {

            Log.d("LoginTag", "Login failed:" + e.getMessage());

            // Example: a 409 shows the user_exists text, a 403 shows user_details_invalid, and any
            // other code shows the raw exception message.
            if (e.resultCode == 409){
                EventBus.getDefault().post(new UserLoginError(context.getResources().getString(R.string.user_exists)));
            } else if (e.resultCode == 403) {
                EventBus.getDefault().post(new UserLoginError(context.getResources().getString(R.string.user_details_invalid)));
            } else {
                EventBus.getDefault().post(new UserLoginError(e.getMessage()));
            }

        }

    }

    /**
     * The update is sent with PUT. Only after it succeeds are the changed fields copied onto the
     * local user and saved.
     */
    public void onEventAsync(UserUpdate userUpdate){

        try {

            FestyventApplication.getConnectionManager().callServer("user", "PUT", userUpdate, false);
            // Success is posted before the local user is updated, so a listener that reads
            // serverUser straight away may still see the old values.
            EventBus.getDefault().post(new UserUpdateSuccess());
            // Fields left null (a tab unlock) are not sent and keep the user's values.
            if (userUpdate.getPhoneNumber() != null) serverUser.setPhoneNumber(userUpdate.getPhoneNumber());
            if (userUpdate.getUserName() != null) serverUser.setUsername(userUpdate.getUserName());
            EventBus.getDefault().post(new SaveServerUser(serverUser));

        } catch (NetException e) {

            Log.d("LoginTag", "User update failed:" + e.getMessage());

            if (e.resultCode == 403){
                EventBus.getDefault().post(new UserUpdateError(context.getResources().getString(R.string.user_update_refused)));
            } else {
                EventBus.getDefault().post(new UserUpdateError(e.getMessage()));
            }

        }

    }

    /**
     * On success the local phone number is updated and both the general and the phone-specific
     * success events are posted.
     */
    public void onEventAsync(PhoneNumberUpdate userUpdate){

        try {

            FestyventApplication.getConnectionManager().callServer("user/update-number", "POST", userUpdate, false);
            EventBus.getDefault().post(new UserUpdateSuccess());
            serverUser.setPhoneNumber(userUpdate.getPhoneNumber());
            EventBus.getDefault().post(new PhoneNumberUpdateSuccess());

        } catch (NetException e) {

            Log.d("LoginTag", "User update failed:" + e.getMessage());

            if (e.resultCode == 403){
                // A 403 is reported with the fixed message "conflict" rather than the server's
                // text.
                EventBus.getDefault().post(new PhoneNumberUpdateError("conflict"));
            } else {
                EventBus.getDefault().post(new PhoneNumberUpdateError(e.getMessage()));
            }

        }

    }




    /**
     * Registers or logs in with Facebook credentials. Any of the three outcomes is posted as an
     * event and nothing is thrown.
     */
    public void onEventAsync(FacebookLogin facebookLogin){

        populateEventUid(facebookLogin);

        try {

            FestyventApplication.getConnectionManager().callServer("user/register-fb", "POST", facebookLogin, false);
            EventBus.getDefault().post(new UserLoginSuccess());

        } catch (NetException e) {

            if (e.resultCode == 404){

                // A 404 means the server needs an email address. The original request is passed
                // back so it can be resent with one.
                EventBus.getDefault().post(new FacebookAuthFailedNeedEmail(facebookLogin));

            } else {

                // Both 409 and 403 are shown with the same fixed text about the email address
                // being in use.
                if (e.resultCode == 409 || e.resultCode == 403){
                    Log.d(TAGNAME, "Failed to authenticate facebook: "+e.resultCode+" "+e.getMessage());
                    EventBus.getDefault().post(new UserLoginError("Email address is already in use."));
                } else {
                    EventBus.getDefault().post(new UserLoginError(e.getMessage()));
                }

            }

        }

    }


    /**
     * The same request object serves two endpoints. Without an email it only checks for an
     * existing Twitter account; with one, it registers.
     */
    public void onEventAsync(TwitterLoginRequest twitterLoginRequest){

        populateEventUid(twitterLoginRequest);

        String serverPath = "user/is-twitter-registered"; // by default make a request to see if we can log in

        if (twitterLoginRequest.email != null){ // but if they have set an email, then we expect to create a profile
            serverPath = "user/register-twitter";
        }

        try {

            FestyventApplication.getConnectionManager().callServer(serverPath, "POST", twitterLoginRequest, false);
            // Either endpoint succeeding counts as a full login.
            EventBus.getDefault().post(new UserLoginSuccess());

        } catch (NetException e) {

            Log.d("LoginTag", "Login failed:" + e.getMessage());

            if (e.resultCode == 404){
                // Example: the first attempt with no email gets a 404, the UI collects an email,
                // and the resent request goes to register-twitter.
                EventBus.getDefault().post(new TwitterAuthFailedNeedEmail(twitterLoginRequest));
            } else {
                if (e.resultCode == 409 || e.resultCode == 403){
                    EventBus.getDefault().post(new UserLoginError("Email address is already in use."));
                } else {
                    EventBus.getDefault().post(new UserLoginError(e.getMessage()));
                }
            }

        }

    }

    /**
     * Silver and gold are checked independently, so both ids are set if both flags are true. The
     * ids must be numeric, or Long.valueOf throws.
     */
    private void populateEventUid(EventUid eventUid){

        if (FestyventApplication.isSilverApp()){ // deliberatly not an else
            // The request is changed in place, so the caller sends these ids in the same object it
            // then passes to callServer.
            eventUid.eventUid = Long.valueOf(StaticDataBuildInfo.getInstance(context).getEventId());
        }

        if (FestyventApplication.isGoldApp()){
            eventUid.programmeUid = Long.valueOf(context.getResources().getString(R.string.programmeId));
        }

    }

    // Helper Methods For Getting device name
    private String capitalize(String s) {
        // Returns an empty string for null or empty input; otherwise only the first character is
        // raised to upper case, for example "acme" becomes "Acme".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Example: manufacturer "acme" and model "X1" give "Acme X1"; if the model already starts with
     * the manufacturer, as in "acme X1", only the model is used, giving "Acme X1".
     */
    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Collects the advertising id, build source, OS release, device name, location and hardware
     * addresses, and posts them to the URL held in the lambadAdsUrl resource. Nothing is sent if
     * the id is null.
     */
    public void onEventAsync(UpdateAdInformation updateAdInformation){

        try {
            // This call blocks and must not run on the main thread, which is why it sits in an
            // async handler.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

            // Get advertising id
            String adid = adInfo.getId();
            if (adid != null) {
                // The source letter is "B" by default, "G" when isGoldApp is set, and "S" when
                // isSilverApp is set; gold is checked first, so it wins when both flags are set.
                String source = "B";
                if (FestyventApplication.isGoldApp()){
                    source = "G";
                } else if (FestyventApplication.isSilverApp()){
                    source = "S";
                }
                AdIdObject adIdObject = new AdIdObject(adid, source, Build.VERSION.RELEASE, getDeviceName());
                if (FestyventApplication.isGoldApp()){
                    adIdObject.setProgrammeID(context.getResources().getString(R.string.programmeId));
                }

                Log.d(TAGNAME, "Limit tracking is: " + adInfo.isLimitAdTrackingEnabled());
                if (FestyventApplication.isSilverApp()){
                    adIdObject.setEventID(context.getResources().getString(R.string.eventId));
                }
                // Coordinates are added only when a sticky LocationWrapper has been posted.
                LocationWrapper locationWrapper = EventBus.getDefault().getStickyEvent(LocationWrapper.class);
                if (locationWrapper != null){
                    adIdObject.setLatitude(locationWrapper.location.location.getLat());
                    adIdObject.setLongitude(locationWrapper.location.location.getLon());
                }

                // Getting mac address
                if (context != null) {
                    // On Android M and later, the Wi-Fi address is read only if the INTERNET
                    // permission check passes; on older versions it is read without a check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                            String mac = FestyventApplication.getConnectionManager().getLocalMacAddressFromIp();
                            // An address of 02:00:00:00:00:00 is the fixed value Android returns
                            // when the real hardware address is hidden, so it is not reported.
                            if (mac != null && !mac.equals("02:00:00:00:00:00")){
                                adIdObject.addMacAddress(mac, "Wi-Fi");
                            }
                        }
                    } else {
                        String mac = FestyventApplication.getConnectionManager().getLocalMacAddressFromIp();
                        if (mac != null && !mac.equals("02:00:00:00:00:00")){
                            adIdObject.addMacAddress(mac, "Wi-Fi");
                        }
                    }
                }


                // getDefaultAdapter returns null on devices without Bluetooth, in which case no
                // Bluetooth address is added.
                BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bAdapter != null) {
                    String mac = bAdapter.getAddress();
                    if (mac != null && !mac.equals("02:00:00:00:00:00")) {
                        adIdObject.addMacAddress(mac, "Bluetooth");
                    }
                }

                adIdObject.setLimitAdTracking(adInfo.isLimitAdTrackingEnabled());

                try {
                    // Passing null as the response type means no response body is parsed. Failures
                    // are only logged.
                    DeviceServer device = FestyventApplication.getConnectionManager().callServer(context.getResources().getString(R.string.lambadAdsUrl), "POST",
                            adIdObject, false, null, null);

                } catch (NetException e) {
                    Log.d(TAGNAME, "Failure to post adid registration id:" + e.getMessage());
                }
            }

        } catch (IOException e){
            // A failure to read the advertising id, including Play services being missing or
            // needing repair, only prints a stack trace; no event is posted.
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }

    }


    /**
     * Two branches: with a logged-in user the id is registered to the user and the returned
     * DeviceServer is kept; without one it is posted to the anonymous device endpoint and the
     * response is ignored.
     */
    private void postGCMRegistrationId(GCMRegistrationId registrationId){

        // Adds event and programme ids to the registration before either branch sends it.
        populateEventUid(registrationId);
        DeviceServer deviceServer = EventBus.getDefault().getStickyEvent(DeviceServer.class);
        if (serverUser != null) {
            try {

                DeviceServer device = FestyventApplication.getConnectionManager().callServer("user/device", "POST",
                        registrationId, false, DeviceServer.class, null);
                device.setGcmToken(registrationId.getRegistration_id());
                // The token is set on the returned record before it is posted sticky. The
                // DeviceServer handler below then stores it, which enables locate, location and
                // beacon device ids.
                EventBus.getDefault().postSticky(device);
                Log.d(TAGNAME, "Successfully posted: " + registrationId.getRegistration_id());

            } catch (NetException e) {
                Log.d(TAGNAME, "Failure to post gcm registration id:" + e.getMessage());
            }
        } else {
            try {

                // The anonymous registration yields no DeviceServer, so myDeviceServer stays unset
                // until a logged-in registration succeeds.
                FestyventApplication.getConnectionManager().callServer("device", "POST",
                        registrationId, false);


            } catch (NetException e) {
                Log.d(TAGNAME, "Network error posting token.");
            }
        }

    }

    /**
     * Receives the sticky DeviceServer from postGCMRegistrationId, or any one posted before this
     * instance registered.
     */
    public void onEventAsync(DeviceServer deviceServer){

        myDeviceServer = deviceServer;

    }

    /**
     * Fired whenever a registration id is posted, including the re-post from the login-success
     * handler.
     */
    public void onEventAsync(GCMRegistrationId registrationId){
        Log.d(TAGNAME, "GCM REGISTARION ID: "+registrationId.getRegistration_id());
        postGCMRegistrationId(registrationId);
    }

    /**
     * On success two events are posted: a plain success signal, then an EventVisibility that
     * carries the event id and the new visibility for listeners that keep per-event state.
     */
    public void onEventAsync(WhoCanFindMeChoice choice){

        try {

            FestyventApplication.getConnectionManager().callServer("user/event/" + choice.getEvent_id() + "/visibility", "POST",
                    choice, false);
            Log.d(TAGNAME, "Event visibility successfully updated to " + choice.getVisibility());
            EventBus.getDefault().post(new UpdateVisibilitySuccess());
            EventVisibility eventVisibility = new EventVisibility(choice.getEvent_id());
            eventVisibility.setVisibility(choice.getVisibility());
            EventBus.getDefault().post(eventVisibility);

        } catch (NetException e) {
            Log.d(TAGNAME, "Event failed to update visibility to " + choice.getVisibility());
            EventBus.getDefault().post(new UpdateVisibilityError());
        }


    }


    public void onEventAsync(FindmeSayHi findmeSayHi){


        try {

            // The location comes only from earlier LocationWrapper events, so a say-hi sent before
            // any location update fails with this message.
            if (mostRecentLocation == null){
                Log.d(TAGNAME,"Sayhi failed becuse we do not know their location");
                EventBus.getDefault().post(new FindmeSayHiFailure("Failed to retrieve your location."));
            } else {

                // The request object carries the sender's latest location to the server.
                findmeSayHi.myLocation = mostRecentLocation;

                if (FestyventApplication.isGoldApp()){
                    findmeSayHi.setProgrammeUid(new Long(context.getResources().getString(R.string.programmeId)));
                }

                FestyventApplication.getConnectionManager().callServer("user/event/" + findmeSayHi.eventUid + "/sayhi", "POST",
                        findmeSayHi, false);
                EventBus.getDefault().post(new FindmeSayHiSuccess());
            }

        } catch (NetException e) {
            Log.d(TAGNAME, "Sayhi failed: " + e.getMessage());
            // A network failure posts FindmeSayHiFailure with no message, unlike the
            // missing-location case above.
            EventBus.getDefault().post(new FindmeSayHiFailure());
        }


    }

    public void onEventAsync(UserLogout logout){
        // Only the user reference is dropped. The device record, location buffer and beacon times
        // are kept.
        serverUser = null;
    }


    /**
     * Needs a registered device. Without one, an unsuccessful FindMeResponse is posted at once and
     * no request is made.
     */
    public void onEventAsync(UserContactLocate request){

        if (myDeviceServer == null){
            FindMeResponse noDevice = new FindMeResponse();
            noDevice.setSuccess(false);
            EventBus.getDefault().post(noDevice);
            return;
        }
        // The request carries this device's server id so the server knows which device is asking.
        request.setDeviceId(myDeviceServer.id);
        if (FestyventApplication.isGoldApp()){
            request.setProgrammeUid(new Long(context.getResources().getString(R.string.programmeId)));
        }
        try {

            FindMeResponse findMeResponse = FestyventApplication.getConnectionManager().callServer("user/event/" + request.getEventId() + "/locate", "POST",
                    request, false, FindMeResponse.class, null);
            // The name is taken from the request and success is set locally before the response is
            // posted.
            findMeResponse.setName(request.getName());
            findMeResponse.setSuccess(true);
            Log.d(TAGNAME, "Contact " + request.getPhoneNumber() + " successfully posted!");
            EventBus.getDefault().post(findMeResponse);

        } catch (NetException e) {
            Log.d(TAGNAME, "Contact "+request.getPhoneNumber()+" failed to post to server: "+e.getMessage());
            FindMeResponse fail = new FindMeResponse();
            fail.setSuccess(false);
            EventBus.getDefault().post(fail);
        }


    }

    /**
     * Runs on the bus's background thread rather than the async pool. It saves the location for
     * say-hi requests, then, if a device is registered, buffers it and posts the whole buffer as
     * check-ins.
     */
    public void onEventBackgroundThread(LocationWrapper request){

        Log.d("LoctionServer","Received event:"+request.location.location.getLon()+request.location.location.getLat());
        mostRecentLocation = request.location.location;
        // Without a device id, the location is kept only as mostRecentLocation and is neither
        // buffered nor sent.
        if (myDeviceServer != null) {

            request.setDeviceId(myDeviceServer.id);
            locations.add(request);
            // Keeps only the newest 288 entries. Example: 288 unsent entries plus this one make
            // 289, and the oldest, at index 0, is dropped.
            while (locations.size() > 288){
                locations.remove(0);
            }

            try {



                // On failure the buffer is kept, so the next location resends everything still
                // pending along with the new entry.
                FestyventApplication.getConnectionManager().callServer("user/checkins", "POST",
                        locations, false);

                Log.d(TAGNAME,"Updated locations!");
                locations = new ArrayList(); // To stop us from sending loads over and over again.

            } catch (NetException e) {
                Log.d(TAGNAME,"Failed update locations!");
            }

        } else {
            Log.d("LocationServer","No device id set, so no updates sent.");
        }

    }

    /**
     * Sends a beacon sighting with a timestamp and, when known, this device's id. A given beacon
     * is reported at most once in any five-minute window.
     */
    public void onEventBackgroundThread(BeaconSeen request){

        Log.d(TAGNAME, "Got Beacon sent to me!");
        if (myDeviceServer != null) {

            request.setDeviceId(myDeviceServer.id);

        }

        // The key combines uuid, major and minor, so each distinct beacon is throttled on its own.
        String beaconKey = request.getBeaconUuid()+"-"+request.getMajor()+"-"+request.getMinor();


        request.setTimestamp(new Date());
        long curTimeInMs = new Date().getTime();
        // Example: a beacon last reported at 10:00 and seen again at 10:03 is skipped, because
        // 10:00 is not before 09:58; seen at 10:06, it is sent, because 10:00 is before 10:01.
        Date fiveMinutesagoDate = new Date(curTimeInMs - (5 * 60000));
        Date lastBeaconUpdate = beaconsSeen.get(beaconKey);

        // Report each beacon at most once every five minutes
        if (lastBeaconUpdate == null || lastBeaconUpdate.before(fiveMinutesagoDate)) {

            populateEventUid(request);
            // The time is stored before the POST, so a failed report also waits five minutes
            // before the next attempt.
            beaconsSeen.put(beaconKey, new Date());

            try {

                FestyventApplication.getConnectionManager().callServer("user/beacon", "POST",
                        request, false);

                Log.d(TAGNAME, "Updated Beacon!");

            } catch (NetException e) {
                Log.d(TAGNAME, "Failed update Beacon!");
            }

        }

    }

    public void onEventAsync(SocialNetworksShare request){

        switch(request.getType()){

            default:
                return;

        }

    }

    /**
     * Static so it can be called with any Context. It builds a browser-compatible multipart body
     * with the image bytes, an optional audio URL, the event uid and, when isGoldApp is set, the
     * programme uid, then POSTs it and returns the parsed PostcardUploadResponse; NetException
     * goes to the caller.
     */
    public static PostcardUploadResponse uploadPostcard(PostPostcard request, Context currentContext) throws NetException {

        ByteArrayBody bab = new ByteArrayBody(request.getImageFile(), "picture.jpg");
        StringBody eventUid = new StringBody(request.getEventUid(), ContentType.TEXT_PLAIN);

        // The boundary is unique to each call because it includes the current time in
        // milliseconds.
        String boundary = "-------------" + System.currentTimeMillis();

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        builder.setBoundary(boundary);


        builder.addPart("imageFile", bab);
        if (request.getAudioURL() != null) {
            StringBody audioUrl = new StringBody(request.getAudioURL(), ContentType.TEXT_PLAIN);
            builder.addPart("audioURL", audioUrl);
        }
        builder.addPart("event.uid", eventUid);

        if (FestyventApplication.isGoldApp()){
            builder.addPart("programme.uid", new StringBody(currentContext.getResources().getString(R.string.programmeId), ContentType.TEXT_PLAIN));
        }


        // The response's code is what the Twitter, email and Facebook handlers pass on or build
        // the share link from.
        PostcardUploadResponse postcardUploadResponse = FestyventApplication.getConnectionManager().callServer("user/postcard/binary", "POST", builder.build(), false, PostcardUploadResponse.class, null);
        return postcardUploadResponse;

    }


    /**
     * Uploads a plain postcard and posts the server response itself onto the bus, or
     * PostcardShareFailed on a network error.
     */
    public void onEventAsync(PostPostcard request){
        // The bus hands this handler the share kinds too (they extend PostPostcard); their own handlers upload them.
        if (request.getClass() != PostPostcard.class) return;

        try {

            PostcardUploadResponse postcardUploadResponse = uploadPostcard(request, context);

            EventBus.getDefault().post(postcardUploadResponse);

        } catch (NetException e) {
            Log.d(TAGNAME,"Failed to upload postcard: ("+e.resultCode+") "+e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }

    }

    /**
     * Uploads the postcard and posts the returned code for the Twitter share step to use.
     */
    public void onEventAsync(PostPostcardTwitter request){

        try {

            PostcardUploadResponse postcardUploadResponse = uploadPostcard(request, context);

            EventBus.getDefault().post(new PostcardTwitterUploadSuccess(postcardUploadResponse.code));

        } catch (NetException e) {
            Log.d(TAGNAME,"Failed to upload postcard: ("+e.resultCode+") "+e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }

    }

    /**
     * Same as the Twitter handler, but the code is posted in an email upload success event.
     */
    public void onEventAsync(PostPostcardEmail request){

        try {

            PostcardUploadResponse postcardUploadResponse = uploadPostcard(request, context);

            EventBus.getDefault().post(new PostcardEmailUploadSuccess(postcardUploadResponse.code));

        } catch (NetException e) {
            Log.d(TAGNAME,"Failed to upload postcard: ("+e.resultCode+") "+e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }

    }


    /**
     * Uploads the postcard, then shares a link to it on Facebook. An upload failure stops the
     * share, and the share's own result arrives later through the callback.
     */
    public void onEventAsync(PostPostcardFacebook request){

        try {

            PostcardUploadResponse postcardUploadResponse = uploadPostcard(request, context);

            // The shared URL is the configured postcard base URL with the upload's code appended
            // directly, with no separator added.
            ShareLinkContent.Builder builder =  new ShareLinkContent.Builder().setContentUrl(Uri.parse(StaticDataBuildInfo.getInstance(context).getPostcardUrl()+postcardUploadResponse.code));

            final ShareLinkContent scontent = builder.build();

            ShareApi api = new ShareApi(scontent);
            // The callback posts success only in onSuccess; a cancel or an error both count as
            // PostcardShareFailed.
            api.share(new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    EventBus.getDefault().post(new PostcardShareSuccess());
                }

                @Override
                public void onCancel() {
                    EventBus.getDefault().post(new PostcardShareFailed());
                }

                @Override
                public void onError(FacebookException error) {
                    EventBus.getDefault().post(new PostcardShareFailed());
                    Log.d("ShareDialog", "Failed to share to facebook:"+error.toString());
                }

            });






        } catch (NetException e) {
            Log.d(TAGNAME,"Failed to upload postcard: ("+e.resultCode+") "+e.getMessage());
            EventBus.getDefault().post(new PostcardShareFailed());
        }

    }






}
