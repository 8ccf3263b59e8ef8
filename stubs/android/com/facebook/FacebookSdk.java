// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook;

import android.content.Context;

/**
 * SDK set-up. The stand-in only keeps the application context, which the app also borrows as a
 * general Context.
 */
public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
    }

    /**
     * The context given to sdkInitialize; before that, the running application (the real SDK
     * initializes itself at start-up through a content provider).
     */
    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            try {
                applicationContext = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new FacebookException("The SDK has not been initialized, call sdkInitialize first");
            }
        }
        return applicationContext;
    }

    /**
     * Both are no-ops here; in the SDK they turn automatic initialization on or off and complete
     * initialization.
     */
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
