// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Push messaging. The stand-in cannot register with Firebase, so the device's push token is a
 * local value, made once per process.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token = "standin-fcm-" + UUID.randomUUID();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        // The task is already complete when returned; Firebase's getToken completes later, once
        // the token has been fetched.
        return Tasks.forResult(token);
    }
}
