// Stand-in for Google Play services (stubs/): location APIs on Android's LocationManager.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class LocationServices {
    public static final Api API = new Api();
    public static final Fused FusedLocationApi = new Fused();
    public static final Settings SettingsApi = new Settings();
    public static final Geofencing GeofencingApi = new Geofencing();

    private static LocationManager manager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Every fix of the GPS and network providers the device has, on the main looper. */
    private static void listen(Context context, android.location.LocationListener listener) {
        LocationManager lm = manager(context);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.getAllProviders().contains(provider)) {
                // Every fix of each provider arrives at once on the main looper and the request's
                // priority and intervals are ignored, unlike Play services, which paces fixes by
                // the request and calls back on the calling thread's looper.
                lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        }
    }

    public static final class Fused {
        private final Map<LocationListener, android.location.LocationListener> listeners =
                new HashMap<LocationListener, android.location.LocationListener>();

        /** Needs a location permission. A listener already registered is registered anew. */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            Context context = client.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission granted");
            }
            removeLocationUpdates(client, listener);
            android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            listen(client.getContext(), forward);
            listeners.put(listener, forward);
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forward = listeners.remove(listener);
            if (forward != null) {
                manager(client.getContext()).removeUpdates(forward);
            }
        }
    }

    public static final class Settings {
        public PendingResult<LocationSettingsResult> checkLocationSettings(
                GoogleApiClient client, LocationSettingsRequest request) {
            boolean gps = manager(client.getContext()).isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Only the GPS provider is looked at and the request is ignored, whereas Play services
            // weighs the requested priority against all location settings and gives
            // RESOLUTION_REQUIRED a resolution, which this status lacks.
            return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(gps
                    ? new Status(LocationSettingsStatusCodes.SUCCESS, null)
                    : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "GPS is off")));
        }
    }

    public static final class Geofencing {
        /** Needs ACCESS_FINE_LOCATION. A first fix inside the fence counts as an ENTER. */
        public PendingResult<Status> addGeofences(GoogleApiClient client, final GeofencingRequest request,
                                                  final PendingIntent intent) {
            final Context context = client.getContext();
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("ACCESS_FINE_LOCATION not granted");
            }
            final Boolean[] inside = new Boolean[request.fences.size()];
            listen(context, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    for (int i = 0; i < inside.length; i++) {
                        Geofence fence = request.fences.get(i);
                        float[] distance = new float[1];
                        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                                fence.latitude, fence.longitude, distance);
                        boolean in = distance[0] <= fence.radius;
                        boolean changed = inside[i] == null ? in : inside[i] != in;
                        inside[i] = in;
                        int transition = in ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                        if (changed && (fence.transitionTypes & transition) != 0) {
                            try {
                                intent.send(context, 0, new Intent()
                                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                                        .putExtra(GeofencingEvent.EXTRA_LOCATION, location));
                            } catch (PendingIntent.CanceledException e) {
                                manager(context).removeUpdates(this);
                            }
                        }
                    }
                }
            });
            // Success is returned at once, before any fix, while Play services reports the outcome
            // only after the fences are registered.
            return new PendingResult<Status>(new Status(0, null));
        }
    }
}
