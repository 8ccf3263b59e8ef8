// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.location;

/**
 * Receives location updates.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
