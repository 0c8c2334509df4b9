/*
 * Sets up process-wide state when the app starts and answers app-wide bus events. onCreate reads
 * the app type from StaticDataBuildInfo into static gold/silver flags. It then registers on the
 * default EventBus, creates the connection and cache managers, and posts the first event or
 * programme request. It also starts the beacon, metrics and location services and configures the
 * image loader and the ad, analytics and social SDKs. Push notifications arriving on the bus
 * become a dialog when an activity is resumed, and a system notification otherwise. Static methods
 * read the sticky ServerUser and SingleEvent from the bus to work out when beacon and location
 * tracking should start and stop.
 */
package com.evlemex.festyvent;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.search.Events;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.GCMReceiver;
import com.evlemex.festyvent.tools.ImageScaleToFit;
import com.evlemex.festyvent.tools.NotificationDialog;
import com.evlemex.festyvent.tools.SpotifyMusicService;
import com.evlemex.festyvent.tools.bus.ActivityPaused;
import com.evlemex.festyvent.tools.bus.ActivityStarted;
import com.evlemex.festyvent.tools.bus.EnableBluetooth;
import com.evlemex.festyvent.tools.bus.EventRequest;
import com.evlemex.festyvent.tools.bus.GCMFormatedNotification;
import com.evlemex.festyvent.tools.bus.NoConnectionAvailable;
import com.evlemex.festyvent.tools.bus.ProgrammeRequest;
import com.evlemex.festyvent.tools.bus.TimesasBeenUpdated;
import com.evlemex.festyvent.tools.bus.UpdateAdInformation;
import com.evlemex.festyvent.tools.net.CacheManager;
import com.evlemex.festyvent.tools.net.ConnectionManager;
import com.evlemex.festyvent.tools.net.NetworkMonitor;
import com.evlemex.festyvent.tools.serv.BeaconService;
import com.evlemex.festyvent.tools.serv.LocationService;
import com.evlemex.festyvent.tools.serv.Login;
import com.evlemex.festyvent.view.event.EventViewActivity;
import com.evlemex.festyvent.view.root.RootViewActivity;
import com.evlemex.festyvent.view.root.StaticDataBuildInfo;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.snappydb.SnappydbException;
import com.teragence.client.service.MetricsService;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import de.greenrobot.event.EventBus;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Map;

public class FestyventApplication extends Application {

    /**
     * One day in milliseconds (86,400,000). The delay methods use it as a margin: tracking may
     * begin one day before an event's official start and continue until one day after its official
     * end.
     */
    public final static long A_DAY=1000 * 60 * 60 * 24;
    public static boolean shouldLoad = true;
    /**
     * Returned by the start-delay methods to mean "don't activate". Real delays are clamped to 0
     * or more, so -1 can't be mistaken for one.
     */
    public final static long NEVER = -1;
    /**
     * A delay of zero. The start methods use it for "activate now". The stop methods use it both
     * for "stop now" and, inside their loops, for "no pending stop found yet".
     */
    public final static long NOW = 0;

    public static boolean youtubeAutoPlay = false;
    /**
     * Set true in onCreate only when a location permission was already granted and the metrics and
     * location services were started.
     */
    public static boolean isLocationServiceStarted = false;
    public static boolean isProgressOpen = false;
    public static SpotifyMusicService spotifyMusicService = new SpotifyMusicService();
    private Login loginServ;
    /**
     * Set in onCreate from the build info's app type. They are static so the static getters and
     * delay methods can read them; before onCreate runs they read false.
     */
    private static boolean silverApp = false;
	private static boolean goldApp = false;
    /**
     * Stays false unless the app type is silver or gold, because the build info is only asked
     * about the sponsor drawer in those cases.
     */
    private static boolean hasSponsorDrawer = false;
    /**
     * Static so getConnectionManager can be called without the Application instance; it is null
     * until onCreate assigns it.
     */
    private static ConnectionManager connectionManager;
    /**
     * Remains null if the SnappyDB-backed cache fails to open, because the exception below is
     * logged and startup continues.
     */
    private static CacheManager cacheManager;
	/**
	 * The container and image view hold a background only from setBackground until its load
	 * completes or is replaced. drawable keeps the loaded bitmap so unloadBackground can recycle
	 * it later.
	 */
	private ViewGroup backgroundContainer;
	private ImageView background;
	private Bitmap drawable;
    private String TAGNAME = "FestyventApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
		// The comparison is on the lowercased type, so "Gold" and "GOLD" both match. A type that
		// is neither gold nor silver leaves both flags false.
		goldApp = StaticDataBuildInfo.getInstance(this).getAppType().toLowerCase().equals("gold");
		silverApp = StaticDataBuildInfo.getInstance(this).getAppType().toLowerCase().equals("silver");
        if (silverApp || goldApp)
        {
            hasSponsorDrawer = StaticDataBuildInfo.getInstance(this).isSponsorDrawerEnabled();
        }

        // These callbacks post ActivityStarted and ActivityPaused on resume and pause; the onEvent
        // handlers below count them to tell whether the app is in the foreground.
        registerActivityLifecycleCallbacks(new MyActivityLifecycleCallbacks());

        // Registers with priority 1, so among subscribers on the same posting thread this object
        // receives events before priority-0 subscribers. It is registered before the requests
        // below are posted.
        EventBus.getDefault().register(this,1);

        // Set up Twitter
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(getResources().getString(R.string.twitter_key), getResources().getString(R.string.twitter_secret));
        Fabric.with(this, new Twitter(authConfig));

        Fabric.with(this, new TweetComposer());

        // The connection manager is built before the cache manager because the cache manager's
        // constructor takes it.
        loginServ = new Login(getApplicationContext());
        connectionManager = new ConnectionManager(getApplicationContext());


        // On failure only a log line is written. Later code that reads cacheManager must handle
        // null.
        try {
			cacheManager = new CacheManager(getBaseContext(), connectionManager);
		} catch (SnappydbException e) {
			Log.e("Festyvent", "Failed to initiate database");
		}

        // Now that we have a CacheManager, start pulling data
        if (silverApp) {
			// A silver app posts an EventRequest only when the build info supplies an event id. A
			// gold app posts its ProgrammeRequest without checking the id.
			String eventID =  StaticDataBuildInfo.getInstance(this).getEventId();
			if (eventID != null)
			{
				EventBus.getDefault().post(new EventRequest(eventID));
			}
        } else if (goldApp) {
            String proID = StaticDataBuildInfo.getInstance(this).getProgrammeId();
            EventBus.getDefault().post(new ProgrammeRequest(proID));

        }

        //Start the Beacon Service
        startService(new Intent(this, BeaconService.class));

        //If proper permissions, start location services
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Either fine or coarse location permission is enough. Without one, neither service
            // starts here and isLocationServiceStarted stays false.
            startService(new Intent(this, MetricsService.class));
            startService(new Intent(this, LocationService.class));
            isLocationServiceStarted = true;
        }

       NetworkMonitor.updateNetworkInfo(this);

       //Configure the Universal Image Loader
       DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        L.writeDebugLogs(true);
        // Background loads run on 5 threads below normal priority. LIFO means the most recently
        // requested image loads first. The disk cache is capped at both 500 MB and 1000 files, and
        // only one size of each image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .defaultDisplayImageOptions(defaultOptions)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(500 * 1024 * 1024) // 500MB
                .diskCacheFileCount(1000)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .threadPoolSize(5)
                .writeDebugLogs()
                .diskCacheExtraOptions(0,0,null) // If no dimension given (0, 0), the resultant image chunks will be full sized.
                .build();
        // The ImageLoader singleton has to be initialised before any image is displayed through
        // it, so this runs during startup, before any activity can request an image.
        ImageLoader.getInstance().init(config);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.init(this, getResources().getString(R.string.flurry_app_id));

        // Applied to the application context's configuration at startup, so text sizes ignore the
        // user's system font-size setting.
        adjustFontScale(getApplicationContext(),getResources().getConfiguration());

        // Initialize the Google Mobile Ads SDK with the app ID.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.admob_appid));

        // Ask for ads
        EventBus.getDefault().post(new UpdateAdInformation());

    }

	@Override
	protected void attachBaseContext(Context base)
	{
		super.attachBaseContext(base);
	}




    /**
     * A plain onEvent runs on the thread that posted the event, so this handler only logs and
     * touches no UI.
     */
    public void onEvent(NoConnectionAvailable noInternet)
    {
        Log.d("FestyventApplication", "No internet available. Show dialouge here!");
    }

	/**
	 * Runs on the main thread, which Toast.makeText and show require, whichever thread posted the
	 * event.
	 */
	public void onEventMainThread(TimesasBeenUpdated updated)
	{
		Context context = getApplicationContext();
		CharSequence text = context.getString(R.string.calendar_updated);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	/**
	 * Same main-thread delivery as above; the message comes straight from a string resource id.
	 */
	public void onEventMainThread(EnableBluetooth bluetoothNeeded)
	{
		Context context = getApplicationContext();
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, R.string.enable_bluetooth, duration);
		toast.show();
	}


    /**
     * Returns null if called before onCreate.
     */
    public static ConnectionManager getConnectionManager() {
        return connectionManager;
    }

	/**
	 * NOTE THIS FUNCTION STARTS THE IMAGE LOAD PROCESS, BUT PROBABLY FINISHES THE BACK
	 * IN ANOTHER THREAD AFTER WE RETURN FROM THIS METHOD.   The background holder and container cannot be null
	 * for this to work!  We should check.
	 */
	private void loadBackground(String backgroundURI) {
		// Remembers which view this load was started for, so the completion callback can tell
		// whether setBackground has since replaced or cleared it.
		final ImageView target = background;
		ImageScaleToFit scaller = new ImageScaleToFit(backgroundContainer, background, backgroundURI, 0,0,0);
		scaller.setOnLoadListener(new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// A later setBackground or unloadBackground changes background, and unload sets it
				// to null. A stale completion then returns here without overwriting the newer
				// state.
				if (background != target) {
					return;
				}
				// Keeps the bitmap now shown in the view so the next unloadBackground can recycle
				// it. It then drops the container and view so this object no longer holds them.
				BitmapDrawable td = (BitmapDrawable) background.getDrawable();
				drawable = td.getBitmap();
				backgroundContainer = null;
				background = null;
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
		scaller.scale();

	}

	/**
	 * Clears the current view's background and recycles the bitmap kept by the last completed
	 * load. Both view references are dropped, so any load still running finds its target gone.
	 */
	private void unloadBackground() {

		if (background != null) {
			background.setBackground(null);
		}
		if (drawable != null) {
			drawable.recycle();
		}
		backgroundContainer = null;
		background = null;
	}

	/**
	 * Unloads the previous background and loads the given image into the given holder.
	 */
	public void setBackground(ViewGroup container, ImageView background, String imageURI)
	{
		// Unloading first means the old view is cleared and the old bitmap recycled before the new
		// view is stored.
		unloadBackground();
		this.backgroundContainer = container;
		this.background = background;
		loadBackground(imageURI);
	}

	/**
	 * Counts of activity resumes and pauses seen on the bus. started > stopped means some activity
	 * has resumed and not yet paused. For example, resume A (1,0), pause A (1,1), resume B (2,1)
	 * counts as foreground.
	 */
	int started=0;
	int stopped=0;

	public void onEvent(ActivityPaused pausedActiviy){
		stopped++;
	}
	public void onEvent(ActivityStarted pausedActiviy){
		started++;
	}

	/**
	 * Swaps the known English push phrases for their localized string resources and leaves any
	 * other text unchanged. For example, "X is here" becomes "X " plus the localized is_here text.
	 */
	private String getTranslatedMessage(String msg)
	{
		Map<String, Integer> translateSourceToResId = new HashMap<String, Integer>();
		translateSourceToResId.put("is looking for you, can they find you?",R.string.is_looking_for_you);
		translateSourceToResId.put("is here",R.string.is_here);

		for (Map.Entry<String, Integer> entry : translateSourceToResId.entrySet())
		{
			msg = msg.replace(entry.getKey(), getString(entry.getValue()));
		}
		return msg;

	}

	/**
	 * This event handler runs when a new GCM is received.
	 * Shows the dialog directly when an activity is in the foreground, otherwise posts a notification.
	 */
	public void onEvent(GCMFormatedNotification gcm) {


		// Collects the fields NotificationDialog needs into one bundle. The same intent is either
		// started directly or placed at the top of a back stack behind a notification.
		Bundle bundle = new Bundle();
		Intent i = new Intent(getApplicationContext(),
				NotificationDialog.class);

		bundle.putString("event_id", gcm.getuId());
		bundle.putString("event_name", gcm.getEventName());
		bundle.putString("event_logo", gcm.getLogo());
		bundle.putString("event_color", gcm.getColor());
		bundle.putString("event_text_color", gcm.getTextColor());
		// The message is translated once and used both as the dialog text and as the notification
		// body.
		String translatedmessage = getTranslatedMessage(gcm.getMsg());
		bundle.putString("event_msg", translatedmessage);
		// The location extra is expected as "lat,lon". For example, "51.5,-0.1" gives lat 51.5 and
		// lon -0.1. The empty default skips both values, so the dialog gets no coordinates.
		String myLocation = gcm.getOriginalIntent().getExtras().getString("location", "");
		if (myLocation.length() > 0) {
			String[] loc = myLocation.split(",");
			double lat = Double.parseDouble(loc[0]);
			double lon = Double.parseDouble(loc[1]);
			bundle.putDouble("lat", lat);
			bundle.putDouble("lon", lon);
		}

		// Missing "t" and "device" extras default to "-1", so the parses below yield -1 for type
		// and device id.
		String type = gcm.getOriginalIntent().getExtras().getString("t", "-1");
		String name = gcm.getOriginalIntent().getExtras().getString("phone", "");

		// The name is cut from the untranslated message, before the phrase. For example, "X is
		// looking for you, can they find you?" gives "X". If neither phrase is present, the phone
		// extra (or "") stays as the name.
		if (gcm.getMsg().contains(" is here")) {
			name = gcm.getMsg().substring(0, gcm.getMsg().indexOf(" is here"));
		}
		if (gcm.getMsg().contains(" is looking for you")) {
			name = gcm.getMsg().substring(0, gcm.getMsg().indexOf(" is looking for you"));
		}

		Log.d(TAGNAME, "Extracted "+name+" from "+gcm.getMsg());

		String findDeviceId = gcm.getOriginalIntent().getExtras().getString("device", "-1");

		bundle.putString("name", name);
		final int typeInt = Integer.parseInt(type);
		bundle.putInt("type", typeInt);
		final long deviceId = Long.parseLong(findDeviceId);
		bundle.putLong("findDeviceId", deviceId);

		i.putExtras(bundle);
		// Starting an activity from the application context, which is not an activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// In the foreground the dialog opens immediately and no notification is posted.
		if (started > stopped) {
			getApplicationContext().startActivity(i);

		} else {
			// In the background a back stack is built: the root view (except in silver apps), then
			// the event view, then the dialog. Pressing back from the dialog lands on the event.
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
			if (!isSilverApp())
			{
				Intent rooti = new Intent(getApplicationContext(), RootViewActivity.class);
				// CLEAR_TOP reuses an existing root activity; the skipdefaultopen extra is passed
				// to RootViewActivity.
				rooti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle rootiextras = new Bundle();
				rootiextras.putBoolean("skipdefaultopen",true);

				rooti.putExtras(rootiextras);
				stackBuilder.addNextIntent(rooti);

			}

			Intent eventi = new Intent(getApplicationContext(), EventViewActivity.class);
			eventi.putExtra("event_id", gcm.getuId());
			// A type of 3 also asks the event view for fragment number 3.
			if (typeInt==3)
				eventi.putExtra("fragment_number",3);
			stackBuilder.addNextIntent(eventi);
			stackBuilder.addNextIntent(i);
			// The request code comes from the current time truncated to int. It differs between
			// pushes, so FLAG_UPDATE_CURRENT only refreshes extras for the same code and doesn't
			// rewrite stacks already handed out.
			PendingIntent resultPendingIntent =
					stackBuilder.getPendingIntent(
							(int)System.currentTimeMillis(), //need a unique request code here
							PendingIntent.FLAG_UPDATE_CURRENT
					);

			// A push without an event name falls back to a fixed title.
			String notiText = gcm.getEventName();
			if (notiText == null)
			{
				notiText = "Festyvent";
			}

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(getApplicationContext())
							.setSmallIcon(R.drawable.icon)
							.setContentTitle(notiText)
							.setContentText(translatedmessage);


			mBuilder.setContentIntent(resultPendingIntent);
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			mBuilder.setAutoCancel(true);
			// The fixed id means each new notification replaces the previous one instead of adding
			// another.
			int mNotificationId = 1;

			NotificationManager mNotifyMgr =
					(NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
			mNotifyMgr.notify(mNotificationId, mBuilder.build());
		}

		// Runs on both paths. It releases the wake lock taken when the receiver handed this intent
		// to its wakeful service.
		GCMReceiver.completeWakefulIntent(gcm.getOriginalIntent());

	}

	
	/**
	 * The three getters return the flags computed in onCreate.
	 */
	public static boolean isSilverApp() {
		return silverApp;
	}

	public static boolean isGoldApp() {
		return goldApp;
	}

	public static boolean hasSponsorDrawer() {
		return hasSponsorDrawer;
	}

    /**
     * This logic should work for both silverapp and gold.
     */
    public static long delayUntilBeaconsActive() {
        // Returns NEVER, NOW or a delay in ms. Silver apps use the sticky SingleEvent; other apps
        // take the earliest window among attended events. A silver app without a sticky
        // SingleEvent falls through to the final NEVER.
        ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
        if (user == null) {
            Log.d("FestyventApplication", "No user, so no Beacon activation");
            return NEVER;
        } else {
            if (isSilverApp() && EventBus.getDefault().getStickyEvent(SingleEvent.class) != null) {
                SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
                if (!singleEvent.getBeaconsActive() || singleEvent.getOfficialStart() == null || singleEvent.getOfficialEnd() == null) {
                    Log.d("FestyventApplication", "Event says no Beacons,or is missing date data, so no GPS");
                    return NEVER;
                } else {
                    long now = System.currentTimeMillis();
                    // The event counts as over once one day has passed since its official end.
                    if ((singleEvent.getOfficialEnd().getTime() + A_DAY - now) < 0) {
                        Log.d("FestyventApplication", "Event has passed, so no Beacons");
                        return NEVER;
                    }
                    // The window opens one day before the official start. For example, a start 3
                    // days away gives 3 days minus 1 day = 172,800,000 ms. Any negative value
                    // means the window is already open.
                    long gps_start_delay = singleEvent.getOfficialStart().getTime() - A_DAY - now;
                    if (gps_start_delay < 0) {
                        Log.d("FestyventApplication", "Event running, so Beacons Now!");
                        return NOW;
                    }
                    else {
                        Log.d("FestyventApplication", "Event Beacons in [" + gps_start_delay + "]ms. ");
                        return gps_start_delay;
                    }
                }
            } else {
                // Only the start and end dates of each attended event are checked. An empty or
                // null attending list, or one where every event is skipped, returns NEVER.
                if (!isSilverApp() && user.getAttending() != null) {
                    long gps_start_delay = NEVER;
                    long now = System.currentTimeMillis();
                    for (Events pe : user.getAttending()) {
                        //Make sure this is a valid, live event for beacon activation

                        if (pe.getOfficialStart() == null || pe.getOfficialEnd() == null)
                            continue;
                        if ((pe.getOfficialEnd().getTime()+A_DAY-now) < 0)
                            continue;
                            long ev_delay = pe.getOfficialStart().getTime() - A_DAY - now;
                            //Start it up right away if the festival is running.
                            if (ev_delay < 0)
                                ev_delay = 0;
                            // Keeps the smallest delay. Running events are clamped to 0, so one
                            // live event makes the result NOW. For example, delays of 5 h and 0
                            // give 0.
                            if (gps_start_delay == NEVER) {
                                gps_start_delay = ev_delay;
                            } else if (gps_start_delay >= ev_delay) {
                                gps_start_delay = ev_delay;
                            }
                        }
                    Log.d("FestyventApplication", "Festyvent browser activating beacons in "+gps_start_delay+"ms.");

                    return gps_start_delay;
                }
            }
        }
        return NEVER;
    }

    /**
     * This logic should work for both silverapp and gold.
     */
    public static long delayUntilLocationActive() {
        // Same rules as delayUntilBeaconsActive, except the silver branch checks the event's GPS
        // flag instead of its beacon flag.
        ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);
        if (user == null) {
            Log.d("FestyventApplication", "No user, so no GPS activation");
            return NEVER;
        } else {
            if (isSilverApp() && EventBus.getDefault().getStickyEvent(SingleEvent.class) != null) {
                SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
                if (!singleEvent.getGpsActive() || singleEvent.getOfficialStart() == null || singleEvent.getOfficialEnd() == null) {
                    Log.d("FestyventApplication", "Event says no GPS,or is missing date data, so no GPS");
                    return NEVER;
                } else {
                    long now = System.currentTimeMillis();
                    if ((singleEvent.getOfficialEnd().getTime() + A_DAY - now) < 0) {
                        Log.d("FestyventApplication", "Event has passed, so no GPS");
                        return NEVER;
                    }
                    long gps_start_delay = singleEvent.getOfficialStart().getTime() - A_DAY - now;
                    if (gps_start_delay < 0) {
                        Log.d("FestyventApplication", "Event running, so GPS Now!");
                        return NOW;
                    }
                    else {
                        Log.d("FestyventApplication", "Event GPS in [" + gps_start_delay + "]ms. ");
                        return gps_start_delay;
                    }
                }
            } else {
                if (!isSilverApp() && user.getAttending() != null) {
                    long gps_start_delay = NEVER;
                    long now = System.currentTimeMillis();
                    for (Events pe : user.getAttending()) {
                        //Make sure this is a valid, live event for GPS activation

                        if (pe.getOfficialStart() == null || pe.getOfficialEnd() == null)
                            continue;
                        if ((pe.getOfficialEnd().getTime()+A_DAY-now) < 0)
                            continue;
                        long ev_delay = pe.getOfficialStart().getTime() - A_DAY - now;
                        //Start it up right away if the festival is running.
                        if (ev_delay < 0)
                            ev_delay = 0;
                        if (gps_start_delay == NEVER) {
                            gps_start_delay = ev_delay;
                        } else if (gps_start_delay >= ev_delay) {
                            gps_start_delay = ev_delay;
                        }
                    }
                    Log.d("FestyventApplication", "Festyvent browser activating GPS in "+gps_start_delay+"ms.");

                    return gps_start_delay;
                }
            }
        }
        return NEVER;
    }

    /**
     * Returns how long beacons should keep running, where NOW means stop now. No user, no beacon
     * flag or missing dates all give NOW.
     */
    public static long delayUntilBeaconInactive() {
        ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

        if (user == null) {
            Log.d("FestyventApplication", "No user, so Beacons should be inactive now.");
            return NOW;
        } else {
            if (isSilverApp() && EventBus.getDefault().getStickyEvent(SingleEvent.class) != null) {
                SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
                if (!singleEvent.getBeaconsActive() || singleEvent.getOfficialStart() == null || singleEvent.getOfficialEnd() == null) {
                    Log.d("FestyventApplication", "Event says no beacons, or we're missing data data, so Beacons should be inactive now.");
                    return NOW; //So stop now
                }
                long now = System.currentTimeMillis();
                long beacon_stop_delay = delayUntilInactive(singleEvent.getOfficialStart().getTime(), singleEvent.getOfficialEnd().getTime(), now);
                Log.d("FestyventApplication", "Beacon service should shut down in ["+beacon_stop_delay+"]ms.");
                return beacon_stop_delay;
            } else {
                if (!isSilverApp() && user.getAttending() != null) {
                    // Collects the smallest non-zero stop delay. Events outside their window
                    // return NOW and never displace a real delay. For example, stop delays of 0, 2
                    // h and 1 h give 1 h.
                    long beacon_stop_delay = NOW;
                    long now = System.currentTimeMillis();
                    for (Events pe : user.getAttending()) {
                        if (pe.getOfficialStart() == null || pe.getOfficialEnd() == null)
                            continue;
                        long ev_stop_delay = delayUntilInactive(pe.getOfficialStart().getTime(), pe.getOfficialEnd().getTime(), now);
                            if (beacon_stop_delay == NOW) {
                                beacon_stop_delay = ev_stop_delay;
                            } else if (ev_stop_delay != NOW && beacon_stop_delay >= ev_stop_delay) {
                                //Keep the smallest non-zero delay
                                beacon_stop_delay = ev_stop_delay;
                            }
                    }
                    return beacon_stop_delay;
                }
            }
        }

        return NOW;
    }

    /**
     * Same computation as delayUntilBeaconInactive, but the silver branch checks the event's GPS
     * flag.
     */
    public static long delayUntilLocationInactive() {
        ServerUser user = EventBus.getDefault().getStickyEvent(ServerUser.class);

        if (user == null) {
            Log.d("FestyventApplication", "No user, so GPS should be inactive now.");
            return NOW;
        } else {
            if (isSilverApp() && EventBus.getDefault().getStickyEvent(SingleEvent.class) != null) {
                SingleEvent singleEvent = EventBus.getDefault().getStickyEvent(SingleEvent.class);
                if (!singleEvent.getGpsActive() || singleEvent.getOfficialStart() == null || singleEvent.getOfficialEnd() == null) {
                    Log.d("FestyventApplication", "Event says no GPS, or we're missing data data, so Beacons should be inactive now.");
                    return NOW; //So stop now
                }
                long now = System.currentTimeMillis();
                long beacon_stop_delay = delayUntilInactive(singleEvent.getOfficialStart().getTime(), singleEvent.getOfficialEnd().getTime(), now);
                Log.d("FestyventApplication", "GPS service should shut down in ["+beacon_stop_delay+"]ms.");
                return beacon_stop_delay;
            } else {
                if (!isSilverApp() && user.getAttending() != null) {
                    long beacon_stop_delay = NOW;
                    long now = System.currentTimeMillis();
                    for (Events pe : user.getAttending()) {
                        if (pe.getOfficialStart() == null || pe.getOfficialEnd() == null)
                            continue;
                        long ev_stop_delay = delayUntilInactive(pe.getOfficialStart().getTime(), pe.getOfficialEnd().getTime(), now);
                        if (beacon_stop_delay == NOW) {
                            beacon_stop_delay = ev_stop_delay;
                        } else if (ev_stop_delay != NOW && beacon_stop_delay >= ev_stop_delay) {
                            //Keep the smallest non-zero delay
                            beacon_stop_delay = ev_stop_delay;
                        }
                    }
                    return beacon_stop_delay;
                }
            }
        }

        return NOW;
    }

    /**
     * Before the window opens (start minus one day) the result is NOW. Otherwise it is end plus
     * one day minus now, clamped at 0. For example, an end 2 h away gives 26 h (93,600,000 ms). At
     * exactly start minus one day a delay is returned.
     */
    private static long delayUntilInactive(long start, long end, long now) {
        if (now < start-A_DAY)
            return NOW; //event not started yet, so inactive now
        long stop_delay = (end + A_DAY - now);
        if (stop_delay <0)
            stop_delay = NOW;
        return stop_delay;
    }

    /**
     * Every callback logs the activity name. Only resume and pause post bus events, which feed the
     * started and stopped counters.
     */
    private static final class MyActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {


        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.e("", "onActivityCreated:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("", "onActivityDestroyed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Counted by onEvent(ActivityPaused) as stopped; a later resume of another activity
            // restores the foreground state.
            EventBus.getDefault().post(new ActivityPaused());

            Log.e("", "onActivityPaused:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            EventBus.getDefault().post(new ActivityStarted());

            Log.e("", "onActivityResumed:" + activity.getLocalClassName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.e("", "onActivitySaveInstanceState:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.e("", "onActivityStarted:" + activity.getLocalClassName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e("", "onActivityStopped:" + activity.getLocalClassName());
        }
    }


    /**
     * Forces a font scale of 1 across the application
     */
    public static void adjustFontScale(Context context, Configuration configuration) {
        // Mutates the passed configuration only when its scale isn't 1. Setting scaledDensity
        // equal to density makes sp sizes match dp. For example, density 2.0 with scale 1.3 gives
        // 2.0 instead of 2.6.
        if (configuration.fontScale!=1) {
            configuration.fontScale = (float) 1;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }
}
