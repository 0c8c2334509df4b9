/*
 * Runs ServiceClient.getTestConfig for the first DeviceRecord on a background thread and ignores
 * any extra params. onPostExecute hands the result, null on failure, to the callback.
 */
package app.speedtest.data;

import android.os.AsyncTask;
import app.util.Callback2;

final class GetTestConfigTask extends AsyncTask<DeviceRecord, Void, TestConfig> {
    final Callback2<TestConfig> callback;

    GetTestConfigTask(Callback2<TestConfig> callback) {
        this.callback = callback;
    }

    @Override
    protected TestConfig doInBackground(DeviceRecord... params) {
        return ServiceClient.getTestConfig(params[0]);
    }

    @Override
    protected void onPostExecute(TestConfig result) {
        callback.onResult(result);
    }
}
