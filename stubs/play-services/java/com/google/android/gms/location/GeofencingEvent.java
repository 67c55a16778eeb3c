// Stand-in for Google Play services (stubs/): reads an intent sent by GeofencingApi.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

public final class GeofencingEvent {
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.GEOFENCE_TRANSITION";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.TRIGGERING_LOCATION";

    private final int transition;
    private final Location location;

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        location = intent.getParcelableExtra(EXTRA_LOCATION);
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /** True when the intent carries no transition. */
    public boolean hasError() {
        return transition == -1;
    }

    /** 13 (general error) when hasError(), else -1. */
    public int getErrorCode() {
        return hasError() ? 13 : -1;
    }

    public Location getTriggeringLocation() {
        return location;
    }

    public int getGeofenceTransition() {
        return transition;
    }
}
