// Stand-in for Firebase (com.google.firebase:firebase-common), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.firebase;

import android.content.Context;

/**
 * The Firebase app. The stand-in's Firebase services need no set-up, so this only hands out the
 * one instance.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
