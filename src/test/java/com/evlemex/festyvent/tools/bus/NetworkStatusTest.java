/*
 * NetworkStatus built from a ConnectivityManager network type reports a connection for mobile and
 * Wi-Fi, and none for -1.
 */
package com.evlemex.festyvent.tools.bus;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import org.junit.Test;

public class NetworkStatusTest {

    @Test
    public void mobileAndWifiCountAsConnectedAndNoneDoesNot() {
        assertTrue(new NetworkStatus(ConnectivityManager.TYPE_MOBILE).hasConnection());
        assertTrue(new NetworkStatus(ConnectivityManager.TYPE_WIFI).hasConnection());
        assertFalse(new NetworkStatus(-1).hasConnection());
    }
}
