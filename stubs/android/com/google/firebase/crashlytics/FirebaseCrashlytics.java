// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Crash reporting. The stand-in cannot reach Firebase, so recorded exceptions go to the log.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "Recorded exception", throwable);
    }
}
