// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-core), which this build cannot use.
// Written from the app's own calls; the app only receives it.
package com.facebook;

/**
 * Response of a Graph API request.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
