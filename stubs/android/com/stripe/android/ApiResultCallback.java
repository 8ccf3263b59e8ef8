// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android;

/**
 * Receives the outcome of an asynchronous Stripe request.
 */
public interface ApiResultCallback<T> {

    void onSuccess(T result);

    void onError(Exception e);
}
