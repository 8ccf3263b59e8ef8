// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Result of a successful login.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
