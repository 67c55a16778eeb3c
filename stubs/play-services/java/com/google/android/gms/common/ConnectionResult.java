// Stand-in for Google Play services (stubs/): why a connection failed.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
