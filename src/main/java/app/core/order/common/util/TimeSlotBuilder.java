/*
 * Turns a start time and a day's schedules into a sorted list of order time slots with no
 * duplicates. build finds the earliest minute of the day and walks each schedule in slotInterval
 * steps. Each slot Calendar is keyed by its millis in a TreeMap, which sorts the slots and merges
 * overlaps, and each slot then gets its label. The fields are only read, never changed.
 */
package app.core.order.common.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import app.model.ScheduleDetail;
import app.util.DateUtils;
import app.util.TimeSlot;

/**
 * Builds the order time slots of one day: every slotInterval minutes (counted from midnight)
 * inside each schedule's opening hours, no earlier than the start time plus the minutes the order
 * needs, and no later than the schedule's lead minutes before it closes.
 */
public class TimeSlotBuilder {

    private final long startMillis;
    private final int slotInterval;
    private final int deliveryMinutes;
    private final ArrayList<ScheduleDetail> schedules;
    private final boolean onlyTodaysOrder;
    private final Context context;

    /**
     * orderType is the order's type, for which the schedules were already chosen. With
     * onlyTodaysOrder, a start on another day than today gives no slots.
     */
    public TimeSlotBuilder(long startMillis, int slotInterval, int deliveryMinutes, ArrayList<ScheduleDetail> schedules,
                           String orderType, boolean onlyTodaysOrder, Context context) {
        this.startMillis = startMillis;
        // A zero or negative interval falls back to 15 minutes, so the loop in build always moves
        // forward.
        this.slotInterval = slotInterval > 0 ? slotInterval : 15;
        this.deliveryMinutes = deliveryMinutes;
        this.schedules = schedules;
        this.onlyTodaysOrder = onlyTodaysOrder;
        this.context = context;
    }

    /**
     * The slots in time order, each labelled like "07:40 PM"; a time inside two schedules is
     * listed once.
     */
    public ArrayList<TimeSlot> build() {
        Calendar start = DateUtils.getCalendar(context, startMillis);
        Calendar today = DateUtils.getCalendar(context, DateUtils.getCurrentDate(context));
        TreeMap<Long, Calendar> times = new TreeMap<Long, Calendar>();
        // Year and day of year are both compared, so the same date in another year still counts as
        // another day.
        boolean otherDay = start.get(Calendar.YEAR) != today.get(Calendar.YEAR)
                || start.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR);
        if (!(onlyTodaysOrder && otherDay)) {
            // This is the start's minute of the day plus the order's minutes: a start at 18:07
            // with 30 delivery minutes gives 1117, which is 18:37.
            int earliest = start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE) + deliveryMinutes;
            for (ScheduleDetail schedule : schedules) {
                int open = minuteOfDay(schedule.getOpenTime());
                // last is the final allowed minute: a close at 22:00 (1320) with 30 lead minutes
                // gives 1290, so 21:30 is the last slot.
                int last = minuteOfDay(schedule.getCloseTime()) - schedule.getLeadMinutes();
                int from = Math.max(earliest, open);
                // The first step rounds from up to the next multiple of slotInterval: with from
                // 1117 and interval 15, (1117 + 14) / 15 * 15 = 1125, so the first slot is 18:45.
                // The 24 * 60 bound keeps every hour below 24, so every slot stays on the start's
                // own day.
                for (int minute = (from + slotInterval - 1) / slotInterval * slotInterval; minute <= last && minute < 24 * 60; minute += slotInterval) {
                    // Each slot begins as a copy of the start's date, so only its hour and minute
                    // change.
                    Calendar slot = DateUtils.getCalendar(context, startMillis);
                    slot.set(Calendar.HOUR_OF_DAY, minute / 60);
                    slot.set(Calendar.MINUTE, minute % 60);
                    slot.set(Calendar.SECOND, 0);
                    slot.set(Calendar.MILLISECOND, 0);
                    // Keying by millis lists a time that two schedules share only once and keeps
                    // the slots in time order.
                    times.put(slot.getTimeInMillis(), slot);
                }
            }
        }
        ArrayList<TimeSlot> slots = new ArrayList<TimeSlot>();
        for (Calendar slot : times.values()) {
            slots.add(new TimeSlot(slot, DateUtils.getDateFormat(context, "hh:mm a").format(slot.getTime())));
        }
        return slots;
    }

    private int minuteOfDay(Date time) {
        Calendar calendar = DateUtils.getCalendar(context, time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
