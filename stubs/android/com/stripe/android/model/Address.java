// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android.model;

/**
 * Billing address of a card; the app sends only the postal code.
 */
public class Address {

    private final String postalCode;

    private Address(String postalCode) {
        this.postalCode = postalCode;
    }

    public static class Builder {

        private String postalCode;

        public Builder setPostalCode(String postalCode) {
            this.postalCode = postalCode;
            return this;
        }

        public Address build() {
            return new Address(postalCode);
        }
    }
}
