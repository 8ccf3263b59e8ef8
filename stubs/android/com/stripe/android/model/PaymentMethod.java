// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android.model;

/**
 * A payment method Stripe created, e.g. from a Google Pay card.
 */
public class PaymentMethod {

    public final String id;
    public final String customerId;

    public PaymentMethod(String id, String customerId) {
        this.id = id;
        this.customerId = customerId;
    }
}
