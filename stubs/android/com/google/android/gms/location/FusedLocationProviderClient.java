// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.location;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Location updates. The stand-in has no location source: requests are accepted, and no location
 * ever arrives.
 */
public class FusedLocationProviderClient {

    FusedLocationProviderClient() {
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return Tasks.forResult(null);
    }
}
