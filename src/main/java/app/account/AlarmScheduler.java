/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts to ServiceAlarmReceiver.
 * scheduleRepeatingSync and cancelSync both build their PendingIntent through createPendingIntent
 * with the same request code and action, which lets the cancel call find the alarm that was set.
 */
package app.account;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elvania.and.resto.app.service.sync.ServiceAlarmReceiver;

import app.util.DateUtils;
import app.util.ErrorLogger;

import java.util.Calendar;
import java.util.Date;

public class AlarmScheduler {

    Context context = null;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Cancels the alarm at AlarmManager and then the PendingIntent itself. A null intent is
     * ignored, and exceptions are logged rather than thrown.
     */
    private void cancelAlarm(PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            try {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                alarmMgr.cancel(pendingIntent);
                pendingIntent.cancel();
            } catch (Exception e) {
                ErrorLogger.logException(context, e, "AndroidServiceManager: ");
            }
        }
    }

    private PendingIntent createPendingIntent(int requestCode, String action) {
        Intent intent = new Intent(context, ServiceAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void scheduleRepeatingSync() {
        PendingIntent pendingIntent = createPendingIntent(1006, "iActSyncFcmToken");
        Calendar calendar = DateUtils.getCalendar(context, new Date());
        // The calendar is reset to the system clock, so the first alarm fires right away whatever
        // date DateUtils gave.
        calendar.setTimeInMillis(System.currentTimeMillis());

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm repeats every 2*60*1000 = 120000 ms, which is two minutes, and RTC_WAKEUP
        // wakes the device when each time is reached.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 2*60*1000, pendingIntent);
    }

    public void cancelSync() {
        PendingIntent pendingIntent = createPendingIntent(1006, "iActSyncFcmToken");
        cancelAlarm(pendingIntent);
    }
}
