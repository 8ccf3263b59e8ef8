// Stand-in for Google Play services SMS Retriever (com.google.android.gms:play-services-auth-api-phone), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Starts the wait for the app's SMS. The wait always starts; an SMS that arrives is announced with
 * the SMS_RETRIEVED_ACTION broadcast, which on this machine only a test sends.
 */
public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        // Completes with success at once and never times out in this stub; with Play services the
        // wait ends in a timeout broadcast when no SMS arrives.
        return Tasks.forResult(null);
    }
}
