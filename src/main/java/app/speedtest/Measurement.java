package app.speedtest;

import android.content.Context;

import app.speedtest.data.GeoLocation;
import app.speedtest.data.NetworkRecord;
import app.speedtest.data.TestConfig;

/**
 * What one measurement round needs: the config from the service, the registered device and where
 * and on which network the device is.
 */
public class Measurement {

    public Context context;
    public TestConfig config;
    public long deviceId;
    public GeoLocation locationStatus;
    public NetworkRecord networkStatus;
    public boolean downloadEnabled;
    public boolean useAllNetworks;

}
