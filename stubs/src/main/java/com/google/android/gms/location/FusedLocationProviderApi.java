// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/** Fixes come from android.location.LocationManager and are handed on to the LocationListener on the main looper. */
public class FusedLocationProviderApi {
    private static final class Updates {
        LocationManager manager;
        android.location.LocationListener relay;
        Handler handler;
        Runnable expiry;
    }

    private final Map<LocationListener, Updates> updates = new HashMap<>();

    FusedLocationProviderApi() {
    }

    static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The passive provider's last known location (it sees every fix), or else the newest of the other providers'. */
    static Location lastKnown(LocationManager manager) {
        Location best = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public Location getLastLocation(GoogleApiClient client) {
        // No connection check is made here, whereas the real API throws IllegalStateException for
        // a client that is not connected yet.
        return lastKnown(locationManager(client));
    }

    /** High accuracy listens to the GPS and network providers, balanced and low power to network, no power to passive; only enabled ones. */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        removeLocationUpdates(client, listener);
        String[] providers;
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        } else if (request.priority == LocationRequest.PRIORITY_NO_POWER) {
            providers = new String[]{LocationManager.PASSIVE_PROVIDER};
        } else {
            providers = new String[]{LocationManager.NETWORK_PROVIDER};
        }
        Updates entry = new Updates();
        entry.manager = locationManager(client);
        entry.relay = listener::onLocationChanged;
        entry.handler = new Handler(Looper.getMainLooper());
        for (String provider : providers) {
            if (entry.manager.isProviderEnabled(provider)) {
                // Only priority and expireAt are read from the request, and updates use a zero
                // minimum time and distance, so the listener gets every fix the provider reports,
                // however often it comes.
                entry.manager.requestLocationUpdates(provider, 0, 0f, entry.relay, Looper.getMainLooper());
            }
        }
        if (request.expireAt != Long.MAX_VALUE) {
            entry.expiry = () -> removeLocationUpdates(client, listener);
            entry.handler.postDelayed(entry.expiry, Math.max(0, request.expireAt - SystemClock.elapsedRealtime()));
        }
        updates.put(listener, entry);
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Updates entry = updates.remove(listener);
        if (entry != null) {
            entry.manager.removeUpdates(entry.relay);
            if (entry.expiry != null) {
                entry.handler.removeCallbacks(entry.expiry);
            }
        }
        return new PendingResult<>(new Status(0));
    }
}
