// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the added circles and compares every LocationManager fix (heard on the passive provider)
 * with them; on enter, exit and dwell it sends the fence's PendingIntent with the extras
 * GeofencingEvent reads. When GPS and network are both turned off it sends GEOFENCE_NOT_AVAILABLE
 * and drops every fence.
 */
public class GeofencingApi {
    private static final class Fence {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        final long expireAt;
        Boolean inside = null;
        Runnable dwell = null;

        Fence(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
            long now = SystemClock.elapsedRealtime();
            expireAt = geofence.expirationDuration < 0 || geofence.expirationDuration > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + geofence.expirationDuration;
        }
    }

    private final List<Fence> fences = new ArrayList<>();
    private Context context = null;
    private LocationManager manager = null;
    private Handler handler = null;
    private boolean monitoring = false;
    private Location lastFix = null;
    private final android.location.LocationListener monitor = fix -> evaluate(fix, fences, false);
    private final android.location.LocationListener watcher = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (!available()) {
                notAvailable();
            }
        }
    };

    GeofencingApi() {
    }

    /**
     * No location permission is checked here, while the real call throws SecurityException when
     * the app lacks fine location permission.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        attach(client.getContext());
        if (!available()) {
            return new PendingResult<>(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
        Set<String> ids = new HashSet<>();
        for (Geofence geofence : request.geofences) {
            ids.add(geofence.requestId);
        }
        Set<PendingIntent> intents = new HashSet<>();
        intents.add(pendingIntent);
        int count = ids.size();
        for (Fence f : fences) {
            intents.add(f.intent);
            count += ids.contains(f.geofence.requestId) ? 0 : 1;
        }
        if (count > 100) {
            return new PendingResult<>(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES));
        }
        if (intents.size() > 5) {
            return new PendingResult<>(new Status(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS));
        }
        List<Fence> added = new ArrayList<>();
        for (Geofence geofence : request.geofences) {
            for (Fence f : new ArrayList<>(fences)) {
                if (f.geofence.requestId.equals(geofence.requestId)) {
                    drop(f);
                }
            }
            Fence f = new Fence(geofence, pendingIntent, request.initialTrigger);
            fences.add(f);
            added.add(f);
        }
        if (!monitoring) {
            monitoring = true;
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0f, monitor, Looper.getMainLooper());
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0f, watcher, Looper.getMainLooper());
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0f, watcher, Looper.getMainLooper());
        }
        // The initial trigger applies against the location known when the fences are added.
        Location last = FusedLocationProviderApi.lastKnown(manager);
        if (last != null) {
            handler.post(() -> evaluate(last, added, true));
        }
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        attach(client.getContext());
        for (Fence f : new ArrayList<>(fences)) {
            if (f.intent.equals(pendingIntent)) {
                drop(f);
            }
        }
        stopIfEmpty();
        return new PendingResult<>(new Status(0));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        attach(client.getContext());
        for (Fence f : new ArrayList<>(fences)) {
            if (geofenceRequestIds.contains(f.geofence.requestId)) {
                drop(f);
            }
        }
        stopIfEmpty();
        return new PendingResult<>(new Status(0));
    }

    /** A new application (a new Robolectric test) starts from no fences. */
    private void attach(Context clientContext) {
        if (clientContext == context) {
            return;
        }
        for (Fence f : new ArrayList<>(fences)) {
            drop(f);
        }
        context = clientContext;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());
        monitoring = false;
        lastFix = null;
    }

    private boolean available() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void evaluate(Location fix, List<Fence> which, boolean initial) {
        lastFix = fix;
        long now = SystemClock.elapsedRealtime();
        List<Intent> events = new ArrayList<>();
        List<PendingIntent> targets = new ArrayList<>();
        for (Fence f : new ArrayList<>(which)) {
            if (!fences.contains(f) || (initial && f.inside != null)) {
                continue;
            }
            if (now >= f.expireAt) {
                drop(f);
                continue;
            }
            float[] distance = new float[1];
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), f.geofence.latitude, f.geofence.longitude, distance);
            boolean in = distance[0] <= f.geofence.radius;
            Boolean was = f.inside;
            if (was != null && was == in) {
                continue;
            }
            f.inside = in;
            int types = f.geofence.transitionTypes;
            if (in) {
                if ((types & Geofence.GEOFENCE_TRANSITION_ENTER) != 0 && (!initial || (f.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0)) {
                    add(events, targets, f, Geofence.GEOFENCE_TRANSITION_ENTER, fix);
                }
                if ((types & Geofence.GEOFENCE_TRANSITION_DWELL) != 0 && (!initial || (f.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_DWELL) != 0)) {
                    f.dwell = () -> {
                        f.dwell = null;
                        List<Intent> dwell = new ArrayList<>();
                        List<PendingIntent> target = new ArrayList<>();
                        add(dwell, target, f, Geofence.GEOFENCE_TRANSITION_DWELL, lastFix);
                        send(target.get(0), dwell.get(0));
                    };
                    handler.postDelayed(f.dwell, Math.max(0, f.geofence.loiteringDelay));
                }
            } else {
                cancelDwell(f);
                if ((types & Geofence.GEOFENCE_TRANSITION_EXIT) != 0 && (was != null || (initial && (f.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0))) {
                    add(events, targets, f, Geofence.GEOFENCE_TRANSITION_EXIT, fix);
                }
            }
        }
        stopIfEmpty();
        for (int i = 0; i < events.size(); i++) {
            send(targets.get(i), events.get(i));
        }
    }

    /** Fences with the same PendingIntent and transition share one intent listing their ids. */
    private void add(List<Intent> events, List<PendingIntent> targets, Fence f, int transition, Location fix) {
        for (int i = 0; i < events.size(); i++) {
            if (targets.get(i).equals(f.intent) && events.get(i).getIntExtra(GeofencingEvent.EXTRA_TRANSITION, -1) == transition) {
                events.get(i).getStringArrayListExtra(GeofencingEvent.EXTRA_IDS).add(f.geofence.requestId);
                return;
            }
        }
        ArrayList<String> ids = new ArrayList<>();
        ids.add(f.geofence.requestId);
        Intent event = new Intent();
        event.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        event.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
        event.putExtra(GeofencingEvent.EXTRA_LOCATION, fix);
        events.add(event);
        targets.add(f.intent);
    }

    private void notAvailable() {
        Set<PendingIntent> intents = new HashSet<>();
        for (Fence f : new ArrayList<>(fences)) {
            intents.add(f.intent);
            drop(f);
        }
        stopIfEmpty();
        for (PendingIntent intent : intents) {
            send(intent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    private void send(PendingIntent intent, Intent fillIn) {
        try {
            intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            for (Fence f : new ArrayList<>(fences)) {
                if (f.intent.equals(intent)) {
                    drop(f);
                }
            }
            stopIfEmpty();
        }
    }

    private void drop(Fence f) {
        fences.remove(f);
        cancelDwell(f);
    }

    private void cancelDwell(Fence f) {
        if (f.dwell != null) {
            handler.removeCallbacks(f.dwell);
            f.dwell = null;
        }
    }

    private void stopIfEmpty() {
        if (monitoring && fences.isEmpty()) {
            monitoring = false;
            manager.removeUpdates(monitor);
            manager.removeUpdates(watcher);
        }
    }
}
