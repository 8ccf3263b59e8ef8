/*
 * Handles SMS Retriever broadcasts and passes the result on inside the app through
 * LocalBroadcastManager under the action "gtOtp". On success it takes a four-digit code from the
 * message text and sends it as the "otp" extra, which is empty when no digits match. On timeout it
 * sends a "timeout" extra set to true instead. Other status codes and other actions are ignored.
 */
package com.elvania.and.resto.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SmsRetriverAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    String pattern = "(\\d{4})"; // Matches the first 4-digit number
                    String code = "";
                    // find() returns the earliest match, and \d{4} also matches inside longer
                    // digit runs. For example, "code 123456" yields "1234".
                    Matcher matcher = Pattern.compile(pattern).matcher(message);
                    if (matcher.find()) {
                        code = matcher.group(0);
                    }
                    // Receivers of "gtOtp" tell the two outcomes apart by which extra is present.
                    Intent messageintent = new Intent("gtOtp");
                    messageintent.putExtra("otp",code);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(messageintent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    Intent timeoutIntent = new Intent("gtOtp");
                    timeoutIntent.putExtra("timeout",true);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(timeoutIntent);
                    break;
            }
        }
    }
}
