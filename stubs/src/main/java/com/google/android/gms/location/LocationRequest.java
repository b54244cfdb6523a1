// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.location;

import android.os.SystemClock;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;
    public static final int PRIORITY_NO_POWER = 105;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 3600000;
    long fastestInterval = 600000;
    /** elapsedRealtime at which updates stop; Long.MAX_VALUE for never. */
    long expireAt = Long.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Unlike Play services, which throws IllegalArgumentException, this stub stores an invalid
     * priority or a negative interval without checking it.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setExpirationTime(long elapsedRealtimeMillis) {
        expireAt = elapsedRealtimeMillis;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        long now = SystemClock.elapsedRealtime();
        expireAt = millis > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + millis;
        return this;
    }
}
