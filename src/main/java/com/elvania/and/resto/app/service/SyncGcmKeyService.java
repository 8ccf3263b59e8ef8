/*
 * Background job that sends the device's Firebase messaging token to the server, and cancels the
 * recurring sync alarm once the server accepts it. It uses the token saved in AppSettings when
 * there is one. Otherwise it fetches the current token from Firebase and blocks the worker thread
 * until the token arrives. Server errors go to Crashlytics and failed token fetches go to
 * ErrorLogger. In both cases, and when registration returns false, the alarm stays scheduled.
 */
package com.elvania.and.resto.app.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.ExecutionException;

import app.account.AppSettings;
import app.account.AlarmScheduler;
import app.account.UserAccountService;
import app.exception.AppException;
import app.util.ErrorLogger;
import app.core.text.format.StringUtils;

public class SyncGcmKeyService extends JobIntentService {

    //********************************************************************************
    public static void startSync(Context context, Intent intent)
    {
            // JobIntentService needs the same job id, here 1006, on every enqueueWork call for
            // this service class.
            JobIntentService.enqueueWork(context, SyncGcmKeyService.class, 1006, intent);
    }

    //********************************************************************************
    @Override
    protected void onHandleWork(Intent intent){
        try{
            String gcmKey = null;
            //if token has been received
            if(!StringUtils.isEmpty(AppSettings.getInstance(this).getGcmKey()))
            {

                gcmKey = AppSettings.getInstance(this).getGcmKey();
            }
            else {//if token not received from firebase yet
                // Blocking is allowed because onHandleWork runs off the main thread. A failed or
                // interrupted fetch throws the checked exceptions caught by the outer catch.
                gcmKey = Tasks.await(FirebaseMessaging.getInstance().getToken());
            }

            try
            {
                UserAccountService userAccountService = new UserAccountService(getApplicationContext());
                // A false result leaves the alarm in place, so a later run tries again.
                if(userAccountService.registerGcmKey(gcmKey)) {//if success , cancel alarm
                    /** Cancel the recurring alarm. */
                    new AlarmScheduler(getApplicationContext()).cancelSync();
                }
            }
            catch(AppException e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        catch (InterruptedException | ExecutionException e) {
            ErrorLogger.logException(getApplicationContext(), e, "SyncGcmKeyService: ");
        }
    }
}
