// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook;

import android.content.Intent;

/**
 * Receives the activity results of SDK screens. The stand-in opens no SDK screens, so no result
 * is ever its own.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
