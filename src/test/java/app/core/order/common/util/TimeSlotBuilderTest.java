/*
 * Checks how TimeSlotBuilder turns a start time and a list of open schedules into labelled slots
 * for one order type. The schedules are built on today's date, so the results do not depend on
 * which day the test runs.
 */
package app.core.order.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.model.ScheduleDetail;
import app.util.TimeSlot;

@RunWith(RobolectricTestRunner.class)
public class TimeSlotBuilderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets only the hour and minute on the current date. Seconds and milliseconds stay as read
     * from the clock.
     */
    private static long today(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * leadMinutes is passed into the schedule unchanged, and the open and close times are whole
     * hours today.
     */
    private static ScheduleDetail schedule(int openHour, int closeHour, int leadMinutes) {
        ScheduleDetail detail = new ScheduleDetail();
        detail.setOpenTime(new Date(today(openHour, 0)));
        detail.setCloseTime(new Date(today(closeHour, 0)));
        detail.setLeadMinutes(leadMinutes);
        return detail;
    }

    @Test
    public void slotsStartAfterTheOrderIsReadyAndEndBeforeClosing() {
        ArrayList<ScheduleDetail> schedules = new ArrayList<ScheduleDetail>();
        schedules.add(schedule(11, 14, 30));
        schedules.add(schedule(13, 15, 0));

        // Ready at 12:05 + 30 min: the first 20-minute slot is 12:40; lunch and the overlapping
        // afternoon schedule end at 15:00.
        ArrayList<TimeSlot> slots = new TimeSlotBuilder(today(12, 5), 20, 30, schedules, "T", false, context).build();
        assertEquals("12:40 PM", slots.get(0).getLabel());
        assertEquals("03:00 PM", slots.get(slots.size() - 1).getLabel());
        assertEquals(8, slots.size());

        // Tomorrow's slots, when only today's orders are taken.
        assertTrue(new TimeSlotBuilder(today(0, 0) + 86400000L, 20, 0, schedules, "T", true, context).build().isEmpty());
    }
}
