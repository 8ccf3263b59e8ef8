/*
 * Keeps the difference between the server clock and the device clock in shared preferences and
 * adds it whenever the current date is asked for. syncServerTime must receive a server timestamp
 * before getCurrentDate differs from device time; until then the offset is 0. The Calendar and
 * format helpers use the device's default time zone and locale and ignore their Context.
 * isValidExpiryDate compares against the uncorrected device clock.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates and times as the server sees them. The device clock is corrected by the offset that
 * syncServerTime stores from the server's own time, so orders, slots and sync stamps agree with
 * the server even when the device clock is off.
 */
public class DateUtils {

    // Same preferences file as MenuSyncManager's sync stamp.
    private static final String PREFS = "iMenu4u";
    /**
     * Holds server time minus device time, in milliseconds, as a long.
     */
    private static final String KEY_OFFSET = "serverTimeOffset";

    /**
     * Now, by the server's clock (device time plus the stored offset, 0 until the first sync).
     */
    public static Date getCurrentDate(Context context) {
        // Read on every call, so a new sync takes effect at once.
        long offset = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_OFFSET, 0);
        return new Date(System.currentTimeMillis() + offset);
    }

    /**
     * currentServerTime is the server's time in epoch milliseconds. A blank or unreadable value
     * keeps the offset stored before.
     */
    public static void syncServerTime(Context context, String currentServerTime) {
        long serverTime;
        try {
            // A non-numeric value, or a null one that fails on trim, lands in the catch and leaves
            // the old offset untouched.
            serverTime = Long.parseLong(currentServerTime.trim());
        } catch (Exception e) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Example: server 1,000,500 and device 1,000,000 store 500; later, at device time
        // 2,000,000, getCurrentDate gives 2,000,500.
        editor.putLong(KEY_OFFSET, serverTime - System.currentTimeMillis());
        editor.apply();
    }

    public static Calendar getCalendar(Context context, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar getCalendar(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    public static SimpleDateFormat getDateFormat(Context context, String pattern) {
        // A new instance on every call, so callers never share one; SimpleDateFormat keeps mutable
        // parsing state.
        return new SimpleDateFormat(pattern);
    }

    /**
     * Negative when date1 is earlier than date2, 0 when equal, positive when later.
     */
    public static int compareDates(Context context, Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /**
     * Whole seconds from then to now, truncated, so anything under a second gives 0.
     */
    public static long secondsBetween(long now, long then) {
        // Integer division truncates toward zero: now 5,999 and then 1,000 give 4, and a then
        // later than now gives a negative count.
        return (now - then) / 1000;
    }

    /**
     * month 1-12; a two-digit year is taken as 20yy. The card stays valid through the end of its
     * expiry month.
     */
    public static boolean isValidExpiryDate(int month, int year) {
        if (month < 1 || month > 12) return false;
        // Years below 100 are taken as 2000 onward, so 27 becomes 2027; four-digit years pass
        // unchanged.
        int fullYear = (year < 100) ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the 1-12 range of month.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        // Within the current year, the expiry month itself still passes (month == thisMonth), and
        // any earlier month fails.
        return fullYear > thisYear || (fullYear == thisYear && month >= thisMonth);
    }
}
