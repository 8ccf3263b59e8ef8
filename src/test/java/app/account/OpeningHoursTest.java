/*
 * Checks that OpeningHours.syncSchedules pulls the time slots for the restaurant saved in
 * AppSettings and stores them for later lookup. The setup saves restaurant 1 after initializing
 * AppPrefs, and only then does the sync run.
 */
package app.account;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.FreshDatabase;
import app.model.ScheduleSlot;
import app.service.StubServerRule;
import app.session.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class OpeningHoursTest {

    @Rule
    public FreshDatabase db = new FreshDatabase();

    @Rule
    public StubServerRule rule = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void atLuigis() {
        AppPrefs.initialize(context);
        new AppSettings(context).saveRestaurantId(1);
    }

    @Test
    public void theRestaurantsSlotsAreStored() {
        OpeningHours hours = new OpeningHours(context);

        hours.syncSchedules();

        // The slot list for (1, 1) must start at hour 11 and end at hour 22, and the list for (1,
        // 7) must hold exactly one slot.
        ScheduleSlot monday = hours.getTimeSlots(1, 1).get(0);
        assertEquals(11, monday.getStartHour());
        assertEquals(22, monday.getEndHour());
        assertEquals(1, hours.getTimeSlots(1, 7).size());
    }
}
