// Stand-in for Google Play services sign-in (com.google.android.gms:play-services-auth), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.auth.api.signin;

/**
 * A signed-in Google account. Only a test makes one, for Auth.setSignInAccount.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String email;
    private final String displayName;

    /**
     * This public constructor exists only in the stub; the Play services class gives apps none.
     */
    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }
}
