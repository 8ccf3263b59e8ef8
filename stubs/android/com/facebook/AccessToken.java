// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; the app only passes it on.
package com.facebook;

import org.json.JSONObject;

/**
 * A Facebook login's access token, with the user it was given to (answered by the Graph "me"
 * request).
 */
public final class AccessToken {

    private final String token;
    /**
     * Facebook's AccessToken has no such field; this stub's "me" GraphRequest answers with it.
     */
    final JSONObject user;

    public AccessToken(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }
}
