// Stand-in for Google Play services (stubs/): a camera change.
package com.google.android.gms.maps;

/** The text rendering has no camera, so a change carries nothing. */
public final class CameraUpdate {
}
