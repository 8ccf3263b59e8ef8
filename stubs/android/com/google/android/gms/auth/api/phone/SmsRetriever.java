// Stand-in for Google Play services SMS Retriever (com.google.android.gms:play-services-auth-api-phone), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Names of the broadcast Play services sends when an SMS for the app arrives, and the client that
 * starts the wait for it.
 */
public final class SmsRetriever {

    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        // The context is ignored in this stub, where Play services binds the client to it.
        return new SmsRetrieverClient();
    }
}
