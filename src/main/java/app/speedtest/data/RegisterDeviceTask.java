/*
 * Calls ServiceClient.registerDevice with the first DeviceInfo on a background thread.
 * onPostExecute delivers the RegistrationResult, or null when registration failed, to the
 * callback.
 */
package app.speedtest.data;

import android.os.AsyncTask;
import app.util.Callback2;

final class RegisterDeviceTask extends AsyncTask<DeviceInfo, Void, RegistrationResult> {
    final Callback2<RegistrationResult> callback;

    RegisterDeviceTask(Callback2<RegistrationResult> callback) {
        this.callback = callback;
    }

    @Override
    protected RegistrationResult doInBackground(DeviceInfo... params) {
        return ServiceClient.registerDevice(params[0]);
    }

    @Override
    protected void onPostExecute(RegistrationResult result) {
        callback.onResult(result);
    }
}
