/*
 * Registers the device for Google Cloud Messaging and publishes the resulting registration id as a
 * sticky GCMRegistrationId event on EventBus. The constructor checks Google Play Services once,
 * reads the project number from resources and opens a preferences file. registrationProcedure
 * starts the background registration only if that check passed. The id is never returned;
 * subscribers get it from the sticky event, even if they register after it was posted.
 */
package com.evlemex.festyvent.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.evlemex.festyvent.R;
import com.evlemex.festyvent.tools.bus.GCMRegistrationId;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public class GCMRegistrationService {

    private final String TAG = getClass().getName();

    private String PROJECT_NUMBER;

    private boolean isDeviceSupported;
    Activity context;
    GoogleCloudMessaging gcm;
    private String regid;
    public static final String PROPERTY_REG_ID = "gcm_registration_id";
    private String regIdFromPrefs;
    private SharedPreferences prefs;

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * The support check runs here, once. A dialog or toast may appear as soon as the object is
     * built, and isDeviceSupported is not rechecked later.
     */
    public GCMRegistrationService(Activity context){
        this.PROJECT_NUMBER = context.getResources().getString(R.string.gcm_project_number);
        this.context = context;
        isDeviceSupported = checkPlayServices();
        prefs = getGCMPreferences(context);

        regIdFromPrefs = prefs.getString(PROPERTY_REG_ID, "");
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. Recoverable codes show the Play Services
     * error dialog, whose result returns to the activity's onActivityResult with
     * PLAY_SERVICES_RESOLUTION_REQUEST. Other codes show a toast.
     */
    private boolean checkPlayServices() {
        boolean isDeviceSupported = true;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Toast.makeText(context,
                        "This device is not supported with Google Play Services",
                        Toast.LENGTH_SHORT).show();
            }
            isDeviceSupported = false;
        }
        return isDeviceSupported;
    }

    /**
     * When the constructor's check failed, this only logs. Otherwise it returns at once while
     * registration continues on a background thread.
     */
    public void registrationProcedure(){
        if(isDeviceSupported){
            getRegId();
        }
        else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    private void getRegId(){
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // The instance is created on first use from the application context rather
                    // than the activity, then kept in the field for later calls.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context.getApplicationContext());
                    }
                    // register blocks on the network, which is why it runs in doInBackground. On
                    // IOException the event below is never posted, so no id is published for a
                    // failed attempt.
                    regid = gcm.register(PROJECT_NUMBER);
                    msg = "Device registered, registration ID=" + regid;
                    Log.i("GCM", msg);
                    GCMRegistrationId obj = new GCMRegistrationId();
                    obj.setRegistration_id(regid);
                    EventBus.getDefault().postSticky(obj);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                    Log.e(TAG, msg, ex);
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null,null,null);
    }

    /**
     * The file name is the simple class name of the given context, so each Activity class used to
     * build this service reads its own preferences file.
     */
    private SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(context.getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }

}
