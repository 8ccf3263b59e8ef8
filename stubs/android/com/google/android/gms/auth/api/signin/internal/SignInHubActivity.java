// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth), which this build cannot use.
// Written from the app's own calls: the screen Auth.GoogleSignInApi.getSignInIntent opens.
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

/**
 * The Google sign-in screen. Google sign-in cannot be had here, so it closes at once, cancelled.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Always cancels with no result data, where the Play services screen lets the user pick an
        // account.
        setResult(RESULT_CANCELED);
        finish();
    }
}
