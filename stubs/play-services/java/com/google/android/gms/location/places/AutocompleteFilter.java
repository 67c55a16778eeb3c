// Stand-in for Google Play services (stubs/): autocomplete filter; the app passes null.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}
