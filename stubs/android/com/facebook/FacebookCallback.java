// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook;

/**
 * Outcome of a login or share.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
