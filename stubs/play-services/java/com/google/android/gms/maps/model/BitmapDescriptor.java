// Stand-in for Google Play services (stubs/): a marker icon; the text rendering draws none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
