// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which this build cannot use.
// Written from the app's own calls; only the members the app uses.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the service that receives push messages and new push tokens. The stand-in receives
 * none by itself; a message is delivered by calling onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
