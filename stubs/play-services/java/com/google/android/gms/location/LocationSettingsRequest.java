// Stand-in for Google Play services (stubs/): a settings check request.
package com.google.android.gms.location;

/** The check looks only at the GPS provider, so the request carries nothing. */
public final class LocationSettingsRequest {
    public static final class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
