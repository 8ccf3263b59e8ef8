/*
 * Firebase messaging entry point; both callbacks do nothing unless the app is in delivery mode.
 * Messages with a data payload go to FcmNotificationHandler, and messages without one are dropped.
 * A refreshed token is saved and a repeating sync is scheduled to deliver it.
 */
package com.elvania.and.resto.app.service;

import com.elvania.and.resto.app.service.sync.FcmNotificationHandler;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.account.AlarmScheduler;
import app.account.AppSettings;
import app.util.AppUtil;

public class iMenu4uFirebaseMessagingService extends FirebaseMessagingService {

    static {
        String tag = iMenu4uFirebaseMessagingService.class.getSimpleName()+": ";
    }

    //***********************************************************************************************
    public iMenu4uFirebaseMessagingService() {
    }

    //***********************************************************************************************
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Outside delivery mode, incoming messages are dropped without being handled.
        if(!AppUtil.isDeliveryMode(getApplicationContext()))
            return;

        // getData() is empty for messages with no data payload, so those never reach the handler.
        if (remoteMessage.getData().size() > 0) {
            FcmNotificationHandler handler = new FcmNotificationHandler(getApplicationContext());
            handler.handleNotification(remoteMessage.getData());
        }

    }

    //***********************************************************************************************
    @Override
    public void onNewToken(String token) {
        // Outside delivery mode a new token is neither stored nor synced.
        if(!AppUtil.isDeliveryMode(getApplicationContext()))
            return;
        // The token is stored through saveGcmRegId and a repeating sync is scheduled.
        // SyncGcmKeyService cancels the recurring alarm once registerGcmKey succeeds.
        new AppSettings(getApplicationContext()).saveGcmRegId(token);
        //Start new timer to send key
        new AlarmScheduler(getApplicationContext()).scheduleRepeatingSync();
    }

}
