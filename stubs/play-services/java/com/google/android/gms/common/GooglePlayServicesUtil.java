// Stand-in for Google Play services (stubs/): availability check.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    /** The stand-in is built into the app, so it is always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
