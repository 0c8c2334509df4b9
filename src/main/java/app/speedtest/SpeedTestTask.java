/*
 * Runs SpeedTest.runMeasurement for the first Measurement argument on the AsyncTask background
 * thread. Then, in onPostExecute, it passes the null result to the callback when one was given.
 */
package app.speedtest;

import android.os.AsyncTask;

import app.util.Callback2;

final class SpeedTestTask extends AsyncTask<Measurement, Void, Void> {

    final Callback2<Void> callback;

    SpeedTestTask(Callback2<Void> callback) {
        this.callback = callback;
    }

    /**
     * Arguments after the first are ignored.
     */
    protected Void doMeasurement(Measurement... params) {
        SpeedTest.runMeasurement(params[0]);
        return null;
    }

    protected void deliverResult(Void results) {
        if (callback != null) {
            callback.onResult(results);
        }
    }

    @Override
    protected Void doInBackground(Measurement... params) {
        return doMeasurement(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);
    }

}
