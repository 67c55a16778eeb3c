// Stand-in for Google Play services (stubs/): a latitude/longitude rectangle.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2,
                (southwest.longitude + northeast.longitude) / 2);
    }

    public boolean contains(LatLng p) {
        // Antimeridian-crossing bounds contain nothing here, unlike Play services.
        return southwest.latitude <= p.latitude && p.latitude <= northeast.latitude
                && southwest.longitude <= p.longitude && p.longitude <= northeast.longitude;
    }
}
