// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android.model;

import java.util.Map;

/**
 * The card details sent to be tokenized.
 */
public class CardParams {

    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private final String name;
    private final Address address;
    private final String currency;
    private final Map<String, String> metadata;

    public CardParams(String number, int expMonth, int expYear, String cvc) {
        this(number, expMonth, expYear, cvc, null, null, null, null);
    }

    public CardParams(String number, int expMonth, int expYear, String cvc, String name,
                      Address address, String currency, Map<String, String> metadata) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.name = name;
        this.address = address;
        this.currency = currency;
        this.metadata = metadata;
    }
}
