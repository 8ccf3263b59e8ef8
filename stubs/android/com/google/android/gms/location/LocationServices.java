// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Entry points of the fused location provider. The stand-in has no location source: it has no
 * last location, and updates bring only a fix a test gave (FusedLocationProviderClient.setFix).
 */
public final class LocationServices {

    public static final Api<?> API = new Api<Void>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        @Override
        public Location getLastLocation(GoogleApiClient client) {
            // Always null here, even after a test sets a fix; the real provider returns the
            // device's last known location.
            return null;
        }
    };

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
