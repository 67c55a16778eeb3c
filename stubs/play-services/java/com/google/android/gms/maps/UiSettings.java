// Stand-in for Google Play services (stubs/): map UI settings.
package com.google.android.gms.maps;

/** Gestures have no meaning for the text rendering of GoogleMap. */
public final class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }
}
