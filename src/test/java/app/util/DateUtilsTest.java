package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void currentDateFollowsTheServerClock() {
        long hourAhead = System.currentTimeMillis() + 3600_000L;
        DateUtils.syncServerTime(context, String.valueOf(hourAhead));
        long skew = DateUtils.getCurrentDate(context).getTime() - hourAhead;
        assertTrue(skew >= 0 && skew < 5000);

        // An unreadable server time keeps the offset already stored.
        DateUtils.syncServerTime(context, "");
        skew = DateUtils.getCurrentDate(context).getTime() - hourAhead;
        assertTrue(skew >= 0 && skew < 5000);
    }

    @Test
    public void cardExpiresAfterItsMonth() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR) % 100;
        assertTrue(DateUtils.isValidExpiryDate(month, year));
        now.add(Calendar.MONTH, -1);
        assertFalse(DateUtils.isValidExpiryDate(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR) % 100));
        assertFalse(DateUtils.isValidExpiryDate(0, year + 1));
    }
}
