// Stand-in for Google Play services (the phone's Play services app, which no machine here has): fused location served from Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Locations come straight from the enabled LocationManager providers rather than from the fused
 * provider of Play services, and the update calls return nothing where the real ones return a
 * PendingResult.
 */
public class LocationServices {
    public static final Object API = "LocationServices.API";
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> forwards = new HashMap<>();

        private static LocationManager manager(GoogleApiClient client) {
            if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        // The newest of the enabled providers' last known locations, or null.
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager lm = manager(client);
            Location best = null;
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
            return best;
        }

        // High accuracy listens to every enabled provider, other priorities leave GPS out.
        // Fixes closer together than the fastest interval are dropped.
        public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
            LocationManager lm = manager(client);
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                private long last = Long.MIN_VALUE / 2;

                @Override
                public void onLocationChanged(Location location) {
                    if (location.getTime() - last < request.fastestInterval) return;
                    last = location.getTime();
                    listener.onLocationChanged(location);
                }
            };
            forwards.put(listener, forward);
            for (String provider : lm.getProviders(true)) {
                if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY || !LocationManager.GPS_PROVIDER.equals(provider)) {
                    // Callbacks always run on the main looper here; the real call uses the calling
                    // thread's looper.
                    lm.requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
                }
            }
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = forwards.remove(listener);
            if (forward != null) manager(client).removeUpdates(forward);
        }
    }
}
