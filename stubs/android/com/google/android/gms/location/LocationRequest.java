// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.location;

/**
 * How often location updates are wanted. The stand-in sends none, so it keeps nothing.
 */
public class LocationRequest {

    public LocationRequest() {
    }

    /**
     * The values are ignored in this stub, with no range check.
     */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
