/*
 * Keeps fused location updates running from a sticky background service during the time window
 * given by FestyventApplication. A GoogleApiClient connects in onCreate, and updates start only
 * once it is connected; each fix is broadcast through pi to LocationReceiver. startThings compares
 * the active and inactive delays with the static locationRunning flag. It then starts updates,
 * stops them, or sets an alarm that restarts this service so startThings runs again. User and
 * festival events re-run that decision, logout stops updates, and a ReentrantLock surrounds the
 * running flag and the alarm.
 */
package com.evlemex.festyvent.tools.serv;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.UserLogout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import de.greenrobot.event.EventBus;

import java.util.concurrent.locks.ReentrantLock;

public class LocationService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener  {

	public static final String TAG = "LocationService";
	
	/**
	 * Static, so it is shared across service instances in the process; startThings and
	 * stopLocationServices branch on it.
	 */
	private static boolean locationRunning = false;
	GoogleApiClient locationclient = null;
	/**
	 * The broadcast target of the location request; stopLocationServices passes this same
	 * PendingIntent to remove the updates.
	 */
	PendingIntent pi;
	AlarmManager alarmMgr;
	PendingIntent callMe;
	private final ReentrantLock lock = new ReentrantLock();

	private static final long TWO_MINUTES = 2 * 60 * 1000L; // Milliseconds
	private static final int FIVE_MINUTES = 5 * 60 * 1000; // Milliseconds

	public LocationService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		alarmMgr = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);

		Intent myIntent = new Intent(this, LocationReceiver.class);
		// FLAG_CANCEL_CURRENT discards any existing matching PendingIntent and makes a new one
		// each time the service is created.
		pi = PendingIntent.getBroadcast(getApplicationContext(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
 
        final int resp = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);

        // When Google Play services is unavailable, the client stays null. startLocationServices
        // then never requests updates, and onDestroy skips the disconnect.
        if ((locationclient == null) && (resp == ConnectionResult.SUCCESS)) {
			locationclient = new GoogleApiClient.Builder(this)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
					.build();
			// connect() returns before the connection is ready; onConnected runs later and is the
			// first point at which updates can begin.
			locationclient.connect();
         } else {
			Log.i("LocationReceiver","loc client Google Play Service Error");
		}

        EventBus.getDefault().registerSticky(this);
	}

	/**
	 * The OnCreate is always called BEFORE the onStartCommand.
	 * That is because the onStartCommand handles the event
	 * when a service is started multiple times.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Let it continue running until it is stopped.
		Log.d(TAG, "Starting location service");
		
		startThings();
		return Service.START_STICKY;
	}
	
	/**
	 * Each call builds the same PendingIntent (same intent, request code 0), so a new alarm
	 * replaces the old one. When it fires, onStartCommand re-runs startThings.
	 */
	private void scheduleServiceCall(long delay) {
		Intent myIntent = new Intent(this, LocationService.class);
	    callMe = PendingIntent.getService(this, 0, myIntent,
	        PendingIntent.FLAG_UPDATE_CURRENT);
	    try {
		    if (Build.VERSION.SDK_INT >= 19) {
		        alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, callMe);
		    } else {
		        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, callMe);
		    }
	    } catch (SecurityException se) {
	    	Log.e(TAG, "Too many alarms, must cancel them all");
	    	alarmMgr.cancel(callMe);
	    }
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		stopLocationServices();
		if (locationclient != null)
			locationclient.disconnect();
		super.onDestroy();
	}
	
	@Override
	public void onConnected(Bundle connectionHint) {
		// Starts only if the window is open right now; a window that opens later is left to alarms
		// set by startThings.
		long delay = FestyventApplication.delayUntilLocationActive();
		if (delay == 0)
			startLocationServices();
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
	
	public void onEventAsync(ServerUser su) {
		startThings();
	}

	public void onEventAsync(SingleEvent selectedFestival) {
		startThings();
	}

	public void onEventAsync(UserLogout ul) {
		stopLocationServices();
	}
	
	/**
	 * When not running, a delay of 0 starts updates now. A positive delay such as 300000 sets an
	 * alarm five minutes out, and a negative delay cancels the pending alarm. When running,
	 * delayUntilLocationInactive decides in the same way whether to stop now or set a stop alarm.
	 */
	private void startThings() {
		long delay = FestyventApplication.delayUntilLocationActive();
		if (!locationRunning) {
			if (delay == 0) {
				Log.d(TAG, "Starting Location scanning if not running.");
				startLocationServices();
			} else if (delay > 0){
				Log.d(TAG, "Scheduling Location scanning to start in "+delay+"ms.");
				lock.lock();
				scheduleServiceCall(delay);
				lock.unlock();
			} else {
				Log.d(TAG, "Not starting or scheduling Location scanning.");
				lock.lock();
				if (callMe!=null)
					alarmMgr.cancel(callMe);
				lock.unlock();
			}
		} else {
			long inactiveDelay = FestyventApplication.delayUntilLocationInactive();
			if (inactiveDelay == 0) {
				Log.d(TAG, "Stopping Location scanning if running.");
				stopLocationServices();
			} else if (inactiveDelay > 0) {
				Log.d(TAG, "Scheduling Location scanning to stop in "+inactiveDelay+"ms.");
				lock.lock();
				scheduleServiceCall(inactiveDelay);
				lock.unlock();
			}
		}
	}

	/** 
	 * Start the location service
	 */
	private void startLocationServices() {
		
		// Without the fine location permission, the call returns without requesting updates or
		// changing locationRunning.
		if ((ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
			{

				lock.lock();
				try {
				// The flag and connection are checked under the lock, so concurrent async event
				// handlers cannot request updates twice.
				if (!locationRunning && locationclient!=null && locationclient.isConnected()) {
					Log.i(TAG, "Starting Location scanning");
					 LocationRequest locationrequest = LocationRequest.create();
					 locationrequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
					 // FIVE_MINUTES is 300000 ms and is used as both the normal and the fastest
					 // interval, so fixes arrive at most once every five minutes.
					 locationrequest.setFastestInterval(FIVE_MINUTES);			
					 locationrequest.setInterval(FIVE_MINUTES);			

					 LocationServices.FusedLocationApi.requestLocationUpdates(
							 locationclient, locationrequest, pi);
					 locationRunning = true;
					long inactiveDelay = 
							FestyventApplication.delayUntilLocationInactive();
					if (inactiveDelay > 0) {
						Log.d(TAG, "Scheduling location scanning stop in "
								+ inactiveDelay + "ms.");
						scheduleServiceCall(inactiveDelay);
						
					}
				}} finally {
					lock.unlock();
				}
			}
		}
	}
	
	private void stopLocationServices() {
		lock.lock();
	    try {
		// Unlike BeaconService, this sets the next start alarm only when updates were running.
		if (locationRunning)
		{
			Log.d(TAG, "Stopping Location Updates");

			// Removal must use the same pi that the request was made with.
			LocationServices.FusedLocationApi.removeLocationUpdates(locationclient,pi);

			locationRunning=false;

			long activeDelay = FestyventApplication.delayUntilLocationActive();
			if (activeDelay > 0) {
				Log.d(TAG, "Scheduling location scanning start in "+activeDelay+"ms.");
				scheduleServiceCall(activeDelay);
			}
		}
	    } finally {
	        lock.unlock();
	    }

		
	}
}
