/*
 * Sends one DeadzoneReport through ServiceClient.reportDeadzones in the background and passes the
 * Boolean outcome to the callback. The callback may be null, in which case the outcome is dropped.
 */
package app.speedtest.data;

import android.os.AsyncTask;
import app.util.Callback2;

final class ReportDeadzonesTask extends AsyncTask<DeadzoneReport, Void, Boolean> {
    final Callback2<Boolean> callback;

    ReportDeadzonesTask(Callback2<Boolean> callback) {
        this.callback = callback;
    }
    @Override
    protected Boolean doInBackground(DeadzoneReport... params) {
        return ServiceClient.reportDeadzones(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(callback != null) {
            callback.onResult(result);
        }
    }
}
