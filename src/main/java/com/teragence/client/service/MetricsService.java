/*
 * A background service whose start command is routed by the intent's data string, with no data
 * meaning a plain start. Registration and config fetch are both asynchronous, so on first use the
 * measurement starts inside the config callback, which itself is reached from the registration
 * callback. The stored device id is the state all paths share: the plain start reads it to skip
 * registration, and the deadzone path reads it with a default of 0 when none is stored yet.
 * Counter updates only touch the preferences and never start a measurement.
 */
package com.teragence.client.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.UUID;

import app.speedtest.Measurement;
import app.speedtest.SpeedTest;
import app.speedtest.data.DeadzoneList;
import app.speedtest.data.DeadzoneReport;
import app.speedtest.data.DeviceInfo;
import app.speedtest.data.DeviceRecord;
import app.speedtest.data.GeoLocation;
import app.speedtest.data.NetworkRecord;
import app.speedtest.data.RegistrationResult;
import app.speedtest.data.ResultRecord;
import app.speedtest.data.ServiceClient;
import app.speedtest.data.TestConfig;
import app.util.Callback2;
import app.util.DataCount;
import app.util.Log2;

/**
 * Drives the speed test. A plain start registers the device once (its id kept in the
 * preferences), gets the test config and runs one measurement. SpeedTest's intents come back
 * here: "transmitted" and "received" add their "datacount" to the totals in the preferences,
 * "deadzone" reports the place and network it carries.
 */
public class MetricsService extends Service {

    private static final String TAG = MetricsService.class.getName();
    /**
     * Package-visible, so code in the same package can open the same preferences file and read the
     * same id key.
     */
    static final String PREFS = "speedtest";
    static final String DEVICE_ID = "device_id";
    private static final String OWNER_KEY = "YOUR_ACCESS_KEY";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with no data, is handled as a plain start.
        String kind = intent == null || intent.getData() == null ? null : intent.getData().toString();
        if (kind == null) {
            start();
        } else if (kind.equals("transmitted") || kind.equals("received")) {
            DataCount count = DataCount.parse(intent.getStringExtra("datacount"));
            SharedPreferences prefs = prefs();
            // Keys come from the command name, e.g. "transmitted" updates transmitted_count and
            // transmitted_bytes; each call adds to the stored value (0 when absent), so counts of
            // 3 and then 5 leave 8.
            prefs.edit()
                    .putLong(kind + "_count", prefs.getLong(kind + "_count", 0) + count.count)
                    .putLong(kind + "_bytes", prefs.getLong(kind + "_bytes", 0) + count.bytes)
                    .apply();
        } else if (kind.equals("deadzone")) {
            ResultRecord record = new ResultRecord();
            record.Date = new Date();
            record.LocationStatus = intent.getParcelableExtra("deadzone_locationstatus");
            record.NetworkStatus = intent.getParcelableExtra("deadzone_networkstatus");
            DeadzoneReport report = new DeadzoneReport();
            // 0 when no registration has stored an id yet.
            report.deviceId = prefs().getLong(DEVICE_ID, 0);
            report.ownerKey = OWNER_KEY;
            report.deadzones = new DeadzoneList();
            report.deadzones.deadzones.add(record);
            // No callback is passed, so the outcome of the report is not observed here.
            ServiceClient.reportDeadzonesAsync(report, null);
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service to
        // repeat this command.
        return START_NOT_STICKY;
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void start() {
        final SharedPreferences prefs = prefs();
        // Presence of the key, not its value, decides whether registration already happened, so a
        // stored id of 0 still skips it.
        if (prefs.contains(DEVICE_ID)) {
            measure(prefs.getLong(DEVICE_ID, 0));
            return;
        }
        DeviceInfo info = new DeviceInfo();
        // A new random id is made on every registration attempt; only the server's deviceId is
        // kept, so after a failure the next start sends a different one.
        info.persistentId = UUID.randomUUID();
        info.apiLevel = Build.VERSION.SDK_INT;
        info.manufacturer = Build.MANUFACTURER;
        info.model = Build.MODEL;
        info.operatingSystem = "Android " + Build.VERSION.RELEASE;
        info.product = Build.PRODUCT;
        info.serviceVersion = "1.0";
        ServiceClient.registerDeviceAsync(info, new Callback2<RegistrationResult>() {
            @Override
            public void onResult(RegistrationResult result) {
                // Nothing is stored on failure, so the next plain start registers again.
                if (result == null) {
                    Log2.error(TAG, "Device registration failed");
                    return;
                }
                // Stored before measuring, so later starts go straight to measure and deadzone
                // reports carry this id.
                prefs.edit().putLong(DEVICE_ID, result.deviceId).apply();
                measure(result.deviceId);
            }
        });
    }

    private void measure(final long deviceId) {
        DeviceRecord device = new DeviceRecord();
        device.deviceId = deviceId;
        ServiceClient.getTestConfigAsync(device, new Callback2<TestConfig>() {
            @Override
            public void onResult(TestConfig config) {
                // No config means no measurement for this start.
                if (config == null) {
                    Log2.error(TAG, "No test config");
                    return;
                }
                Measurement measurement = new Measurement();
                measurement.context = getApplicationContext();
                measurement.config = config;
                measurement.deviceId = deviceId;
                // Location and network are sampled when the config arrives, not when the start
                // command came in.
                measurement.locationStatus = location();
                measurement.networkStatus = network();
                measurement.downloadEnabled = true;
                measurement.useAllNetworks = true;
                // No callback is passed; the test's results are not handled in this method.
                SpeedTest.startAsync(measurement, null);
            }
        });
    }

    /**
     * The last known GPS or else network fix; zeros when there is none.
     */
    private GeoLocation location() {
        GeoLocation location = new GeoLocation();
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without location permission the lookup throws SecurityException, and the default
        // GeoLocation is returned.
        try {
            Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // GPS fix first; the network provider is asked only when GPS has no last fix.
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                location.Lat = last.getLatitude();
                location.Long = last.getLongitude();
                location.Accuracy = last.getAccuracy();
            }
        } catch (SecurityException e) {
            Log2.error(TAG, "No location permission", e);
        }
        return location;
    }

    private NetworkRecord network() {
        NetworkRecord network = new NetworkRecord();
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        NetworkInfo active = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        network.Network = tm.getNetworkOperatorName();
        network.Cell = tm.getNetworkOperator();
        // "NONE" when there is no active connection, otherwise the type name the system reports
        // for it.
        network.NetworkType = active == null ? "NONE" : active.getTypeName();
        return network;
    }

}
