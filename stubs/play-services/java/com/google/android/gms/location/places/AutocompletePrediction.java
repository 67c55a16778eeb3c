// Stand-in for Google Play services (stubs/): a place whose name matched the typed text.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final Place place;

    AutocompletePrediction(Place place) {
        this.place = place;
    }

    public String getPlaceId() {
        return place.getId();
    }

    /** The place's name; the style (the app passes null) is not applied. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        return place.getName();
    }
}
