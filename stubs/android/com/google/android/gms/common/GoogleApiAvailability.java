// Stand-in for Google Play services (com.google.android.gms:play-services-base), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Play services availability check. The services the app uses are stand-ins compiled into the
 * app, so they are always reported available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A plain dialog telling the user that Play services are not usable (code errorCode).
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // The request code is ignored and a dialog is made for any code; Play services returns
        // null for errors the user can't resolve and offers an install or update button.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (error " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
