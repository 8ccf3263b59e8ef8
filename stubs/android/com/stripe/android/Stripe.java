// Stand-in for Stripe's Android SDK (com.stripe:stripe-android), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;

/**
 * Card tokenization. This stand-in is a billing service that cannot be reached, so it declines
 * every card unless a test has called setApproveCards(true). The answer arrives later on the main
 * thread, as with the real service.
 */
public class Stripe {

    public static final String DECLINED_MESSAGE = "Your card was declined.";

    private static boolean approveCards = false;
    private static int tokenCount = 0;

    /**
     * For tests: true makes createCardToken succeed with a new token, false declines again.
     */
    public static void setApproveCards(boolean approve) {
        approveCards = approve;
    }

    public Stripe(Context context, String publishableKey) {
    }

    public void createCardToken(CardParams cardParams, final ApiResultCallback<Token> callback) {
        // Only this flag, read at call time, decides the answer: the card details are never looked
        // at, unlike Stripe, whose server checks them, and the counter rises on declines too.
        final boolean approve = approveCards;
        final String tokenId = "tok_standin_" + (++tokenCount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (approve) {
                    callback.onSuccess(new Token(tokenId));
                } else {
                    callback.onError(new Exception(DECLINED_MESSAGE));
                }
            }
        });
    }
}
