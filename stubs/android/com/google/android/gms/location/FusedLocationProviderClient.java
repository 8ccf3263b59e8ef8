// Stand-in for Google Play services location (com.google.android.gms:play-services-location), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

/**
 * Location updates. The stand-in has no location source: requests are accepted, and no location
 * ever arrives, unless a test has given a fix with setFix; then each request gets that fix once,
 * later on the request's looper.
 */
public class FusedLocationProviderClient {

    private static Location fix;

    FusedLocationProviderClient() {
    }

    /**
     * For tests: the device's position from now on, null for none.
     */
    public static void setFix(Location location) {
        fix = location;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Location location = fix;
        // The request's intervals are ignored, and the fix comes once, not repeatedly as with Play
        // services.
        if (location != null) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                }
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        // Does nothing here, so an update already posted is still delivered after removal.
        return Tasks.forResult(null);
    }
}
