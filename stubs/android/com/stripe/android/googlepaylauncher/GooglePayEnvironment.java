// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android.googlepaylauncher;

/**
 * Which Google Pay environment to use.
 */
public enum GooglePayEnvironment {
    Production,
    Test
}
