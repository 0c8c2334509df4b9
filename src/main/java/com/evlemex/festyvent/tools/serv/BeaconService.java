/*
 * Runs Bluetooth beacon scanning in a sticky background service and turns the application's time
 * window into start and stop actions. startThings compares FestyventApplication's delay values
 * with the static beaconRunning flag. It then starts scanning, stops it, or sets an alarm that
 * restarts this service, whose onStartCommand calls startThings again. Scanning can begin only
 * after the BeaconManager bind completes in onBeaconServiceConnect. From then on, entering the
 * region starts ranging, and each ranged beacon within the configured distance is posted as
 * BeaconSeen. User and festival events on the EventBus re-run the decision, logout stops scanning,
 * and a ReentrantLock serialises the start and stop paths.
 */
package com.evlemex.festyvent.tools.serv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.R;
import com.evlemex.festyvent.model.event.SingleEvent;
import com.evlemex.festyvent.model.user.ServerUser;
import com.evlemex.festyvent.tools.bus.BeaconSeen;
import com.evlemex.festyvent.tools.bus.EnableBluetooth;
import com.evlemex.festyvent.tools.bus.UserLogout;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class BeaconService extends Service implements BeaconConsumer {

	public static final String TAG = "BeaconService";
	
	private BeaconManager beaconManager;
	/**
	 * Static, so the running state outlives a single service instance within the process;
	 * startThings branches on it.
	 */
	private static boolean beaconRunning = false;
    /**
     * Set in onBeaconServiceConnect and cleared in onDestroy; startBeaconService does nothing
     * until it is true.
     */
    private static boolean beaconManagerConnected = false;
    private BackgroundPowerSaver backgroundPowerSaver;
	Region beaconRegion;
	AlarmManager alarmMgr;
	/**
	 * The alarm PendingIntent last built by scheduleServiceCall, kept so that startThings can
	 * cancel it.
	 */
	PendingIntent callMe;

	/**
	 * Guards the check-and-set of beaconRunning, because the onEventAsync handlers call
	 * startThings and stopBeaconManager from background threads.
	 */
	private final ReentrantLock lock = new ReentrantLock();

	private static final long TWO_MINUTES = 2 * 60 * 1000L; // Milliseconds
	private static final int FIVE_MINUTES = 5 * 60 * 1000; // Milliseconds

	public BeaconService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		alarmMgr = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // A non-null reason leaves beaconManager null. No bind happens, so onBeaconServiceConnect
        // never runs and scanning never starts on this device.
        final String incompatibleReason = getIncompatibilityReason(this);
        if (incompatibleReason == null) {
            beaconManager = BeaconManager.getInstanceForApplication(this);
            // The parser is added before bind so that it is in place by the time scanning begins.
            beaconManager.getBeaconParsers().add(new BeaconParser()
                    .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
            beaconManager.bind(this);
        }
        // registerSticky delivers any already-posted sticky ServerUser or SingleEvent at once, so
        // startThings may run on an async thread right here.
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
		Log.d(TAG, "Starting beacon service");
		
		startThings();
		return Service.START_STICKY;
	}
	
	/**
	 * Each call builds the same service intent with request code 0, so the PendingIntent matches
	 * and a new alarm replaces the previous one. When the alarm fires, the system calls
	 * onStartCommand, which re-runs startThings.
	 */
	private void scheduleServiceCall(long delay) {
		Intent myIntent = new Intent(this, BeaconService.class);
	    callMe = PendingIntent.getService(this, 0, myIntent,
	        PendingIntent.FLAG_UPDATE_CURRENT);
	    try {
		    // From API 19 set() may be deferred, so setExact keeps the start or stop at the
		    // computed time. The elapsed-realtime wakeup clock ignores wall-clock changes and
		    // wakes the device.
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
		// Unregistering first keeps bus events from restarting scanning while the service tears
		// down.
		EventBus.getDefault().unregister(this);
		stopBeaconManager();
		if (beaconManager != null) {
			beaconManager.unbind(this);
			beaconManagerConnected = false;
		}
		super.onDestroy();
	}
	
	public void onEventAsync(ServerUser su) {
		startThings();
	}

	public void onEventAsync(SingleEvent selectedFestival) {
		startThings();
	}

	public void onEventAsync(UserLogout ul) {
		stopBeaconManager();
	}
	
	/**
	 * When not running, a delayUntilBeaconsActive of 0 starts scanning now. A positive value such
	 * as 60000 sets an alarm one minute out, and a negative value cancels any pending alarm
	 * without scheduling. When running, delayUntilBeaconInactive is used the same way to stop,
	 * except that a negative value does nothing.
	 */
	private void startThings() {
		long delay = FestyventApplication.delayUntilBeaconsActive();
		if (!beaconRunning) {
			if (delay == 0) {
				Log.d(TAG, "Starting beacon scanning now if not running");
				startBeaconService();
			} else if (delay > 0){
				Log.d(TAG, "Scheduling beacon scanning to begin in "+delay+"ms.");
				scheduleServiceCall(delay);
			} else {
				Log.d(TAG, "Not starting or scheduling beacon scanning.");
				if (callMe!=null)
					alarmMgr.cancel(callMe);
			}
		} else {
			long inactiveDelay = FestyventApplication.delayUntilBeaconInactive();
			if (inactiveDelay == 0) {
				Log.d(TAG, "Stopping beacon scanning now if running");
				stopBeaconManager();
			} else if (inactiveDelay > 0) {
				Log.d(TAG, "Scheduling beacon scanning to stop in "+inactiveDelay+"ms.");
				scheduleServiceCall(inactiveDelay);
			}
		}
	}

	/** 
	 * Starts searching for a beacon in the beacon region.
	 */
	private void startBeaconService() {
        // If the bind has not completed, this call is dropped; onBeaconServiceConnect calls
        // startThings again once it does.
        if (beaconManagerConnected){
            lock.lock();
            try {
                // Checked again under the lock, because another thread may have started scanning
                // since startThings read the flag.
                if (!beaconRunning) {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Only posts EnableBluetooth and does not enable the adapter itself; setup
                    // continues either way.
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        EventBus.getDefault().post(new EnableBluetooth());
                    }
                    Log.d(TAG, "Starting beacon scanning now.");
                    // The two null identifiers act as wildcards, so the region matches any beacon
                    // carrying the UUID from resources.
                    beaconRegion = new Region("com.evlemex.festyvent.beacon", Identifier.parse(getResources().getString(R.string.beacon_uuid)), null, null);
                    beaconManager.startMonitoringBeaconsInRegion(beaconRegion);
                    long inactiveDelay = FestyventApplication.delayUntilBeaconInactive();
                    if (inactiveDelay > 0) {
                        Log.d(TAG, "Scheduling beacon scan stop in "+inactiveDelay+"ms");
                        scheduleServiceCall(inactiveDelay);
                    }
                    // In background mode the manager scans for 10 seconds every 60 seconds.
                    beaconManager.setBackgroundBetweenScanPeriod(60000);
                    beaconManager.setBackgroundScanPeriod(10000);
                    beaconManager.setBackgroundMode(true);
                    // Reached only after startMonitoringBeaconsInRegion succeeds. A
                    // RemoteException leaves beaconRunning false, so a later startThings can
                    // retry.
                    beaconRunning = true;
                }
            } catch (RemoteException e) {
                // Give up on this attempt.
            } finally {
                lock.unlock();
            }
        } else {
            Log.d(TAG, "Beacon Manager not connected.");
        }
	}

    private String getIncompatibilityReason(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return "requires Android 4.3";
        } else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return "requires Bluetooth LE";
        }
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {
        beaconManagerConnected = true;
        // Monitoring reports only region entry and exit. Distances come from ranging, which these
        // callbacks keep running only while inside the region.
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                try {
                	Log.d(TAG, "Did enter region");
                    beaconManager.startRangingBeaconsInRegion(region);
                } catch (RemoteException e) { }
            }

            @Override
            public void didExitRegion(Region region) {
                try {
                	Log.d(TAG, "Did exit region");
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) { }
            }

			@Override
			public void didDetermineStateForRegion(int arg0, Region arg1) {
				
			}
        });
        beaconManager.setRangeNotifier(new RangeNotifier() {
			@Override
			public void didRangeBeaconsInRegion(Collection<Beacon> beacons,
					Region region) {
				Iterator<Beacon> beaciter = beacons.iterator();
				// Broadcast the beacon if no max distance is set,
				// or if its distance is valid and below that maximum.
				
				TypedValue outValue = new TypedValue();
		        // The maximum distance is read from resources again on every ranging callback.
		        getResources().getValue(R.dimen.beaconMaxDistance, outValue, true);
		        float beaconMaxDistance = outValue.getFloat();
		        
				while (beaciter.hasNext()) {
					Beacon bec = beaciter.next();
					Log.d(TAG, "Ranging region: "+bec.getDistance());
					// With a maximum of 5.0, a beacon at 3.2 is posted, one at 7.0 is not, and a
					// non-positive distance is skipped. A maximum of 0 or less posts every beacon.
					if ((beaconMaxDistance<=0.0) || ((bec.getDistance() > 0.0) && (bec.getDistance() < beaconMaxDistance)))
					{
						// BeaconSeen carries the first identifier as a UUID string and the second
						// and third identifiers as ints.
						EventBus.getDefault().post(new BeaconSeen(bec.getId1().toUuidString(), bec.getId2().toInt(), bec.getId3().toInt()));
					}
				}
			}
        });
        // Starting from here covers startThings calls that were dropped while the manager was
        // still binding.
        startThings();
    }

	/**
	 * Stop searching for beacons.
	 */
	public void stopBeaconManager() {
		lock.lock();
		try{
	        Log.d(TAG, "Stopping Beacon Manager");
			// Stops ranging as well as monitoring, because ranging stays active if the region was
			// entered and never exited.
			if (beaconRunning) {
				if (beaconManager!=null) {
		            beaconManager.stopRangingBeaconsInRegion(beaconRegion);
		            beaconManager.stopMonitoringBeaconsInRegion(beaconRegion);
				}
				// If either stop call throws RemoteException, control jumps to the catch, leaving
				// beaconRunning true and scheduling nothing.
				beaconRunning=false;
			}

			// Runs whether or not scanning was running, so any stop, including one from logout,
			// sets the next start alarm when the active window lies ahead.
			long activeDelay = FestyventApplication.delayUntilBeaconsActive();
			if (activeDelay > 0) {
				Log.d(TAG, "Scheduling beacon scan start in "+activeDelay+"ms");
				scheduleServiceCall(activeDelay);
			}
		} catch (RemoteException e) {
		} finally {
			lock.unlock();
		}
	}
}
