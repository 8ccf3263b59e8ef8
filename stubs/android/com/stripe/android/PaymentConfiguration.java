// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android;

import android.content.Context;

/**
 * Sets the publishable key Stripe's components use. The stand-ins reach no Stripe server, so the
 * key is not needed.
 */
public final class PaymentConfiguration {

    private PaymentConfiguration() {
    }

    public static void init(Context context, String publishableKey) {
    }
}
