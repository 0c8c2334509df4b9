/*
 * Receives the location fixes that LocationService's fused location request broadcasts to it. Each
 * fix is republished on the EventBus as a sticky LocationWrapper, and fixes outside the window
 * given by FestyventApplication.delayUntilLocationActive are ignored.
 */
package com.evlemex.festyvent.tools.serv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.evlemex.festyvent.FestyventApplication;
import com.evlemex.festyvent.model.location.LocationWrapper;
import com.evlemex.festyvent.tools.bus.UpdateAdInformation;

import de.greenrobot.event.EventBus;

import java.util.Date;

public class LocationReceiver extends BroadcastReceiver  {

	SharedPreferences prefs = null;
		
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("LocationReceiver", "in location rec");
		
		String key = "com.google.android.location.LOCATION";
		long delay = FestyventApplication.delayUntilLocationActive(); 
		// Only a delay of exactly 0 means the window is open; any other value drops the fix.
		if (delay==0) {
	      Location location = (Location) intent.getParcelableExtra(key);
	      
	      updateWithNewLocation(location);
		}
   }
		
	private void updateWithNewLocation(Location loc) {
	    // A missing extra yields null, and then nothing is posted.
	    if (loc != null) {
	      double lat = loc.getLatitude();
	      double lng = loc.getLongitude();
	      LocationWrapper letsee = new LocationWrapper(loc.getLongitude(), loc.getLatitude(), new Date()); 

	      // The previous sticky value is read before the new one is posted. A null here therefore
	      // means this is the first fix, which also triggers a single UpdateAdInformation.
	      LocationWrapper lw = EventBus.getDefault().getStickyEvent(LocationWrapper.class);
	      EventBus.getDefault().postSticky(letsee);
	      if (lw == null) {
	    	 EventBus.getDefault().post(new UpdateAdInformation()); 
	      }
	    } 
	 }
}
