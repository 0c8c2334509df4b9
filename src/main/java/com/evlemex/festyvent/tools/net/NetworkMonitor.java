package com.evlemex.festyvent.tools.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evlemex.festyvent.tools.bus.NetworkStatus;
import com.evlemex.festyvent.tools.bus.NetworkStatusChange;

import de.greenrobot.event.EventBus;

/**
 * Posts connectivity changes on EventBus. NetworkStatus is sticky so it can be read later, and
 * NetworkStatusChange is a one-off notification.
 */
public class NetworkMonitor extends BroadcastReceiver{
	
	/**
	 * Static so the last known state is shared by every receiver instance and by direct calls.
	 */
	static boolean isConnected = false;
	static int lastType = -1;
    @Override
    public void onReceive(final Context context, final Intent intent) {
       updateNetworkInfo(context);
    }


	public static void updateNetworkInfo(Context context) {
		 ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		 NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		 Log.d("NetworkMonitor", "received network monitor update");
		 // Events fire when the device goes from connected to disconnected or back, and when
		 // it moves from one network type to another, so the sticky NetworkStatus holds the
		 // current type.
		 if (activeNetwork!=null && (!isConnected || activeNetwork.getType()!=lastType)) {
			 isConnected = true;
			 lastType = activeNetwork.getType();
			 EventBus.getDefault().postSticky(new NetworkStatus(activeNetwork.getType()));
			 EventBus.getDefault().post(new NetworkStatusChange());
		 } else if (activeNetwork==null && isConnected) {
			 isConnected = false;
			 // -1 marks "no active network".
			 EventBus.getDefault().postSticky(new NetworkStatus(-1));
			 EventBus.getDefault().post(new NetworkStatusChange());
		 }
	}
}
