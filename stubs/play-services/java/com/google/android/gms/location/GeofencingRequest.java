// Stand-in for Google Play services (stubs/): the fences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingRequest {
    final List<Geofence> fences = new ArrayList<Geofence>();

    public static final class Builder {
        private final GeofencingRequest request = new GeofencingRequest();

        public Builder addGeofence(Geofence geofence) {
            request.fences.add(geofence);
            return this;
        }

        /**
         * An empty builder gives an empty request; Play services throws.
         */
        public GeofencingRequest build() {
            return request;
        }
    }
}
