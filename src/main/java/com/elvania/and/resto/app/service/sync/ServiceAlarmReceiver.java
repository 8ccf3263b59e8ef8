/*
 * Passes the iActSyncFcmToken broadcast, matched in any letter case, to
 * SyncGcmKeyService.startSync, but only while AppUtil reports delivery mode; every other action is
 * ignored.
 */
package com.elvania.and.resto.app.service.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.app.service.SyncGcmKeyService;

import app.util.AppUtil;

public class ServiceAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(!AppUtil.isDeliveryMode(context)) {
            return;
        }
		
		String action = intent.getAction();
		if("iActSyncFcmToken".equalsIgnoreCase(action)) {
			SyncGcmKeyService.startSync(context, intent);
		} 

	}

}
