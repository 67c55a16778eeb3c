// Stand-in for Google Play services (stubs/): one entry of the place list.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class Place {
    /** Half the viewport in degrees; a power of two keeps its centre exactly on the point. */
    private static final double HALF = 1.0 / 256;

    private final String id;
    private final String name;
    private final LatLng latLng;

    Place(String id, String name, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLngBounds getViewport() {
        return new LatLngBounds(new LatLng(latLng.latitude - HALF, latLng.longitude - HALF),
                new LatLng(latLng.latitude + HALF, latLng.longitude + HALF));
    }
}
