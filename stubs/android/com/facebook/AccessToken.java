// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; the app only passes it on.
package com.facebook;

/**
 * A Facebook login's access token.
 */
public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
