/*
 * Wraps an Android connectivity network type and answers whether any connection exists and whether
 * that connection is Wi-Fi.
 */
package com.evlemex.festyvent.tools.bus;

import android.net.ConnectivityManager;
import android.util.Log;

public class NetworkStatus {

    int networkType;

    public NetworkStatus(int networkType) {
        this.networkType=networkType;
    }

    /**
     * Any network type counts as connected (TYPE_MOBILE is 0); -1 means none.
     */
    public boolean hasConnection() {
        return networkType >= 0;
    }

    /**
     * Logs both values on each call before comparing against ConnectivityManager.TYPE_WIFI; any
     * other type, including mobile, gives false.
     */
    public boolean isWifi() {
        Log.d("NetowrkDebu",
                "Comparing wifi: " + networkType + " " + ConnectivityManager.TYPE_WIFI);
        return networkType == ConnectivityManager.TYPE_WIFI;
    }
}
