// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Fused location through a GoogleApiClient (LocationServices.FusedLocationApi).
 */
public interface FusedLocationProviderApi {

    /** The last known location, or null when there is none. */
    Location getLastLocation(GoogleApiClient client);
}
