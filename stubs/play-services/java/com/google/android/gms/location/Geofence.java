// Stand-in for Google Play services (stubs/): a circular region to watch.
package com.google.android.gms.location;

public final class Geofence {
    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    int transitionTypes;
    double latitude;
    double longitude;
    float radius;

    public static final class Builder {
        private final Geofence fence = new Geofence();

        /** Fences are never looked up by id here. */
        public Builder setRequestId(String requestId) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            fence.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            fence.latitude = latitude;
            fence.longitude = longitude;
            fence.radius = radius;
            return this;
        }

        /** Fences are watched until the process ends. */
        public Builder setExpirationDuration(long millis) {
            return this;
        }

        public Geofence build() {
            return fence;
        }
    }
}
