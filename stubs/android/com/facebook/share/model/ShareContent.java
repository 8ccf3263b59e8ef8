// Stand-in for the Facebook Android SDK (com.facebook.android:facebook-share), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.facebook.share.model;

/**
 * Content to share.
 */
public abstract class ShareContent {
}
