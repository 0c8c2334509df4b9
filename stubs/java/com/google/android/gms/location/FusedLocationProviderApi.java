// Stand-in for Google Play services' fused location provider: the last location and the updates
// come from the host's android.location.LocationManager (GPS provider), so a run sets a position
// there (e.g. Robolectric's ShadowLocationManager.simulateLocation with a "gps" Location).
// Updates for a PendingIntent carry the Location under the extra key the fused provider uses.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    /**
     * Private here, while the real API offers this key as the public constant
     * KEY_LOCATION_CHANGED.
     */
    private static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";
    private static final String PROVIDER = LocationManager.GPS_PROVIDER;

    /** The host listener registered for each LocationListener or PendingIntent. */
    private final Map<Object, android.location.LocationListener> requests = new HashMap<>();

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLastLocation(GoogleApiClient client) {
        return manager(client).getLastKnownLocation(PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        request(client, request, listener, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }

    public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final PendingIntent intent) {
        request(client, request, intent, new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    intent.send(client.getContext(), 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    removeLocationUpdates(client, intent);
                }
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        remove(client, listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, PendingIntent intent) {
        remove(client, intent);
    }

    /**
     * Nothing checks that the client is connected, and no PendingResult is returned, unlike the
     * real API.
     */
    private synchronized void request(GoogleApiClient client, LocationRequest request, Object key,
                                      android.location.LocationListener hostListener) {
        remove(client, key);
        requests.put(key, hostListener);
        manager(client).requestLocationUpdates(PROVIDER, request.fastestInterval, 0, hostListener, Looper.getMainLooper());
    }

    private synchronized void remove(GoogleApiClient client, Object key) {
        android.location.LocationListener hostListener = requests.remove(key);
        if (hostListener != null) {
            manager(client).removeUpdates(hostListener);
        }
    }
}
