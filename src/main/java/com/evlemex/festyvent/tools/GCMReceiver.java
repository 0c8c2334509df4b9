/*
 * Handles incoming cloud messages by logging each extra and handing the intent to LocationService
 * through startWakefulService, which holds a wake lock while the service starts. When the message
 * carries an "e" or "p" extra, it also posts a GCMMsgObject on the default EventBus. That object
 * holds both ids, the "alert" text and the original intent.
 */
package com.evlemex.festyvent.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.evlemex.festyvent.tools.bus.GCMMsgObject;
import com.evlemex.festyvent.tools.serv.LocationService;

import de.greenrobot.event.EventBus;

public class GCMReceiver extends WakefulBroadcastReceiver {
	private final String TAG = getClass().getSimpleName().toUpperCase();
	private String content = "";
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		Bundle extras = intent.getExtras();

		Log.d(TAG, "Received broadcast message");

		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			Log.d(TAG, "MESSAGE FROM THE CLOUD RECEIVED : " + String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
		}
		ComponentName comp = new ComponentName(context.getPackageName(), LocationService.class.getName());
		// setComponent changes the received intent in place, so the intent stored in the message
		// below also targets LocationService.
		startWakefulService(context, (intent.setComponent(comp)));

		// A result code only goes back to the sender for an ordered broadcast.
		if (isOrderedBroadcast()) {
			setResultCode(Activity.RESULT_OK);
		}
		// The test passes whenever either extra is present, even if its value is empty.
		if ((extras.getString("e") != null && extras.getString("e").length() >= 0) || (extras.getString("p") != null && extras.getString("p").length() >= 0)) {
			// A missing "alert" extra gives an empty message.
			content = extras.getString("alert", "");

			GCMMsgObject msg = new GCMMsgObject();
			msg.setuId(extras.getString("e"));
			msg.setProgrammeUid(extras.getString("p"));
			msg.setMsg(content);
			msg.setOriginalIntent(intent);
			EventBus.getDefault().post(msg);
		}
	}

	
}
