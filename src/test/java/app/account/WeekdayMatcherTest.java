/*
 * Checks that WeekdayMatcher picks a restaurant's schedules by weekday and order type after
 * syncing them from the server. Before each test the setup saves restaurant 1 and syncs its
 * weekdays, so only restaurant 1 has hours stored.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import app.model.ScheduleDetail;
import app.database.FreshDatabase;
import app.service.StubServerRule;

/**
 * Restaurant 1 of the stub server has "All day" 11-22 Monday to Friday and "Weekend" 12-21 on
 * Saturday and Sunday without delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekdayMatcherTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built and synced again in the setup, because each test gets a fresh database.
     */
    private WeekdayMatcher matcher;

    @Before
    public void syncRestaurantOne() {
        new AppSettings(context).saveRestaurantId(1);
        matcher = new WeekdayMatcher(context);
        matcher.syncWeekdays(1, "", false);
    }

    /**
     * Returns 12:30 on the given weekday. The base date is a Sunday, and adding dayOfWeek -
     * Calendar.SUNDAY moves forward from it. For example, Calendar.SATURDAY (7) minus
     * Calendar.SUNDAY (1) adds 6 days.
     */
    private Date day(int dayOfWeek) {
        Calendar c = Calendar.getInstance();
        c.set(2030, Calendar.JANUARY, 6, 12, 30);   // a Sunday
        c.add(Calendar.DAY_OF_MONTH, dayOfWeek - Calendar.SUNDAY);
        return c.getTime();
    }

    @Test
    public void schedulesFollowTheWeekdayAndTheOrderType() {
        ArrayList<ScheduleDetail> saturdayTakeaway = matcher.getSchedules(day(Calendar.SATURDAY), "T");
        assertEquals(1, saturdayTakeaway.size());
        assertEquals("Weekend", saturdayTakeaway.get(0).getName(context));
        // Saturday has a schedule for order type "T" but none for "H", so that list is empty.
        assertTrue(matcher.getSchedules(day(Calendar.SATURDAY), "H").isEmpty());
        assertEquals("Lunch and dinner", matcher.getSchedules(day(Calendar.MONDAY), "H").get(0).getName(context));
        // Sunday at 12:30 must get no closed message.
        assertNull(matcher.getClosedMessage(day(Calendar.SUNDAY)));
        // Restaurant 1 has two stored hour entries. Restaurant 2 was never synced, so its lookup
        // returns null.
        assertEquals(2, matcher.getRestaurantHours(1).size());
        assertNull(matcher.getRestaurantHours(2));
    }
}
