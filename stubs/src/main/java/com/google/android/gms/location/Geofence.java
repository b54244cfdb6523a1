// Stand-in for Google Play services: plain replacement so the SDK runs under Robolectric.
package com.google.android.gms.location;

/** A circle with the transitions it reports; made with Builder. */
public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final int GEOFENCE_TRANSITION_DWELL = 4;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude, longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelay;
    final long expirationDuration;

    Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes, int loiteringDelay, long expirationDuration) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.loiteringDelay = loiteringDelay;
        this.expirationDuration = expirationDuration;
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private int transitionTypes;
        private int loiteringDelay = 0;
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelay = loiteringDelayMs;
            return this;
        }

        /** Counted from addGeofences; NEVER_EXPIRE (the default) keeps the fence. */
        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            // Only a missing request id is rejected here; the real builder also throws
            // IllegalArgumentException when no circular region or no transition types were set.
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, loiteringDelay, expirationDuration);
        }
    }
}
